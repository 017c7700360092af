/*
 * Drives the club screens against LocalServer's in-memory store: ClubListActivity's rows open
 * WebNoticeActivity's club page, whose JavaScript bridge "vhswebview" starts the note, notice,
 * reply and close actions, and whose menu dialog adds notices and quits. Before each test,
 * asSeeded puts member 10000001 back into club 1 and logs him in, because tests that quit the club
 * remove his row from the shared store. Results are checked both on screen and in the store's
 * club_notes, club_notices and club_replies tables. The withText helpers find views by exact text,
 * since several buttons have no id the tests use.
 */
package velravo.vhs.healthrun.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lling.photopicker.PhotoPickerActivity;


import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import velravo.vhs.healthrun.AppTestRunner;
import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.activity.GlubListActivity;
import velravo.vhs.healthrun.AppTestSupport;
import velravo.vhs.healthrun.club.activity.AddNoteActivity;
import velravo.vhs.healthrun.club.activity.AddNoticeActivity;
import velravo.vhs.healthrun.club.activity.ClubListActivity;
import velravo.vhs.healthrun.club.activity.ConversationActivity;
import velravo.vhs.healthrun.club.activity.EditNoticeActivity;
import velravo.vhs.healthrun.club.activity.ReplyNoteActivity;
import velravo.vhs.healthrun.club.web.WebChildActivity;
import velravo.vhs.healthrun.club.web.WebNoticeActivity;

/** Clubs, from the list DiscoverFragment opens, to the club page, its bridge and its menu. */
@RunWith(AppTestRunner.class)
public class SocialClubJobsTest extends AppTestSupport {

	/**
	 * The member every test logs in as; asSeeded keeps him in club 1 with memberType 2, the
	 * manager the menu tests rely on.
	 */
	private static final String ZHANG = "10000001";

	@Before
	public void asSeeded() {
		// he manages club 1 (a test may have quit it)
		List<Map<String, Object>> members = LocalServer.store().table("club_members");
		// The row is added only when missing, so a seeded row is never duplicated; it goes in at
		// the front of the table.
		if (LocalServer.store().find("club_members", "memberId", ZHANG) == null) {
			members.add(0, new LinkedHashMap<>(Map.of("clubId", "1", "memberId", ZHANG, "memberType", 2, "seen", "")));
		}
		// Clears seen on whichever row is there now, re-added or seeded, so a value a previous
		// test left does not carry over.
		LocalServer.store().find("club_members", "memberId", ZHANG).put("seen", "");
		// Logging in comes after the membership row is in place.
		login(ZHANG);
	}

