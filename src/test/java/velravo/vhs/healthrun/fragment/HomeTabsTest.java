package velravo.vhs.healthrun.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;

import velravo.vhs.healthrun.AppTestRunner;
import velravo.vhs.healthrun.HomeTestBase;
import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.activity.HealthRunActivity;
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
		int[] shown = {1, 2, 3, 0};
		for (int i = 0; i < icons.length; i++) {
			click(home, icons[i]);
			for (int f = 0; f < 4; f++) {
				Fragment fragment = home.fragments.get(f);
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
		assertTrue(walk.getStringExtra("urlStr").startsWith("http://service.example/index.php?m=RedirectInterface&a=CorpWalkEvent&memberId="
				+ new DesCipher().encrypt("10000001") + "&device=Android&locale="));
		assertTrue(walk.getStringExtra("urlStr").endsWith("&companyId=102"));
	}

	@Test
	public void aMemberNoLongerEnabledIsSentBackToLogin() {
		Intent intent = login("13800000001", "Run2024go");
		// the password changed elsewhere since this phone logged in
		keep("10000001").put("passwordMd5", "0");
		TabHomeActivity home = start(TabHomeActivity.class, intent);
		AlertDialog refused = dialog("登陆校验失败，请重新登陆");
		click(refused.getButton(AlertDialog.BUTTON_POSITIVE));
		next(home, LoginActivity.class);
		assertTrue(home.isFinishing());
		assertEquals("", home.getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("login_password", "x"));
		assertEquals("", home.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("member_id", ""));
	}
}
