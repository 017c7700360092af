/*
 * Drives the friends and chat screens against the local server, between seeded members, with each
 * test building its own relations in the store through friends(). Switching member is done by
 * rewriting the login prefs (login(String)), so every screen started afterwards acts as that
 * member. Screen replies come from requests running off the main thread, so each step waits for
 * adapter counts, started activities, bars or dialogs before it asserts. The small helpers count
 * and build XListView rows around its header and footer, so tests can read message texts by
 * adapter position. Covered: greeting and accepting, a run invitation, voice recorded and
 * replayed, nearby runners from simulated fixes, notices, a refused red packet, search and paging
 * of older messages.
 */
package velravo.vhs.healthrun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import velravo.vhs.healthrun.AppTestRunner;
import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.AppTestSupport;
import velravo.vhs.healthrun.util.VoicePlayer;

/** Friends and chat, between two members of the seed, as HealthFriendActivity leads to them. */
@RunWith(AppTestRunner.class)
public class SocialFriendsJobsTest extends AppTestSupport {

	/**
	 * Member ids of the seed; tests pass them to login(String), to friends() and to the runner_id
	 * extras.
	 */
	private static final String ZHANG = "10000001";
	private static final String LI = "10000002";
	private static final String LIU = "10000004";

	/**
	 * The store outlives a single test, so the three tables are emptied first; otherwise earlier
	 * groups or friendships would break the exact counts asserted below, such as getCount() == 1.
	 * Other tables stay as seeded, and positions is cleared only by the tests that feed fixes.
	 */
	@Before
	public void noFriendsYet() {
		for (String table : new String[] {"chat_groups", "chat_messages", "friendships"}) {
			LocalServer.store().table(table).clear();
		}
	}


	/** Fixture: two members who are friends with a verified chat of their own. */
	private static String friends(String a, String b) {
		// The next id is the row count plus one: on the empty table left by noFriendsYet the first
		// call gives "1" and the second "2".
		String group = String.valueOf(LocalServer.store().table("chat_groups").size() + 1);
		// verify_status "1" makes the chat verified, so its input shows; Map.of is immutable,
		// hence the copy into a LinkedHashMap.
		LocalServer.store().insert("chat_groups", new LinkedHashMap<>(Map.of("group_id", group, "members", a + ";" + b, "verify_status", "1", "kind", "greet")));
		// Stored in both directions, so each member's contacts list holds the other.
		LocalServer.store().insert("friendships", new LinkedHashMap<>(Map.of("member_id", a, "friend_id", b)));
		LocalServer.store().insert("friendships", new LinkedHashMap<>(Map.of("member_id", b, "friend_id", a)));
		return group;
	}

