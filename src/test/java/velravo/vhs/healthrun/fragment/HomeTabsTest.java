/*
 * Tests TabHomeActivity's bottom tabs, plus overlay, member check at start, discover tab and news
 * tab. Each test opens the home through HomeTestBase and acts by clicking view ids; started
 * screens are read with next, messages with dialog and bar, and server data comes from
 * LocalServer's store. Rows a test adds to the store are removed in finally.
 */
package velravo.vhs.healthrun.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import localserver.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;

import velravo.vhs.healthrun.AppTestRunner;
import velravo.vhs.healthrun.HomeTestBase;
import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.activity.HealthFriendActivity;
import velravo.vhs.healthrun.activity.HealthRunActivity;
import velravo.vhs.healthrun.club.activity.ClubListActivity;
import velravo.vhs.healthrun.pultorefreshlist.view.XListView;
import velravo.vhs.healthrun.widget.HorizontalListView;
import velravo.vhs.healthrun.activity.LoginActivity;
import velravo.vhs.healthrun.score.DesCipher;
import velravo.vhs.healthrun.web.WebMainTwoActivity;

@RunWith(AppTestRunner.class)
public class HomeTabsTest extends HomeTestBase {

	@Test
	public void theFourTabsSwitch() {
		TabHomeActivity home = home();
		assertTrue(home.fragments.get(0).isVisible());
		int[] icons = {R.id.iv_discover, R.id.iv_news, R.id.iv_me, R.id.iv_main};
		// shown[i] is the fragment index icons[i] must bring up: discover 1, news 2, me 3, main 0.
		int[] shown = {1, 2, 3, 0};
		for (int i = 0; i < icons.length; i++) {
			click(home, icons[i]);
			for (int f = 0; f < 4; f++) {
				Fragment fragment = home.fragments.get(f);
				// For each tab, exactly the chosen fragment is added and not hidden; the others
				// are either not added or hidden.
				assertEquals("tab " + f, f == shown[i], fragment.isAdded() && !fragment.isHidden());
			}
		}
	}

	@Test
	public void thePlusOverlayOpensRankingEventsAndTheCompanyWalk() throws Exception {
		TabHomeActivity home = home();
		View overlay = home.findViewById(R.id.rl_pre_activity);
		click(home, R.id.iv_plus);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		click(home, R.id.btn_close_plus);
		// The overlay hides after an animation, so the looper runs one second ahead before
		// checking.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, overlay.getVisibility());

		click(home, R.id.iv_plus);
		click(home, R.id.iv_plus_ranking);
		assertEquals("ranking", next(home, HealthRunActivity.class).getStringExtra("tag"));
		click(home, R.id.iv_plus_active);
		assertEquals("campaign", next(home, HealthRunActivity.class).getStringExtra("tag"));
		click(home, R.id.memberWorkIV);
		Intent walk = next(home, WebMainTwoActivity.class);
		assertEquals(12, walk.getIntExtra("returnType", 0));
		// The walk URL carries the encrypted member id and ends with the company id 102.
		assertTrue(walk.getStringExtra("urlStr").startsWith("http://service.example/index.php?m=RedirectInterface&a=CorpWalkEvent&memberId="
				+ new DesCipher().encrypt("10000001") + "&device=Android&locale="));
		assertTrue(walk.getStringExtra("urlStr").endsWith("&companyId=102"));
	}

	@Test
	public void aMemberNoLongerEnabledIsSentBackToLogin() {
		// The login intent is taken first; changing passwordMd5 afterwards makes the member check
		// at home start fail.
		Intent intent = loginNext(MOBILE, PASSWORD);
		// the password changed elsewhere since this phone logged in
		keep("10000001").put("passwordMd5", "0");
		TabHomeActivity home = start(TabHomeActivity.class, intent);
		AlertDialog refused = dialog("登陆校验失败，请重新登陆");
		click(refused.getButton(AlertDialog.BUTTON_POSITIVE));
		next(home, LoginActivity.class);
		assertTrue(home.isFinishing());
		// The default "x" tells a cleared password, "", from a missing one; the member id is
		// cleared too.
		assertEquals("", home.getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("login_password", "x"));
		assertEquals("", home.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("member_id", ""));
		// LocalServer records which scheme each call used; this check must go over https.
		assertEquals("https", LocalServer.scheme("checkMemberIdIsEnable"));
	}

