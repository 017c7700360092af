package velravo.vhs.healthrun.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import agree.agree.vhs.healthrun.activity.TestHomeActivity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.taltator.vhealth.company.coodoo.CoolActionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import velravo.vhs.healthrun.AppTestRunner;
import velravo.vhs.healthrun.HomeTestBase;
import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.activity.HealthRunActivity;
import velravo.vhs.healthrun.score.DesCipher;
import velravo.vhs.healthrun.score.ScoreMainActivity;
import velravo.vhs.healthrun.web.InviteWebActivity;
import velravo.vhs.healthrun.web.WebMainTwoActivity;

@RunWith(AppTestRunner.class)
public class HomeMenuTest extends HomeTestBase {

	/** The tile of the code, turning the pager's pages until it shows. */
	private static View tile(TabHomeActivity home, int code) {
		ViewPager pager = home.findViewById(R.id.viewpaper);
		waitFor(() -> pager.getAdapter() != null);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page, false);
			ShadowLooper.idleMainLooper();
			View tile = pager.findViewWithTag(code);
			if (tile != null) {
				return tile;
			}
		}
		throw new AssertionError("no tile " + code);
	}

	private static Intent open(TabHomeActivity home, int code, Class<?> type) {
		click(tile(home, code));
		return next(home, type);
	}

	private String loadedUrl(Class<? extends android.app.Activity> type, Intent intent, int webViewId) {
		WebView web = start(type, intent).findViewById(webViewId);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void tilesStartTheirScreens() throws Exception {
		TabHomeActivity home = home();
		open(home, 101, HealthRunActivity.class);
		open(home, 103, ScoreMainActivity.class);
		open(home, 110, CoolActionActivity.class);
		Intent test = open(home, 105, TestHomeActivity.class);
		assertEquals("张伟", test.getStringExtra("userName"));
		assertEquals("10000001", test.getStringExtra("userId"));
		assertEquals("0", test.getStringExtra("isForeign"));

		String des = new DesCipher().encrypt("10000001");
		Intent star = open(home, 102, WebMainTwoActivity.class);
		assertEquals(11, star.getIntExtra("returnType", 0));
		assertEquals("http://run.example/index.php?m=RedirectInterface&a=StarAvenue&device=Android&member_id=10000001&locale="
				+ velravo.vhs.healthrun.app.AppConfig.getLocaleCode(home), loadedUrl(WebMainTwoActivity.class, star, R.id.webViewMain));
		Intent invite = open(home, 119, InviteWebActivity.class);
		assertEquals("http://portal.example/jaction/invitation/index?memberId=" + des + "&device=Android",
				loadedUrl(InviteWebActivity.class, invite, R.id.webViewMain));
		Intent meeting = open(home, 118, WebMainTwoActivity.class);
		assertEquals("http://portal.example/meetFront/meetVerify?memberId=" + des + "&companyId=102&handleId=&sessionId=&meetId=",
				loadedUrl(WebMainTwoActivity.class, meeting, R.id.webViewMain));
	}
}
