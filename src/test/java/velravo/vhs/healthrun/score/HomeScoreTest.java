/*
 * Tests the score menu against the local server: points moved by a red packet, the score history,
 * received packets, the lottery games and prizes, the exchange page, and retrying web pages opened
 * offline. The static row helper inserts records into the server's tables before a screen is
 * opened, and friends builds a pair group and friendships in both directions. Each test reaches a
 * screen by clicking, taking the started intent with next and launching it with start, then
 * compares member scores or the address a WebView last loaded. scoreMain waits until the menu's
 * labels are filled before any click.
 */
package velravo.vhs.healthrun.score;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.webkit.WebView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import localserver.LocalServer;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;

import velravo.vhs.healthrun.AppTestRunner;
import velravo.vhs.healthrun.HomeTestBase;
import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.activity.FriendChatActivity;
import velravo.vhs.healthrun.activity.HealthFriendActivity;
import velravo.vhs.healthrun.activity.HealthFriendDetailActivity;
import velravo.vhs.healthrun.fragment.TabHomeActivity;
import velravo.vhs.healthrun.pultorefreshlist.view.XListView;

@RunWith(AppTestRunner.class)
public class HomeScoreTest extends HomeTestBase {

	/**
	 * Reads pairs as column name then value, so an odd count throws at pairs[i + 1] and a
	 * non-String name fails the cast. The LinkedHashMap keeps the columns in the order given.
	 */
	private static void row(String table, Object... pairs) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put((String) pairs[i], pairs[i + 1]);
		}
		LocalServer.store().insert(table, row);
	}

	/** Two members who became friends (a greeting accepted): their pair group and friendship both ways. */
	private static void friends(String a, String b) {
		// Looks the group up by the exact "a;b" members string, so a repeated call adds no
		// duplicate rows. Only that order is checked: friends(b, a) would not find a group made by
		// friends(a, b).
		if (LocalServer.store().find("chat_groups", "members", a + ";" + b) == null) {
			row("chat_groups", "group_id", "rp" + a + b, "members", a + ";" + b, "verify_status", "1", "kind", "greet");
			row("friendships", "member_id", a, "friend_id", b);
			row("friendships", "member_id", b, "friend_id", a);
		}
	}

	private ScoreMainActivity scoreMain() {
		TabHomeActivity home = home();
		ScoreMainActivity main = start(ScoreMainActivity.class, new Intent(home, ScoreMainActivity.class));
		// The fourth function label is filled last by the menu load; its text is taken as the sign
		// that every label, including the second and third checked later, is ready.
		waitAdvancing(() -> text(main.findViewById(R.id.funcationTVID4)).length() > 0);
		return main;
	}

	/**
	 * The score may come back as a number or as text; String.valueOf followed by parseDouble
	 * accepts both, and the cast truncates, e.g. "1200.0" gives 1200.
	 */
	private static int score(String memberId) {
		return (int) Double.parseDouble(String.valueOf(member(memberId).get("score")));
	}

	@Test
	public void aRedPacketMovesPointsToTheFriendChosen() {
		friends("10000001", "10000002");
		// Both scores are captured before any screen opens, so the later checks see exactly the 30
		// points the packet moves.
		int before1 = score("10000001"), before2 = score("10000002");
		ScoreMainActivity main = scoreMain();
		assertEquals("积分红包", text(main.findViewById(R.id.funcationTVID2)));
		click(main, R.id.funcationBtnID2);
		StoreRedPaperActivity store = start(StoreRedPaperActivity.class, next(main, StoreRedPaperActivity.class));
		click(store, R.id.beginSendRedPaperBtn);
		RedPaperInsertScoreActivity insert = start(RedPaperInsertScoreActivity.class, next(store, RedPaperInsertScoreActivity.class));
		((TextView) insert.findViewById(R.id.socreET)).setText("30");
		((TextView) insert.findViewById(R.id.zhuYuET)).setText("新年快乐");
		click(insert, R.id.beginSendRedPaperBtn);

		HealthFriendActivity friendList = start(HealthFriendActivity.class, next(insert, HealthFriendActivity.class));
		ListView list = friendList.findViewById(R.id.lv_friend);
		waitAdvancing(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The friend list has no header, so position 0 is the only friend, which the detail intent
		// must name as 10000002.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent chosen = next(friendList, HealthFriendDetailActivity.class);
		assertEquals("10000002", chosen.getStringExtra("runner_id"));
		HealthFriendDetailActivity detail = start(HealthFriendDetailActivity.class, chosen);
		waitAdvancing(() -> "发送红包".equals(text(detail.findViewById(R.id.btn_dzh))));
		click(detail, R.id.btn_dzh);
		waitAdvancing(() -> org.robolectric.Shadows.shadowOf(detail).peekNextStartedActivity() != null);
		// the chat opens with the packet's message last
		FriendChatActivity chat = start(FriendChatActivity.class, next(detail, FriendChatActivity.class));
		XListView messages = chat.findViewById(R.id.xListView);
		// The footer is the last item, so count - 2 is the newest message; the wait holds until it
		// is the packet's greeting with the wish text.
		waitAdvancing(() -> messages.getAdapter().getCount() > 2 && "跑者张伟派送积分红包给您，附语：新年快乐"
				.equals(row(messages, messages.getAdapter().getCount() - 2, R.id.tv_chatcontent)));

		// Worked numbers: a sender at 1000 drops to 970, and a receiver at 500 rises to 530.
		assertEquals(before1 - 30, score("10000001"));
		assertEquals(before2 + 30, score("10000002"));
		// LocalServer.scheme reports the scheme each named interface was last called over; both
		// packet calls must go over https.
		assertEquals("https", LocalServer.scheme("sendRedPaper"));

		// the sender's own list of sent packets holds it
		click(store, R.id.btnMyRedPaper);
		ScoreMyRedPaperActivity mine = start(ScoreMyRedPaperActivity.class, next(store, ScoreMyRedPaperActivity.class));
		click(mine, R.id.mySenderLL);
		XListView sent = mine.findViewById(R.id.xListView);
		waitAdvancing(() -> sent.getAdapter().getCount() > 2);
		assertEquals("30", row(sent, sent.getAdapter().getCount() - 2, R.id.scoreTV));
		assertEquals("https", LocalServer.scheme("getMyRedPaperList"));
		// a sent packet opens nothing
		tap(sent, 1);
		assertEquals(null, org.robolectric.Shadows.shadowOf(mine).getNextStartedActivity());
	}

	/**
	 * Positions count the XListView header at 0, so callers read the first record at 1 and the
	 * last at count - 2.
	 */
	private static String row(XListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list).findViewById(id));
	}

	private static void tap(XListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * Waits until the WebView has any last loaded address and returns it, so it must be called
	 * after the action that loads the page under test.
	 */
	private static String loaded(android.app.Activity page, int id) {
		WebView web = page.findViewById(id);
		waitAdvancing(() -> shadowOf(web).getLastLoadedUrl() != null);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void theHistoryAndAReceivedPacketWithItsSendersPage() {
		// keep returns the member's stored record; the photo set here becomes the image URL on the
		// received packet's page.
		keep("10000002").put("photoUrl", "p2.jpg");
		// A packet worth 20 points from 10000002 to 10000001 is stored before the screens open, so
		// it shows first in the received list.
		row("red_papers", "send_member_id", "10000002", "target_member_id", "10000001", "score", 20, "wish_word", "加油", "time", "2026-12-10 09:00:00");
		ScoreMainActivity main = scoreMain();
		click(main, R.id.funcationBtnID4);
		ScoreDetailActivity detail = start(ScoreDetailActivity.class, next(main, ScoreDetailActivity.class));
		XListView history = detail.findViewById(R.id.xListView);
		waitAdvancing(() -> history.getAdapter().getCount() > 2);
		assertEquals(String.valueOf(score("10000001")), text(detail.findViewById(R.id.scoreTotalTV)));
		assertEquals("完成跑步", row(history, 1, R.id.nameTV));
		assertEquals("+300", row(history, 1, R.id.scoreTV));
		assertEquals("2026-12-01 07:30", row(history, 1, R.id.dateTV));

		click(main, R.id.funcationBtnID2);
		StoreRedPaperActivity store = start(StoreRedPaperActivity.class, next(main, StoreRedPaperActivity.class));
		click(store, R.id.btnMyRedPaper);
		ScoreMyRedPaperActivity mine = start(ScoreMyRedPaperActivity.class, next(store, ScoreMyRedPaperActivity.class));
		XListView received = mine.findViewById(R.id.xListView);
		waitAdvancing(() -> received.getAdapter().getCount() > 2);
		assertEquals("20", row(received, 1, R.id.scoreTV));
		tap(received, 1);
		Intent open = next(mine, MyRedPaperWebActivity.class);
		assertEquals("李娜", open.getStringExtra("nickName"));
		assertEquals("10000002", open.getStringExtra("sendToMeMemberId"));
		// The page address is built from the packet's score, the sender's nickname, the wish word
		// and an image URL made of the upload path, the sender's id and the photo file.
		assertEquals("http://content.example/VHS-RUN/Tpl/choujiang/hongbao.html?score=20&nickname=李娜&wishWord=加油"
				+ "&imageUrl=http://service.example/VHS-RUN/uploads/member/10000002/p2.jpg",
				loaded(start(MyRedPaperWebActivity.class, open), R.id.wv_banner_detail));
	}

	@Test
	public void theLotteryListsPrizesAndAGoodsPrizeAsksForTheOrder() throws Exception {
		// Stores a type 8 goods prize with id 77; the order page opened later carries that id.
		row("prizes", "member_id", "10000001", "type", "8", "score_num", "0", "resource_name", "电子血压计", "id", "77", "remark", "", "records_time", "2026-12-12 12:00:00");
		ScoreMainActivity main = scoreMain();
		assertEquals("幸运抽奖", text(main.findViewById(R.id.funcationTVID3)));
		click(main, R.id.funcationBtnID3);
		ScoreWebActivity lottery = start(ScoreWebActivity.class, next(main, ScoreWebActivity.class));
		// Both lottery games pass the member id encrypted with DesCipher; only the action name
		// differs between the two addresses.
		String des = new DesCipher().encrypt("10000001");
		assertEquals("https://service.example/index.php?m=TwoInterface&a=zhuanpan&member_id=" + des, loaded(lottery, R.id.wv_banner_detail));
		click(lottery, R.id.gagaleLL);
		assertEquals("https://service.example/index.php?m=TwoInterface&a=guaguale&member_id=" + des, loaded(lottery, R.id.wv_banner_detail));

		click(lottery, R.id.btnMyPrize);
		MyPrizeListActivity prizes = start(MyPrizeListActivity.class, next(lottery, MyPrizeListActivity.class));
		XListView list = prizes.findViewById(R.id.xListView);
		// One prize plus the header and footer; after switching tabs, two prizes plus the same
		// two.
		waitAdvancing(() -> list.getAdapter().getCount() == 1 + 2);
		assertEquals("转盘抽奖", row(list, 1, R.id.nameTV));
		tap(list, 1);
		assertEquals("http://service.example/VHS-RUN/Tpl/choujiang/zhuabPanShare.html?&score=50",
				loaded(start(MyRedPaperWebActivity.class, next(prizes, MyRedPaperWebActivity.class)), R.id.wv_banner_detail));

		click(prizes, R.id.mySenderLL);
		waitAdvancing(() -> list.getAdapter().getCount() == 2 + 2);
		tap(list, 2);
		Intent order = next(prizes, MyRedPaperWebActivity.class);
		// The goods prize is opened with redPaperType 101, and the page it loads is the order form
		// with id 77.
		assertEquals(101, order.getIntExtra("redPaperType", 0));
		assertEquals("http://service.example/index.php?m=TwoInterface&a=dingdanWriter&id=77&type=1",
				loaded(start(MyRedPaperWebActivity.class, order), R.id.wv_banner_detail));
	}

	@Test
	public void theExchangeOpensTheURLOfItsCard() throws Exception {
		ScoreMainActivity main = scoreMain();
		click(main, R.id.funcationBtnID1);
		Intent exchange = next(main, ScoreWebActivity.class);
		// The exchange card starts ScoreWebActivity with type 1, which selects the goods-list
		// address with the encrypted member id.
		assertEquals(1, exchange.getIntExtra("type", 0));
		assertEquals("http://portal.example/jaction/goods/list?sc=1&memberId=" + new DesCipher().encrypt("10000001") + "&appId=YOUR_APP_ID",
				loaded(start(ScoreWebActivity.class, exchange), R.id.wv_banner_detail));
	}

	@Test
	public void theHealthStoreOpenedOfflineLoadsOnRetry() {
		TabHomeActivity home = home();
		android.net.ConnectivityManager net = (android.net.ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = net.getActiveNetworkInfo();
		// Keeps the current network info before clearing it so the page opens offline, then
		// restores it before the retry.
		shadowOf(net).setActiveNetworkInfo(null);
		HealthStoreActivity store = start(HealthStoreActivity.class, new Intent());
		assertEquals(velravo.vhs.healthrun.app.AppConfig.netErrorHint, bar(store));
		assertEquals(View.VISIBLE, store.findViewById(R.id.layout_page_failed_banner_detail).getVisibility());
		// While offline, the page shows the error hint and the failure layout and loads nothing;
		// tapping the layout retries the load.
		assertEquals(null, shadowOf((WebView) store.findViewById(R.id.wv_banner_detail)).getLastLoadedUrl());
		shadowOf(net).setActiveNetworkInfo(online);
		click(store, R.id.layout_page_failed_banner_detail);
		assertEquals("http://portal.example/index.php?m=Interface&a=goodsList&member_id=10000001", loaded(store, R.id.wv_banner_detail));
	}

	@Test
	public void aPrizeOpenedOfflineLoadsOnRetry() {
		TabHomeActivity home = home();
		android.net.ConnectivityManager net = (android.net.ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		MyRedPaperWebActivity prize = start(MyRedPaperWebActivity.class,
				new Intent().putExtra("isFromPrize", true).putExtra("score", "50").putExtra("redPaerId", "76"));
		assertEquals(velravo.vhs.healthrun.app.AppConfig.netErrorHint, bar(prize));
		shadowOf(net).setActiveNetworkInfo(online);
		click(prize, R.id.layout_page_failed_banner_detail);
		assertEquals("http://service.example/VHS-RUN/Tpl/choujiang/zhuabPanShare.html?&score=50", loaded(prize, R.id.wv_banner_detail));
	}
}
