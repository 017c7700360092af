package velravo.vhs.healthrun.score;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import velravo.vhs.healthrun.AppTestRunner;
import velravo.vhs.healthrun.HomeTestBase;
import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.activity.FriendChatActivity;
import velravo.vhs.healthrun.activity.HealthFriendActivity;
import velravo.vhs.healthrun.activity.HealthFriendDetailActivity;
import velravo.vhs.healthrun.fragment.TabHomeActivity;

@RunWith(AppTestRunner.class)
public class HomeScoreTest extends HomeTestBase {

	private static void row(String table, Object... pairs) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put((String) pairs[i], pairs[i + 1]);
		}
		LocalServer.store().insert(table, row);
	}

	/** Two members who became friends (a greeting accepted): their pair group and friendship both ways. */
	private static void friends(String a, String b) {
		if (LocalServer.store().find("chat_groups", "members", a + ";" + b) == null) {
			row("chat_groups", "group_id", "rp" + a + b, "members", a + ";" + b, "verify_status", "1", "kind", "greet");
			row("friendships", "member_id", a, "friend_id", b);
			row("friendships", "member_id", b, "friend_id", a);
		}
	}

	private ScoreMainActivity scoreMain() {
		TabHomeActivity home = home();
		ScoreMainActivity main = start(ScoreMainActivity.class, new Intent(home, ScoreMainActivity.class));
		waitFor(() -> text(main.findViewById(R.id.funcationTVID4)).length() > 0);
		return main;
	}

	private static int score(String memberId) {
		return (int) Double.parseDouble(String.valueOf(member(memberId).get("score")));
	}

	@Test
	public void aRedPacketMovesPointsToTheFriendChosen() {
		friends("10000001", "10000002");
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
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent chosen = next(friendList, HealthFriendDetailActivity.class);
		assertEquals("10000002", chosen.getStringExtra("runner_id"));
		HealthFriendDetailActivity detail = start(HealthFriendDetailActivity.class, chosen);
		waitFor(() -> "发送红包".equals(text(detail.findViewById(R.id.btn_dzh))));
		click(detail, R.id.btn_dzh);
		waitFor(() -> org.robolectric.Shadows.shadowOf(detail).peekNextStartedActivity() != null);
		next(detail, FriendChatActivity.class);

		assertEquals(before1 - 30, score("10000001"));
		assertEquals(before2 + 30, score("10000002"));
	}
}