	/**
	 * Data rows only: a list with one header, one footer and an adapter count of 12 gives 10.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Builds a fresh view from the adapter instead of looking for an on-screen child, so no layout
	 * pass is needed; in an XListView the header is position 0 and data rows start at 1.
	 */
	private static View row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(position, null, list);
	}

	/**
	 * getCount() - 2 skips the footer: with a header, three messages and a footer the count is 5,
	 * and position 3 holds the third message.
	 */
	private static String lastText(FriendChatActivity chat) {
		ListView list = chat.findViewById(R.id.xListView);
		ListAdapter adapter = list.getAdapter();
		return ((TextView) adapter.getView(adapter.getCount() - 2, null, list).findViewById(R.id.tv_chatcontent)).getText().toString();
	}

	private static int messages(FriendChatActivity chat) {
		// XListView's header and footer wrap the ChatAdapter
		return ((ListView) chat.findViewById(R.id.xListView)).getAdapter().getCount() - 2;
	}

	/**
	 * Counts first and waits for growth, since the message appears only once the server's answer
	 * is handled on the main looper.
	 */
	private void send(FriendChatActivity chat, String words) {
		int before = messages(chat);
		((EditText) chat.findViewById(R.id.edit_content)).setText(words);
		click(chat, R.id.btn_send);
		waitFor(() -> messages(chat) > before);
	}

	/**
	 * The three login(String) calls switch member between the phases, so each screen started after
	 * one acts as that member.
	 */
	@Test
	public void searchGreetAcceptThenContactsAndChat() throws Exception {
		login(ZHANG);
		HealthFriendActivity contacts = start(HealthFriendActivity.class, new Intent());
		// The progress bar turning GONE marks the contact load as finished; with no friendships
		// only the empty hint shows.
		waitFor(() -> contacts.findViewById(R.id.pb_onloading).getVisibility() == View.GONE);
		assertEquals("给好友打招呼吧！", text(contacts, R.id.tv_djcs));

		// "+" then "查找好友"
		click(contacts, R.id.iv_more);
		// The "+" menu is a list dialog: item 2 is chosen, and the choice acts only once the
		// positive button is clicked.
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		menu.getListView().performItemClick(null, 2, 2);
		click(menu.getButton(DialogInterface.BUTTON_POSITIVE));
		FriendSearchActivity search = follow(contacts, FriendSearchActivity.class);
		EditText key = search.findViewById(R.id.et_friend_id);
		key.setText("李娜");
		// The search runs on the IME search action, and its match arrives through a request, hence
		// the wait for a started activity before follow.
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		HealthFriendDetailActivity detail = follow(search, HealthFriendDetailActivity.class);
		// The greet button becomes visible only after the detail has loaded.
		waitFor(() -> detail.findViewById(R.id.btn_dzh).getVisibility() == View.VISIBLE);
		assertEquals("女", text(detail, R.id.tv_sex));
		assertEquals("打招呼", text(detail, R.id.btn_dzh));
		click(detail, R.id.btn_dzh);
		assertEquals("打招呼成功,等待验证", awaitBar(detail));

		// his own greeting waits: no agree button; its chat opens without the input
		ActivityController<FriendMessageActivity> mineScreen = setUpScreen(FriendMessageActivity.class, new Intent());
		// Idled by hand because setUpScreen does not idle; the controller is kept so that this
		// screen can be destroyed further on.
		ShadowLooper.idleMainLooper();
		FriendMessageActivity mine = mineScreen.get();
		ListView sent = mine.findViewById(R.id.listv_message);
		waitFor(() -> sent.getAdapter().getCount() == 1);
		assertEquals(View.GONE, row(sent, 0).findViewById(R.id.btn_agree).getVisibility());
		sent.performItemClick(row(sent, 0), 0, 0);
		FriendChatActivity waiting = follow(mine, FriendChatActivity.class);
		waitFor(() -> messages(waiting) == 1);
		// An unverified chat hides the input area.
		assertEquals(View.GONE, waiting.findViewById(R.id.relat_content).getVisibility());
		// the messages closed meanwhile: the chat's back opens them anew
		mineScreen.pause().stop().destroy();
		// With the messages screen destroyed, back must start FriendMessageActivity anew, which
		// next() checks.
		click(waiting, R.id.btn_back_nakyuepao);
		next(waiting, FriendMessageActivity.class);

		// 李娜 agrees in her messages; the chat asks once more and she confirms
		login(LI);
		FriendMessageActivity inbox = start(FriendMessageActivity.class, new Intent());
		ListView records = inbox.findViewById(R.id.listv_message);
		waitFor(() -> records.getAdapter().getCount() == 1);
		View greeting = row(records, 0);
		assertEquals("跑者张伟", ((TextView) greeting.findViewById(R.id.tv_msg_nc)).getText().toString());
		click(greeting.findViewById(R.id.btn_agree));
		waitFor(() -> shadowOf(inbox).peekNextStartedActivity() != null);
		FriendChatActivity chatLi = follow(inbox, FriendChatActivity.class);
		// Accepting opens a chat that asks for confirmation in a dialog shown after a response, so
		// the dialog is awaited before its positive button is clicked.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		click(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("跑者张伟", text(chatLi, R.id.tv_nickname_hrszs));
		send(chatLi, "明早一起跑");

		// 张伟 now has her among his contacts, and reads her words in the chat his messages open
		login(ZHANG);
		HealthFriendActivity again = start(HealthFriendActivity.class, new Intent());
		ListView friends = again.findViewById(R.id.lv_friend);
		// Exactly one: the friendship made by the accept, since noFriendsYet emptied the table.
		waitFor(() -> friends.getAdapter().getCount() == 1);
		FriendMessageActivity hisInbox = start(FriendMessageActivity.class, new Intent());
		ListView his = hisInbox.findViewById(R.id.listv_message);
		waitFor(() -> his.getAdapter().getCount() == 1);
		his.performItemClick(row(his, 0), 0, 0);
		FriendChatActivity chatZhang = follow(hisInbox, FriendChatActivity.class);
		// Two messages: the greeting and her words.
		waitFor(() -> messages(chatZhang) == 2);
		assertEquals("明早一起跑", lastText(chatZhang));
		send(chatZhang, "好，六点见");

		// her chat polls every ten seconds, from five seconds after it shows
		long end = System.currentTimeMillis() + 12000;
		while (messages(chatLi) < 3 && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		assertEquals("好，六点见", lastText(chatLi));
	}

	@Test
	public void runInvitationOpensTheGroupChatAndItsMembers() {
		// Two friendships, so the invitation list holds exactly two candidates.
		friends(ZHANG, LI);
		friends(ZHANG, LIU);
		// through the login screen: a member with no photo
		awaitNext(login(MOBILE, PASSWORD), GuideActivity.class);
		FriendMessageActivity inbox = start(FriendMessageActivity.class, new Intent());
		click(inbox, R.id.tv_message_yp);
		HealthInviteRunActivity invite = follow(inbox, HealthInviteRunActivity.class);
		ListView candidates = invite.findViewById(R.id.listv_yuepao);
		waitFor(() -> candidates.getAdapter().getCount() == 2);
		click(invite, R.id.tv_yuepao_confirm);
		// Confirming with nobody chosen only shows the bar, read at once because it shows without
		// a request.
		assertEquals("请选择约跑对象", bar(invite));
		// Selects both candidates, positions 0 and 1.
		for (int i = 0; i < 2; i++) {
			candidates.performItemClick(row(candidates, i), i, i);
		}
		click(invite, R.id.tv_yuepao_confirm);
		waitFor(() -> shadowOf(invite).peekNextStartedActivity() != null);
		FriendChatActivity chat = follow(invite, FriendChatActivity.class);
		// Three people: the inviter and the two chosen.
		assertEquals("群聊  (3人)", text(chat, R.id.tv_nickname_hrszs));
		waitFor(() -> messages(chat) == 1);
		assertEquals("跑者张伟邀请大家一起跑步", lastText(chat));

		click(chat, R.id.iv_nickname_rt);
		FriendChatGroupActivity group = follow(chat, FriendChatGroupActivity.class);
		GridView members = group.findViewById(R.id.group_chat_main);
		assertEquals(3, members.getAdapter().getCount());
		members.performItemClick(members.getAdapter().getView(2, null, members), 2, 2);
		// Position 2 of the grid must open the detail of LIU, as the runner_id extra shows.
		assertEquals(LIU, next(group, HealthFriendDetailActivity.class).getStringExtra("runner_id"));
	}

	@Test
	public void voiceMessageIsRecordedAsMp3AndPlayedByThePeer() throws Exception {
		friends(ZHANG, LI);
		// the microphone: a 440 Hz tone, read as fast as it is spoken
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			private int n;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// n runs on across reads, so the sine wave continues between buffers; the tone is
				// 440 Hz at 8000 samples per second, with amplitude 8000 within the short range.
				for (int i = 0; i < size; i++, n++) {
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 8000));
				}
				try {
					// 8000 samples a second are 8 per millisecond, so 1600 samples sleep 200 ms;
					// reads keep real time, and a 2.1 s hold yields about 2.1 s of sound.
					Thread.sleep(Math.max(1, size / 8));
				} catch (InterruptedException e) {
					// The interrupt flag is set again, so the recording thread can still see it.
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
		// Without this permission the recording would not start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		login(ZHANG);
		HealthFriendDetailActivity detail = start(HealthFriendDetailActivity.class,
				new Intent().putExtra("runner_id", LI).putExtra("nickname", "李娜"));
		// The button text changes once the detail shows they are friends, so the text itself is
		// awaited.
		waitFor(() -> "发消息".contentEquals(((TextView) detail.findViewById(R.id.btn_dzh)).getText()));
		click(detail, R.id.btn_dzh);
		FriendChatActivity chat = follow(detail, FriendChatActivity.class);
		waitFor(() -> chat.findViewById(R.id.relat_yc_nick).getVisibility() == View.GONE);

		click(chat, R.id.iv_voice);
		View talk = chat.findViewById(R.id.btn_context_keyboard);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.relat_voice).getVisibility());
		// a tap is too short to send
		touch(talk, MotionEvent.ACTION_DOWN);
		touch(talk, MotionEvent.ACTION_UP);
		// A press this short gives a toast and no message.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(0, messages(chat));

		touch(talk, MotionEvent.ACTION_DOWN);
		assertEquals("松开结束", ((TextView) talk).getText().toString());
		// held a little over the two seconds a voice message needs at least
		Thread.sleep(2100);
		touch(talk, MotionEvent.ACTION_UP);
		waitFor(() -> messages(chat) == 1);

		// The voice row is found by content_type "2", and its voice bytes are what the server
		// received.
		Map<String, Object> kept = LocalServer.store().find("chat_messages", "content_type", "2");
		byte[] mp3 = (byte[]) kept.get("voice");
		assertTrue(mp3.length > 100);
		// an MPEG audio frame starts with eleven set bits
		assertEquals(0xFF, mp3[0] & 0xFF);
		assertEquals(0xE0, mp3[1] & 0xE0);

		// 李娜 opens the chat from her messages and taps the voice: it is fetched and played
		login(LI);
		FriendMessageActivity inbox = start(FriendMessageActivity.class, new Intent());
		ListView records = inbox.findViewById(R.id.listv_message);
		waitFor(() -> records.getAdapter().getCount() == 1);
		assertEquals("[语音]", ((TextView) row(records, 0).findViewById(R.id.tv_msg_qm)).getText().toString());
		records.performItemClick(row(records, 0), 0, 0);
		FriendChatActivity hers = follow(inbox, FriendChatActivity.class);
		waitFor(() -> messages(hers) == 1);
		ListView list = hers.findViewById(R.id.xListView);
		View voice = row(list, 1);
		// The send time shows exactly as stored.
		assertEquals(kept.get("send_time"), ((TextView) voice.findViewById(R.id.tv_sendtime)).getText().toString());
		// VoicePlayer fixed its cache folder when first loaded, in the external storage of that test
		Field folder = VoicePlayer.class.getDeclaredField("cacheDir");
		folder.setAccessible(true);
		File cached = new File((File) folder.get(null), VoicePlayer.md5("http://server.example/VHS-RUN/uploads/chat/" + kept.get("chat_id") + "/" + kept.get("content")));
		// Gives every data source a 2000 ms duration, so ShadowMediaPlayer has media info to play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		click(voice.findViewById(R.id.tv_chatcontent));
		// Waits until the whole file is written, then compares it byte for byte.
		waitFor(() -> cached.length() == mp3.length);
		assertTrue(Arrays.equals(mp3, Files.readAllBytes(cached.toPath())));
	}

	/**
	 * Down and up are sent by separate calls so that the test can sleep between them; the point
	 * (1, 1) lies inside the view.
	 */
	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void nearbyRunnersAreFoundFromTheFedPosition() {
		// Only the fixes fed in this test can then be found.
		LocalServer.store().table("positions").clear();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		login(LIU);
		// The whichId extra picks the screen's mode; the title check below confirms which one.
		AboutNearPerActivity his = start(AboutNearPerActivity.class, new Intent().putExtra("whichId", 1));
		assertEquals("附近的人", text(his, R.id.tv_near_hrszs));
		// The screen looks for runners once it has a fix; with no other positions stored, the
		// empty text shows.
		fix(31.2300, 121.4700);
		waitFor(() -> his.findViewById(R.id.layout_near_jz).getVisibility() == View.GONE);
		assertEquals("暂无信息", text(his, R.id.tv_nearper_sjjzsb));

		// 张伟, 150 m away, finds him
		login(ZHANG);
		AboutNearPerActivity near = start(AboutNearPerActivity.class, new Intent().putExtra("whichId", 1));
		// 0.001° of latitude is about 111 m and 0.001° of longitude at 31.23° about 95 m, about
		// 147 m together, which falls in the 200 m bucket.
		fix(31.2310, 121.4710);
		ListView runners = near.findViewById(R.id.xListView);
		waitFor(() -> rows(runners) == 1);
		// Row 1, as the header takes position 0.
		View runner = row(runners, 1);
		assertEquals("刘洋", ((TextView) runner.findViewById(R.id.tv_near_nc)).getText().toString());
		assertEquals("200米以内", ((TextView) runner.findViewById(R.id.tv_gps_distance)).getText().toString());
		// The request went over HTTPS, which AppTestRunner's class loading keeps working.
		assertEquals("https", LocalServer.scheme("getNearBoyOrColleague"));
		runners.performItemClick(runner, 1, 1);
		assertEquals(LIU, next(near, HealthFriendDetailActivity.class).getStringExtra("runner_id"));
	}

	@Test
	public void nearbyRunnersLoadWhenTheFixComesAfterAPause() {
		LocalServer.store().table("positions").clear();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		login(LIU);
		// Not idled, and paused and resumed before any fix: the fix that comes after the pause
		// must still start the load.
		ActivityController<AboutNearPerActivity> near = setUpScreen(AboutNearPerActivity.class, new Intent().putExtra("whichId", 1));
		// the user leaves and comes back before the first fix
		near.pause().resume();
		fix(31.2300, 121.4700);
		waitFor(() -> near.get().findViewById(R.id.layout_near_jz).getVisibility() == View.GONE);
		assertEquals("暂无信息", text(near.get(), R.id.tv_nearper_sjjzsb));
	}

	@Test
	public void theFriendPageClosedBeforeItsDetailArrives() throws Exception {
		login(ZHANG);
		// Created and destroyed at once, while its detail request keeps running.
		Robolectric.buildActivity(HealthFriendDetailActivity.class,
				new Intent().putExtra("runner_id", LI).putExtra("nickname", "李娜")).create().destroy();
		// the detail answers a page already gone
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Each such thread is joined for up to 15 s, so its reply is queued after destroy; the
			// final idle delivers it to the closed page, and the test passes if nothing throws.
			if (t instanceof HealthFriendDetailActivity.FetchDetailThread) {
				t.join(15000);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	private static void fix(double lat, double lon) {
		// An accurate, current GPS fix; simulateLocation hands it to the listeners the screen has
		// registered.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void companyAndAideMessagesFromTheirRows() {
		login(ZHANG);
		HealthFriendActivity contacts = start(HealthFriendActivity.class, new Intent());
		click(contacts, R.id.rl_company);
		CompanyMessageActivity company = follow(contacts, CompanyMessageActivity.class);
		ListView notices = company.findViewById(R.id.xListView);
		// Exactly ten rows, as many as the first page shows.
		waitFor(() -> rows(notices) == 10);
		assertEquals("公司通知 1：本周六组织健步走", ((TextView) row(notices, 1).findViewById(R.id.tv_sys_company2)).getText().toString());
		// The contacts screen is clicked again; follow takes the activity it started last.
		click(contacts, R.id.rl_health_aide);
		HealthAideActivity aide = follow(contacts, HealthAideActivity.class);
		ListView system = aide.findViewById(R.id.xListView);
		waitFor(() -> rows(system) >= 1);
		// newest first: the welcome message is the oldest
		assertEquals("欢迎使用健康跑，坚持运动，健康生活。",
				((TextView) row(system, rows(system)).findViewById(R.id.tv_message_content)).getText().toString());
	}

	/**
	 * Contacts opened in red-packet mode, with points and wishes as extras; a friend is chosen and
	 * the detail's send button is clicked.
	 */
	private HealthFriendDetailActivity redPacketTo(String points) {
		login(ZHANG);
		HealthFriendActivity contacts = start(HealthFriendActivity.class, new Intent().putExtra("isFromRedPaper", true)
				.putExtra("scoreNumber", points).putExtra("zhuYu", "新年快乐"));
		ListView friends = contacts.findViewById(R.id.lv_friend);
		waitFor(() -> friends.getAdapter().getCount() == 1);
		friends.performItemClick(row(friends, 0), 0, 0);
		HealthFriendDetailActivity detail = follow(contacts, HealthFriendDetailActivity.class);
		waitFor(() -> "发送红包".contentEquals(((TextView) detail.findViewById(R.id.btn_dzh)).getText()));
		click(detail, R.id.btn_dzh);
		return detail;
	}

	// a packet of more points than the sender has: the server's reason shows and nothing moves
	// (the points a packet moves: HomeScoreTest)
	@Test
	public void redPacketOfMoreThanTheSenderHasIsRefused() {
		friends(ZHANG, LI);
		// The same row map is read again after the refusal, to see that the score did not move.
		Map<String, Object> zhang = LocalServer.store().find("members", "memberId", ZHANG);
		long mine = ((Number) zhang.get("score")).longValue();
		// One point more than the sender has.
		HealthFriendDetailActivity tooMuch = redPacketTo(String.valueOf(mine + 1));
		assertEquals("积分不足", awaitBar(tooMuch));
		assertEquals(mine, ((Number) zhang.get("score")).longValue());
	}

	@Test
	public void searchNeedsAKeyAndSaysWhenNoneMatches() {
		login(ZHANG);
		FriendSearchActivity search = start(FriendSearchActivity.class, new Intent());
		EditText key = search.findViewById(R.id.et_friend_id);
		// An empty key shows the bar at once, without a request.
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("员工号或昵称不能为空", bar(search));
		// A search by employee number, which finds LIU.
		key.setText("E1004");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		assertEquals(LIU, next(search, HealthFriendDetailActivity.class).getStringExtra("runner_id"));
		// With no match the bar comes after the response, so it is awaited.
		key.setText("无此人");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> "该员工号或昵称不存在".equals(bar(search)));
	}

	@Test
	public void chatShowsTheLatestTenAndAPullBringsTheOlder() {
		String group = friends(ZHANG, LI);
		// Twelve messages with send times at seconds 11 to 22, in order.
		for (int i = 1; i <= 12; i++) {
			LocalServer.store().insert("chat_messages", new LinkedHashMap<>(Map.of("chat_id", String.valueOf(i), "group_id", group,
					"send_member_id", LI, "send_member_photo", "", "send_member_nickname", "李娜", "message_type", "0",
					"content_type", "1", "content", "第" + i + "条", "voice_file", "", "send_time", "2026-12-01 08:00:" + (10 + i))));
		}
		login(ZHANG);
		FriendChatActivity chat = start(FriendChatActivity.class, new Intent().putExtra("group_id", group)
				.putExtra("nicheng", "李娜").putExtra("runner_id", LI).putExtra("verify_status", "1"));
		// The first load shows the latest ten, 3 to 12, so row 1, after the header, is the third.
		waitFor(() -> messages(chat) == 10);
		ListView list = chat.findViewById(R.id.xListView);
		assertEquals("第3条", ((TextView) row(list, 1).findViewById(R.id.tv_chatcontent)).getText().toString());

		// At the top, a pull down refreshes: ten moves of 40 px take the finger from y 10 to 410
		// within 300 ms.
		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int i = 1; i <= 10; i++) {
			list.onTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, 10 + i * 40, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 410, 0));
		// The two older messages come in front: 12 in all, the first one in row 1 and the twelfth
		// still last.
		waitFor(() -> messages(chat) == 12);
		assertEquals("第1条", ((TextView) row(list, 1).findViewById(R.id.tv_chatcontent)).getText().toString());
		assertEquals("第12条", lastText(chat));

		// back goes to the messages list (opened, as none is open yet)
		click(chat, R.id.btn_back_nakyuepao);
		next(chat, FriendMessageActivity.class);
	}
}