	@Test
	public void discoverOpensFriendsAndClubs() {
		TabHomeActivity home = home();
		click(home, R.id.iv_discover);
		click(home, R.id.dateFrendsRunRL);
		next(home, HealthFriendActivity.class);
		// Opening friends stores a nonzero last_message_time.
		assertTrue(home.getSharedPreferences("message_notification", Context.MODE_PRIVATE).getLong("last_message_time", 0) > 0);
		click(home, R.id.groupRL);
		next(home, ClubListActivity.class);
	}

	private static String paperTitle(XListView list, int position) {
		return text(list.getAdapter().getView(position, null, list).findViewById(R.id.tv_healpaper_title));
	}

	@Test
	public void papersPageByCategoryAndOpenTheirDetail() {
		TabHomeActivity home = home();
		click(home, R.id.iv_news);
		HorizontalListView categories = home.findViewById(R.id.lv_hotLabel);
		XListView papers = home.findViewById(R.id.xListView);
		// The count includes the header row at 0 and the footer at the end, so 10 papers give 12
		// and position 1 is the first paper.
		waitAdvancing(() -> papers.getAdapter().getCount() == 10 + 2);
		assertEquals(4, categories.getAdapter().getCount());
		assertEquals("健康文章 1", paperTitle(papers, 1));

		// the footer loads page 2 of 2: all 14, and no page more
		ListAdapter rows = papers.getAdapter();
		// Clicking the footer loads page 2: 14 papers, 16 rows.
		click(rows.getView(rows.getCount() - 1, null, papers));
		waitAdvancing(() -> papers.getAdapter().getCount() == 14 + 2);

		// Category 2 holds five papers; tapping a paper opens its detail page with paper_id 201.
		categories.performItemClick(categories.getAdapter().getView(2, null, categories), 2, 2);
		waitAdvancing(() -> papers.getAdapter().getCount() == 5 + 2);
		assertEquals("健康文章 2", paperTitle(papers, 1));
		papers.performItemClick(papers.getAdapter().getView(1, null, papers), 1, 1);
		Intent detail = next(home, WebMainTwoActivity.class);
		assertEquals("健康文章 2", detail.getStringExtra("pageTitle"));
		assertEquals("http://news.example/index.php?m=Interface&a=getPaperDetail&paper_id=201&member_id=10000001", detail.getStringExtra("urlStr"));
		assertEquals(12, detail.getIntExtra("returnType", 0));
	}

	@Test
	public void thePlusSyncReportsItsEnd() {
		TabHomeActivity home = home();
		click(home, R.id.iv_plus);
		click(home, R.id.iv_plus_synchronous);
		// The sync ends with syncOkMsg in the bar and the loading layout hidden.
		waitAdvancing(() -> bar(home) != null);
		assertEquals(velravo.vhs.healthrun.app.AppConfig.syncOkMsg, bar(home));
		assertEquals(View.GONE, home.findViewById(R.id.rl_loading).getVisibility());
	}

	@Test
	public void anEmptyCategoryOffersARetryThatLoadsWhatCameSince() {
		// A fifth category with no papers; its index is 4 once the four seeded ones load.
		java.util.Map<String, Object> category = new java.util.LinkedHashMap<>();
		category.put("category_cd", "01");
		category.put("sub_cd", "0199");
		category.put("sub_name", "新栏目");
		localserver.LocalServer.store().insert("paper_categories", category);
		java.util.Map<String, Object> paper = new java.util.LinkedHashMap<>();
		try {
			TabHomeActivity home = home();
			click(home, R.id.iv_news);
			HorizontalListView categories = home.findViewById(R.id.lv_hotLabel);
			XListView papers = home.findViewById(R.id.xListView);
			waitAdvancing(() -> categories.getAdapter().getCount() == 5 && papers.getAdapter().getCount() > 2);
			categories.performItemClick(categories.getAdapter().getView(4, null, categories), 4, 4);
			View empty = home.findViewById(R.id.layout_campaign);
			waitAdvancing(() -> empty.getVisibility() == View.VISIBLE);
			// Only the header and footer rows remain, and the empty layout is shown.
			assertEquals(2, papers.getAdapter().getCount());

			paper.put("category_cd", "01");
			paper.put("sub_cd", "0199");
			paper.put("paper_id", "299");
			paper.put("title", "新栏目第一篇");
			localserver.LocalServer.store().insert("papers", paper);
			// Clicking the empty layout reloads the category and now finds the one paper added
			// since.
			click(empty);
			waitAdvancing(() -> papers.getAdapter().getCount() == 1 + 2);
			assertEquals("新栏目第一篇", paperTitle(papers, 1));
		} finally {
			// Removes both rows so later tests see the seeded tables.
			localserver.LocalServer.store().table("paper_categories").remove(category);
			localserver.LocalServer.store().table("papers").remove(paper);
		}
	}
}