	/** The view in the activity's tree showing this text. */
	private static View withText(View root, String text) {
		// Depth-first search: a TextView matches only when its whole text equals the string
		// (contentEquals, not a substring test); the first match in child order wins, and null
		// means none below root.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Starts from the decor view, so the whole activity window is searched, not just the content
	 * area.
	 */
	private static View withText(Activity a, String text) {
		return withText(a.getWindow().getDecorView(), text);
	}

	/**
	 * Starts the list and waits for its five rows; later assertions rely on this fixed order, with
	 * the 全部俱乐部 header at position 2 once he has no club.
	 */
	private ClubListActivity clubs() {
		ClubListActivity list = start(ClubListActivity.class, new Intent());
		// the list's header, 我的俱乐部, his club, 全部俱乐部, the other club
		waitFor(() -> clubList(list).getAdapter().getCount() == 5);
		return list;
	}

	private static ListView clubList(ClubListActivity list) {
		// The pull-to-refresh widget wraps the real ListView; adapter reads and item clicks must
		// go through getRefreshableView.
		return ((PullToRefreshListView) list.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
	}

	/** Taps the club row named so and opens the page it starts. */
	private WebNoticeActivity open(ClubListActivity list, String name) {
		// Each row is rebuilt with getView(i, null, rows) instead of read from the screen, so rows
		// outside the visible area are found too; the click is sent with that rebuilt view. If no
		// row matches, nothing is clicked.
		ListView rows = clubList(list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (withText(row, name) != null) {
				rows.performItemClick(row, i, 0);
				break;
			}
		}
		return follow(list, WebNoticeActivity.class);
	}

	/**
	 * Writes a 40x30 JPEG of one colour at quality 90, creating dir first; try-with-resources
	 * closes the stream even when compress throws.
	 */
	private static void picture(File dir, String name, int color) throws Exception {
		dir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void aPageFromAnotherHostCannotUseTheClubBridge() {
		WebNoticeActivity page = open(clubs(), "晨跑俱乐部");
		WebView web = ((PullToRefreshWebView) page.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
		// Reports a page start on another host; after that, the bridge calls below must start no
		// activity and must not finish the page.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://elsewhere.example/page", null);
		// The bridge object registered under "vhswebview" is the activity itself, so its methods
		// are called directly, as the page's script would.
		WebNoticeActivity bridge = (WebNoticeActivity) shadowOf(web).getJavascriptInterface("vhswebview");
		bridge.addClubNote("1");
		bridge.closeWebView();
		assertNull(shadowOf(page).getNextStartedActivity());
		assertFalse(page.isFinishing());
	}

	@Test
	public void clubPageAddsAPhotoNoteFromThePicker() throws Exception {
		ClubListActivity list = clubs();
		WebNoticeActivity page = open(list, "晨跑俱乐部");
		WebView web = ((PullToRefreshWebView) page.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
		// The club page URL carries club id 1 and ends in /notice, and the menu is visible for a
		// member; compare the club he is not in at the end of the file.
		assertEquals("http://club-api.example/club/page/1/notice", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.findViewById(R.id.fl_menu).getVisibility());

		// the page's 发帖 calls vhswebview.addClubNote(clubId)
		((WebNoticeActivity) shadowOf(web).getJavascriptInterface("vhswebview")).addClubNote("1");
		AddNoteActivity note = follow(page, AddNoteActivity.class);
		((EditText) note.findViewById(R.id.noteText)).setText("今早十公里 & 日出");

		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		picture(pictures, "sunrise.jpg", Color.RED);
		picture(pictures, "track.jpg", Color.BLUE);
		GridView grid = note.findViewById(R.id.gridview);
		// Tapping cell 0 of the note's grid starts the picker, which is asked for at most 6
		// photos.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent pick = next(note, PhotoPickerActivity.class);
		assertEquals(6, pick.getIntExtra("max_num", 0));
		// The picker is started by hand from the captured intent and its result fed back with
		// receiveResult, since Robolectric does not route activity results between activities by
		// itself.
		PhotoPickerActivity picker = start(PhotoPickerActivity.class, pick);
		// The photo grid has no id the test uses; it is the third child of the first child of the
		// content view.
		GridView photos = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
		// Selecting two entries makes the done button read 完成(2/6): two picked out of six allowed.
		for (int i = 0; i < 2; i++) {
			photos.performItemClick(photos.getAdapter().getView(i, null, photos), i, i);
		}
		click(withText(picker, "完成(2/6)"));
		shadowOf(note).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Three cells after the pick: the two photos plus one more, so the cell that opened the
		// picker stays.
		assertEquals(3, grid.getAdapter().getCount());

		click(withText(note, "发布"));
		waitFor(note::isFinishing);
		// The stored note keeps the text as typed, ampersand included, the logged-in member and
		// both photos.
		Map<String, Object> kept = LocalServer.store().find("club_notes", "clubId", "1");
		assertEquals("今早十公里 & 日出", kept.get("description"));
		assertEquals(ZHANG, kept.get("memberId"));
		assertEquals(2, ((List<?>) kept.get("photos")).size());
	}

	@Test
	public void aNoteNeedsTextAndAPhoto() {
		// Started without the list, only a clubId extra; the checks are ordered: no text gives the
		// empty-input toast before the photo rule is reached.
		AddNoteActivity note = start(AddNoteActivity.class, new Intent().putExtra("clubId", "1"));
		click(withText(note, "发布"));
		assertEquals("输入信息不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) note.findViewById(R.id.noteText)).setText("没有照片");
		click(withText(note, "发布"));
		assertEquals("请选择上传摄影作品", ShadowToast.getTextOfLatestToast());
		assertFalse(note.isFinishing());
	}

	/** The club menu: a manager adds a notice, then quits; the list moves the club under "all clubs". */
	@Test
	public void menuAddsANoticeThenQuits() {
		ClubListActivity list = clubs();
		WebNoticeActivity page = open(list, "晨跑俱乐部");
		// The menu items arrive asynchronously, so the menu is clicked again until its list has
		// rows; reading the first dialog could see none.
		waitFor(() -> {
			click(page.findViewById(R.id.fl_menu));
			Dialog menu = ShadowDialog.getLatestDialog();
			return ((ListView) menu.findViewById(R.id.club_menu_lv)).getAdapter().getCount() > 0;
		});
		ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.club_menu_lv);
		int addNotice = -1;
		int quit = -1;
		// Positions are looked up by label, not fixed; quit's position is reused on the second
		// opening, so the menu must list the same items in the same order.
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			View row = items.getAdapter().getView(i, null, items);
			addNotice = withText(row, "新增公告") != null ? i : addNotice;
			quit = withText(row, "退出俱乐部") != null ? i : quit;
		}
		// A null view is enough: performItemClick hands only the position to the item listener.
		items.performItemClick(null, addNotice, addNotice);
		AddNoticeActivity notice = follow(page, AddNoticeActivity.class);
		((EditText) notice.findViewById(R.id.notice_title)).setText("周六晨跑");
		((EditText) notice.findViewById(R.id.noticeText)).setText("六点体育场集合");
		// Tapping ll_top before publishing is what makes the stored notice's top field "1".
		click(notice.findViewById(R.id.ll_top));
		click(withText(notice, "发布"));
		waitFor(notice::isFinishing);
		assertEquals("1", LocalServer.store().find("club_notices", "noticeTitle", "周六晨跑").get("top"));

		click(page.findViewById(R.id.fl_menu));
		items = ShadowDialog.getLatestDialog().findViewById(R.id.club_menu_lv);
		items.performItemClick(null, quit, quit);
		// Quitting asks first; only the positive button of that alert goes on to quit and close
		// the page.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(page::isFinishing);
		// no club of his left: 全部俱乐部 holds both, the one he quit one member fewer
		ListView rows = clubList(list);
		// The list is read right after the page finishes, with no further wait, so its reload must
		// be done by then.
		assertEquals(5, rows.getAdapter().getCount());
		assertTrue(withText(rows.getAdapter().getView(2, null, rows), "全部俱乐部") != null);
		assertTrue(withText(rows.getAdapter().getView(3, null, rows), "已有 1 人") != null);
	}

	/** A notice by another member, as the server keeps it. */
	private static Map<String, Object> noticeByLi() {
		// The id takes nanoTime so each call makes a new notice, and time is now so it is the
		// newest; the Map.of is copied into a LinkedHashMap so the store can change it.
		Map<String, Object> notice = new LinkedHashMap<>(Map.of("noticeId", "n" + System.nanoTime(), "clubId", "1", "memberId", "10000002",
				"noticeTitle", "周日", "noticeContent", "周日休跑", "top", "0",
				"time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		return LocalServer.store().insert("club_notices", notice);
	}

	/** GlubListActivity lists his clubs; one opens the club chat, its id kept in prefs. */
	@Test
	public void clubListOpensTheClubConversation() {
		Map<String, Object> notice = noticeByLi();
		GlubListActivity from = start(GlubListActivity.class);
		ListView list = from.findViewById(R.id.xListView);
		// Three rows with the club at position 1.
		waitFor(() -> list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("晨跑俱乐部", text(row.findViewById(R.id.tv_club_name)));
		list.performItemClick(row, 1, 1);
		// The intent is checked by resolving it through the package manager, so the test holds
		// whether it names its target by class or otherwise.
		Intent chat = shadowOf(from).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(chat, 0).activityInfo.name);
		ConversationActivity conversation = start(ConversationActivity.class, chat);
		assertEquals("晨跑俱乐部", text(conversation, R.id.titleText));
		// The notice bar fills only after the server answers, hence the wait before reading it.
		waitFor(() -> text(conversation, R.id.notificationText).length() > 0);
		assertEquals("公告：周日休跑", text(conversation, R.id.notificationText));
		assertEquals(View.VISIBLE, conversation.findViewById(R.id.newNoticeLayout).getVisibility());
		waitFor(() -> conversation.findViewById(R.id.moreRedCircle).getVisibility() == View.VISIBLE);

		click(conversation.findViewById(R.id.newNoticeLayout));
		// The notice bar opens the page of that very notice, by its noticeId under club 1.
		assertEquals("http://club-api.example/club/page/1/notice/" + notice.get("noticeId"),
				next(conversation, WebChildActivity.class).getStringExtra("url"));
		// The tappable view is the parent of moreRedCircle; its dialog's noteLayout opens the
		// club's note page.
		click((View) conversation.findViewById(R.id.moreRedCircle).getParent());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.noteLayout));
		assertEquals("http://club-api.example/club/page/1/note", next(conversation, WebChildActivity.class).getStringExtra("url"));
	}

	/** Quitting in the club chat, opened with no club list running (as from a notification), closes the chat. */
	@Test
	public void quittingInTheClubChatClosesIt() {
		GlubListActivity from = start(GlubListActivity.class);
		ListView list = from.findViewById(R.id.xListView);
		waitFor(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		ConversationActivity conversation = start(ConversationActivity.class, shadowOf(from).getNextStartedActivity());
		// The quit row gets its click listener only after the club data loads, so the menu is
		// reopened until it has one.
		waitFor(() -> {
			click((View) conversation.findViewById(R.id.moreRedCircle).getParent());
			return ShadowDialog.getLatestDialog().findViewById(R.id.quitClubLayout).hasOnClickListeners();
		});
		click(ShadowDialog.getLatestDialog().findViewById(R.id.quitClubLayout));
		click(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(conversation::isFinishing);
	}

	/** The page's bridge: a manager edits a notice, a member replies to a note. */
	@Test
	public void bridgeEditsANoticeAndRepliesToANote() {
		Map<String, Object> notice = noticeByLi();
		Map<String, Object> note = LocalServer.store().insert("club_notes", new LinkedHashMap<>(Map.of("bbsId", "b" + System.nanoTime(),
				"clubId", "1", "memberId", "10000002", "description", "晨跑打卡", "time", "2026-12-01 07:00:00")));
		ClubListActivity list = clubs();
		WebNoticeActivity page = open(list, "晨跑俱乐部");
		WebNoticeActivity bridge = (WebNoticeActivity) shadowOf(
				((PullToRefreshWebView) page.findViewById(R.id.pull_refresh_webview)).getRefreshableView()).getJavascriptInterface("vhswebview");

		// The bridge passes club id, notice id, content, title and top flag; the edit screen opens
		// prefilled with that content.
		bridge.editClubNotice("1", (String) notice.get("noticeId"), "周日休跑", "周日", "0");
		EditNoticeActivity edit = follow(page, EditNoticeActivity.class);
		assertEquals("周日休跑", ((EditText) edit.findViewById(R.id.noticeText)).getText().toString());
		((EditText) edit.findViewById(R.id.noticeText)).setText("周日改为骑行");
		click(withText(edit, "发布"));
		waitFor(edit::isFinishing);
		// The map returned by insert is the one the store keeps, so the server's edit shows in it
		// directly.
		assertEquals("周日改为骑行", notice.get("noticeContent"));

		// Replying goes through the same bridge with the club id and the note's bbsId; the reply
		// row is found by that bbsId.
		bridge.addClubbbsReply("1", (String) note.get("bbsId"));
		ReplyNoteActivity reply = follow(page, ReplyNoteActivity.class);
		click(withText(reply, "发布"));
		assertEquals("输入信息不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.noteText)).setText("加油");
		click(withText(reply, "发布"));
		waitFor(reply::isFinishing);
		Map<String, Object> kept = LocalServer.store().find("club_replies", "bbsId", note.get("bbsId"));
		assertEquals("加油", kept.get("replyContent"));
		assertEquals(ZHANG, kept.get("memberId"));

		// Unlike the page from another host, closeWebView here does finish the page.
		bridge.closeWebView();
		assertTrue(page.isFinishing());
	}

	@Test
	public void aClubHeIsNotInOpensItsPageWithoutTheMenu() {
		// He is not in club 2: the URL has no /notice part and the menu is hidden.
		WebNoticeActivity page = open(clubs(), "骑行俱乐部");
		assertEquals("http://club-api.example/club/page/2",
				shadowOf(((PullToRefreshWebView) page.findViewById(R.id.pull_refresh_webview)).getRefreshableView()).getLastLoadedUrl());
		assertEquals(View.GONE, page.findViewById(R.id.fl_menu).getVisibility());
	}
}
