package velravo.vhs.healthrun.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;

import velravo.vhs.healthrun.AppTestRunner;
import velravo.vhs.healthrun.HomeTestBase;
import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.fragment.TabHomeActivity;
import velravo.vhs.healthrun.me.ProductIntroduceActivity;
import velravo.vhs.healthrun.me.SettingActivity;
import velravo.vhs.healthrun.pultorefreshlist.view.XListView;
import velravo.vhs.healthrun.widget.HorizontalListView;

@RunWith(AppTestRunner.class)
public class HomeWebTest extends HomeTestBase {

	private static String loaded(Activity page, int id) {
		WebView web = page.findViewById(id);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		return shadowOf(web).getLastLoadedUrl();
	}

	private static String goods(XListView list, int position) {
		return text(list.getAdapter().getView(position, null, list).findViewById(R.id.goodNameTV));
	}

	@Test
	public void groupBuyingListsByCategoryAndSearchAndOpensTheShop() {
		home();
		GroupBuyingActivity shop = start(GroupBuyingActivity.class, new Intent());
		HorizontalListView categories = shop.findViewById(R.id.lv_hotLabel);
		XListView list = shop.findViewById(R.id.xListView);
		waitFor(() -> list.getAdapter().getCount() == 3 + 2 && categories.getAdapter().getCount() == 3);
		categories.performItemClick(categories.getAdapter().getView(2, null, categories), 2, 2);
		waitFor(() -> list.getAdapter().getCount() == 1 + 2);
		assertEquals("燕麦片", goods(list, 1));

		click(shop, R.id.searchBtn);
		EditText search = shop.findViewById(R.id.etSearch);
		search.setText("腕带");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> list.getAdapter().getCount() == 1 + 2 && goods(list, 1).equals("运动腕带"));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent buy = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals(Uri.parse("http://groupbuy.example/buy/2"), buy.getData());
	}

	@Test
	public void taskSelectReturnsTheKindAndTheTasks() {
		TaskSelectActivity select = start(TaskSelectActivity.class, new Intent());
		check(select, R.id.taskCyclingRB);
		click(select, R.id.taskSelectAllTaskBtn);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals(3, shadowOf(select).getResultIntent().getIntExtra("actionType", 0));
		assertEquals(2, shadowOf(select).getResultIntent().getIntExtra("taskType", 0));
	}

	@Test
	public void settingsOpenAboutIntroductionAndTheVersionCheck() {
		TabHomeActivity home = home();
		click(home, R.id.iv_me);
		click(home, R.id.layout_setting_me);
		SettingActivity settings = start(SettingActivity.class, next(home, SettingActivity.class));
		click(settings, R.id.layout_about_vhs);
		assertEquals("http://dev.health-poster.example/vhsPoster/",
				loaded(start(WebMainTwoActivity.class, next(settings, WebMainTwoActivity.class)), R.id.webViewMain));
		click(settings, R.id.layout_product_introduce_setting);
		start(ProductIntroduceActivity.class, next(settings, ProductIntroduceActivity.class));
		click(settings, R.id.layout_version_setting);
		dialog("新增计步排行；修复已知问题");
	}

	@Test
	public void venueBookingOpensAtTheFixItWasGiven() {
		home();
		HealthBaidongActivity venues = start(HealthBaidongActivity.class, new Intent().putExtra("wei", 31.22).putExtra("jin", 121.48));
		assertEquals(HealthBaidongActivity.VENUE_URL + "&jing=121.48&wei=31.22", loaded(venues, R.id.wv_child));
	}

	@Test
	public void anInvitationPageSharesBySmsAndTellsTheClient() throws Exception {
		home();
		String url = "http://portal.example/jaction/invitation/index?memberId=x&device=Android";
		InviteWebActivity invite = start(InviteWebActivity.class, new Intent().putExtra("title", "要客邀约").putExtra("webUrl", url));
		WebView web = invite.findViewById(R.id.webViewMain);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		InviteWebActivity bridge = (InviteWebActivity) shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge");
		assertEquals("healthrun", bridge.getClient());
		assertTrue(bridge.isAndroid());

		String link = "healthrunjs:shareSMS:title=" + java.net.URLEncoder.encode("邀请", "utf-8")
				+ "&content=" + java.net.URLEncoder.encode("一起来跑步 http://a.example/x", "utf-8");
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("一起来跑步 http://a.example/x", sms.getStringExtra("sms_body"));
	}
}
