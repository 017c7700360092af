/*
 * Tests the home tab of TabHomeActivity, reached through HomeTestBase.home(): its tile grid,
 * banner, weather, update check and festival icons. Tiles are found by integer tag across the
 * pager's pages with tile(), clicked, and the started intent taken with next; loadedUrl then
 * starts the target from that intent to read the URL its WebView loaded. Server data comes from
 * LocalServer's store, and tests that change shared state put it back in finally blocks.
 */
package velravo.vhs.healthrun.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agree.agree.vhs.healthrun.activity.TestHomeActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ViewFlipper;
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
import velravo.vhs.healthrun.score.ScoreWebActivity;
import velravo.vhs.healthrun.update.AppUpdater;
import velravo.vhs.healthrun.app.AppConfig;
import org.robolectric.shadows.ShadowDialog;
import velravo.vhs.healthrun.web.InviteWebActivity;
import velravo.vhs.healthrun.web.WebMainTwoActivity;

@RunWith(AppTestRunner.class)
public class HomeMenuTest extends HomeTestBase {

	/** The tile of the code, turning the pager's pages until it shows. */
	private static View tile(TabHomeActivity home, int code) {
		// The pager gets its adapter asynchronously, so the search waits for it first.
		ViewPager pager = home.findViewById(R.id.viewpaper);
		waitAdvancing(() -> pager.getAdapter() != null);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			// Each page is made current without animation and the looper idled so its views exist
			// before the lookup; the code is boxed to Integer, so only tiles tagged with that
			// Integer match.
			pager.setCurrentItem(page, false);
			ShadowLooper.idleMainLooper();
			View tile = pager.findViewWithTag(code);
			if (tile != null) {
				return tile;
			}
		}
		// Every page was tried; the failure names the missing code.
		throw new AssertionError("no tile " + code);
	}

	private static Intent open(TabHomeActivity home, int code, Class<?> type) {
		click(tile(home, code));
		return next(home, type);
	}

	/**
	 * Starting the activity runs its creation, which loads the URL the shadow records as last
	 * loaded.
	 */
	private String loadedUrl(Class<? extends android.app.Activity> type, Intent intent, int webViewId) {
		WebView web = start(type, intent).findViewById(webViewId);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void tilesStartTheirScreens() throws Exception {
		TabHomeActivity home = home();
		// These three tiles are checked only for the screen they start.
		open(home, 101, HealthRunActivity.class);
		open(home, 103, ScoreMainActivity.class);
		open(home, 110, CoolActionActivity.class);
		Intent test = open(home, 105, TestHomeActivity.class);
		assertEquals("张伟", test.getStringExtra("userName"));
		assertEquals("10000001", test.getStringExtra("userId"));
		assertEquals("0", test.getStringExtra("isForeign"));

		// The invite and meeting URLs carry the member id encrypted by DesCipher, while the star
		// URL below carries it plain.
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

	@Test
	public void theBannerShowsTheCompanyPagesAndOpensTheirDetail() {
		TabHomeActivity home = home();
		ViewFlipper banner = home.findViewById(R.id.viewflipper_menu);
		// Three banner pages arrive from the server, and rg_menu_activity holds one indicator per
		// page.
		waitAdvancing(() -> banner.getChildCount() == 3);
		assertEquals(3, ((android.view.ViewGroup) home.findViewById(R.id.rg_menu_activity)).getChildCount());
		click(home, R.id.btn_banner_detail_menu);
		Intent paper = next(home, WebMainTwoActivity.class);
		assertEquals("春季健步走", paper.getStringExtra("pageTitle"));
		assertEquals("http://portal.example/index.php?m=Interface&a=getPaperDetail&paper_id=1&member_id=10000001", paper.getStringExtra("urlStr"));
		assertEquals(13, paper.getIntExtra("returnType", 0));
		// the third page's title is a link: the goods page opens with it
		banner.setDisplayedChild(2);
		click(home, R.id.btn_banner_detail_menu);
		Intent goods = next(home, ScoreWebActivity.class);
		assertEquals("http://portal.example/jaction/goods/index", goods.getStringExtra("webUrl"));
		assertEquals("详情", goods.getStringExtra("title"));
	}

	@Test
	public void aFixBringsTheWeatherOfItsCityAndAPollutionWarning() {
		TabHomeActivity home = home();
		// A GPS location at these coordinates, handed to the app's listeners by the shadow
		// location manager.
		Location beijing = new Location(LocationManager.GPS_PROVIDER);
		beijing.setLatitude(39.91);
		beijing.setLongitude(116.39);
		beijing.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(beijing);
		// The city label fills only after the weather request, hence the wait; PM2.5 168 comes
		// with the pollution warning dialog.
		waitAdvancing(() -> text(home.findViewById(R.id.tv_city)).equals("北京"));
		assertEquals("6°", text(home.findViewById(R.id.tv_temp)));
		assertEquals("PM2.5 168", text(home.findViewById(R.id.text_pm25_menu)));
		assertEquals(R.drawable.weather_31, shadowOf(((ImageView) home.findViewById(R.id.iv_weather)).getDrawable()).getCreatedFromResId());
		dialog("今天外面空气污染有点严重,为了您的健康,尽量减少在户外活动的时间呦!");
	}

	@Test
	public void aVersionAtTheForcedOneMustUpdateOrLeave() {
		// this build is 1.0; the server's latest is 2.1, forced up to 1.0
		TabHomeActivity home = home();
		AlertDialog update = dialog("新增计步排行；修复已知问题");
		click(update.getButton(AlertDialog.BUTTON_POSITIVE));
		// Accepting the update leads to a second dialog, whose positive button opens
		// AppUpdater.DOWNLOAD_URL with ACTION_VIEW.
		AlertDialog download = dialog(home.getString(R.string.update_message));
		click(download.getButton(AlertDialog.BUTTON_POSITIVE));
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(Uri.parse(AppUpdater.DOWNLOAD_URL), page.getData());

		// A fresh home repeats the check; declining the forced update leaves only the too-old
		// dialog, and confirming it finishes the home.
		home = home();
		click(dialog("新增计步排行；修复已知问题").getButton(AlertDialog.BUTTON_NEGATIVE));
		click(dialog("您的应用版本过低，请更新应用后使用").getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(home.isFinishing());
	}

	@Test
	public void theHotlineCallsAndTheOtherTilesKeepTheirRules() {
		TabHomeActivity home = home();
		// Tile 107 opens an action sheet; its content row starts ACTION_CALL to the hotline
		// number.
		click(tile(home, 107));
		android.app.Dialog sheet = ShadowDialog.getLatestDialog();
		click(sheet.findViewById(R.id.content_actionsheet));
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:4001234567"), call.getData());

		// the pedometer waits while a GPS sport runs
		AppConfig.setRunning(true);
		// The running flag is static in AppConfig, so finally resets it even when an assertion
		// fails.
		try {
			click(tile(home, 110));
			assertEquals(null, shadowOf(home).getNextStartedActivity());
			assertEquals("GPS正在运动中，酷动暂不可使用", bar(home));
		} finally {
			AppConfig.setRunning(false);
		}

		// web tiles need the network
		android.net.ConnectivityManager net = (android.net.ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network info means no connection; the web tile then starts nothing and shows
		// netErrorHint.
		shadowOf(net).setActiveNetworkInfo(null);
		click(tile(home, 102));
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		assertEquals(AppConfig.netErrorHint, bar(home));
	}

	@Test
	public void aFestivalWindowOfTheServerDressesTheTiles() {
		// The "dw" window row is copied so finally can restore it; begin yesterday and end in two
		// days put today inside it.
		java.util.Map<String, Object> window = localserver.LocalServer.store().find("icon_dates", "kind", "dw");
		java.util.Map<String, Object> kept = new java.util.LinkedHashMap<>(window);
		try {
			window.put("begin", java.time.LocalDate.now().minusDays(1).toString());
			window.put("end", java.time.LocalDate.now().plusDays(2).toString());
			TabHomeActivity first = home();
			// The window counts as kept once the prefs hold its begin date.
			waitAdvancing(() -> first.getSharedPreferences("icon_date_info", Context.MODE_PRIVATE).getString("dwBegin", "").equals(window.get("begin")));
			// Finding tile 101 lets the first home build its tile pages before the second one
			// starts.
			tile(first, 101);
			// once the window is kept, the home's tiles wear its icons
			TabHomeActivity again = home();
			// The second home reads the kept window and shows the festival drawable on tile 101.
			assertEquals(R.drawable.menu_healthrun_dw, shadowOf(((ImageView) tile(again, 101)).getDrawable()).getCreatedFromResId());
		} finally {
			window.putAll(kept);
		}
	}
}
