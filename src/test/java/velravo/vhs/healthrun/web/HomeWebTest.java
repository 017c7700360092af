/*
 * Tests web-backed and form screens reached from the home screen: group buying with its category
 * and search filters, the shared HTTP client after a 404, task selection results, the settings
 * entries, venue booking, the invitation page's JavaScript bridge and SMS sharing, the web
 * container answering page calls for a location fix and a phone call, and the first save of the
 * body-info form. Most tests launch a screen with start, act on it through views or shadows, then
 * check the started intent, the result, or the address a WebView last loaded. The body-info test
 * chains the phone and email screens back into the form with returnFrom.
 */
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

	/**
	 * Returns the WebView's last loaded address once it has one, so it must be called after the
	 * action that loads the page.
	 */
	private static String loaded(Activity page, int id) {
		WebView web = page.findViewById(id);
		waitAdvancing(() -> shadowOf(web).getLastLoadedUrl() != null);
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
		// Three goods plus the header and footer, and three category labels, mark the first load
		// as complete.
		waitAdvancing(() -> list.getAdapter().getCount() == 3 + 2 && categories.getAdapter().getCount() == 3);
		// Choosing the third category narrows the list to a single product at position 1.
		categories.performItemClick(categories.getAdapter().getView(2, null, categories), 2, 2);
		waitAdvancing(() -> list.getAdapter().getCount() == 1 + 2);
		assertEquals("燕麦片", goods(list, 1));

		click(shop, R.id.searchBtn);
		EditText search = shop.findViewById(R.id.etSearch);
		search.setText("腕带");
		// The search runs on the keyboard's search action, not on a button, so the editor action
		// is sent directly after the text is set.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitAdvancing(() -> list.getAdapter().getCount() == 1 + 2 && goods(list, 1).equals("运动腕带"));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// The product opens through ACTION_VIEW with the shop's buy address rather than an in-app
		// screen.
		Intent buy = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals(Uri.parse("http://groupbuy.example/buy/2"), buy.getData());
	}

	@Test
	public void aPageTheServerLacksLeavesTheNextRequestsWorking() {
		// a 404 answer, then the next request on the shared client
		assertEquals(null, velravo.vhs.healthrun.util.HttpUtil.get(5000, 5000, "http://groupbuy.example/none"));
		assertTrue(velravo.vhs.healthrun.util.HttpUtil.post(5000, 5000,
				"http://groupbuy.example/index.php?m=TwoInterface&a=getGroupBuyCategory", new java.util.ArrayList<>()) != null);
	}

	@Test
	public void taskSelectReturnsTheKindAndTheTasks() {
		TaskSelectActivity select = start(TaskSelectActivity.class, new Intent());
		check(select, R.id.taskCyclingRB);
		click(select, R.id.taskSelectAllTaskBtn);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		// With the cycling option checked, the returned intent must carry actionType 3 and
		// taskType 2.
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
		ProductIntroduceActivity intro = start(ProductIntroduceActivity.class, next(settings, ProductIntroduceActivity.class));
		// The introduction screen is expected to hold five children in its scroll group.
		assertEquals(5, ((android.view.ViewGroup) intro.findViewById(R.id.scrollViewGroup_product_introduce)).getChildCount());
		click(intro, R.id.ib_back_product_introduce);
		assertTrue(intro.isFinishing());
		click(settings, R.id.layout_operating_auth_setting);
		Intent permissions = shadowOf(settings).getNextStartedActivity();
		// The permissions entry opens the system details page for this package.
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, permissions.getAction());
		assertEquals("package:" + settings.getPackageName(), permissions.getDataString());
		click(settings, R.id.layout_version_setting);
		// The version check shows a dialog holding the update notes.
		dialog("新增计步排行；修复已知问题");
	}

	@Test
	public void venueBookingOpensAtTheFixItWasGiven() {
		home();
		HealthBaidongActivity venues = start(HealthBaidongActivity.class, new Intent().putExtra("wei", 31.22).putExtra("jin", 121.48));
		// The wei and jin extras are appended to VENUE_URL as jing then wei, in that order.
		assertEquals(HealthBaidongActivity.VENUE_URL + "&jing=121.48&wei=31.22", loaded(venues, R.id.wv_child));
	}

	@Test
	public void anInvitationPageSharesBySmsAndTellsTheClient() throws Exception {
		home();
		String url = "http://portal.example/jaction/invitation/index?memberId=x&device=Android";
		InviteWebActivity invite = start(InviteWebActivity.class, new Intent().putExtra("title", "要客邀约").putExtra("webUrl", url));
		WebView web = invite.findViewById(R.id.webViewMain);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The object registered under the bridge name is the activity itself, which reports the
		// client name and that it runs on Android.
		InviteWebActivity bridge = (InviteWebActivity) shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge");
		assertEquals("healthrun", bridge.getClient());
		assertTrue(bridge.isAndroid());

		// The share link is built as healthrunjs:shareSMS: followed by a query with a URL-encoded
		// title and content. The client must claim it by returning true, and the content arrives
		// decoded as sms_body on an ACTION_SENDTO intent.
		String link = "healthrunjs:shareSMS:title=" + java.net.URLEncoder.encode("邀请", "utf-8")
				+ "&content=" + java.net.URLEncoder.encode("一起来跑步 http://a.example/x", "utf-8");
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("一起来跑步 http://a.example/x", sms.getStringExtra("sms_body"));
	}

	@Test
	public void theWebContainerAnswersThePagesAskingForTheFixAndACall() {
		home();
		WebMainTwoActivity page = start(WebMainTwoActivity.class, new Intent().putExtra("pageTitle", "健康小屋")
				.putExtra("urlStr", "http://station.example/baseWeb/html5/index.html?memberId=10000001").putExtra("returnType", 11));
		com.github.lzyzsd.jsbridge.BridgeWebView web = page.findViewById(R.id.webViewMain);
		assertEquals("健康小屋", text(page.findViewById(R.id.tv_title)));
		// no fix kept yet: the page's answer waits for one
		web.dispatch("getLonAndLat", "{\"duration\":\"60\"}", "cb1");
		android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		// The simulated fix releases the first request's answer, which must carry both coordinates
		// and name callback cb1.
		shadowOf((android.location.LocationManager) page.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
		waitAdvancing(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("cb1"));
		String reply = shadowOf(web).getLastEvaluatedJavascript();
		assertTrue(reply, reply.contains("31.23") && reply.contains("121.47"));
		// within the duration the kept fix answers at once
		web.dispatch("getLonAndLat", "{\"duration\":\"60\"}", "cb2");
		waitAdvancing(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("cb2"));
		assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("121.47"));

		web.dispatch("callPhone", "{\"phoneNumber\":\"4001234567\"}", "cb3");
		// Confirming the dialog that ends with the requested number starts ACTION_CALL with that
		// number as a tel: address.
		click(dialog("\u60a8\u662f\u5426\u8981\u62e8\u6253\u7535\u8bdd\uff1a4001234567").getButton(android.app.AlertDialog.BUTTON_POSITIVE));
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:4001234567"), call.getData());
	}

	@Test
	public void aBirthdayOnTheTwentyNinthOfFebruaryIsKept() {
		home();
		InputUserInfoActivity form = start(InputUserInfoActivity.class, new Intent());
		// The typed date seeds the picker, and submitting must keep 2000-2-29, which exists
		// because 2000 is a leap year.
		type(form, R.id.tv_date_of_birth_modify_personal_information, "2000-2-29");
		pick(form, R.id.layout_date_of_birth_modify_personal_information, R.id.btn_submit_select_birthday);
		assertEquals("2000-2-29", text(form, R.id.tv_date_of_birth_modify_personal_information));
	}

	/** Opens the row's picker and takes what it shows. */
	private static void pick(Activity form, int row, int submit) {
		click(form, row);
		// The picker is taken as the latest popup window the application has shown.
		android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(popup.getContentView().findViewById(submit));
	}

	private void returnFrom(Activity form, Activity screen) {
		// Hands the screen's result code and intent back to the form as the answer to its
		// started-for-result intent. The callers only peek at that intent when launching, so it is
		// still there to consume here.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
				shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void theFirstBodyInfoIsCheckedAndSavedWithAFreeEmail() {
		// The member record is read again after the save, so the email and phone written by the
		// server can be checked on it.
		java.util.Map<String, Object> member = keep("10000001");
		home();
		InputUserInfoActivity form = start(InputUserInfoActivity.class, new Intent());
		// Saving with nothing chosen must stop at the height-empty message, before any request is
		// sent.
		click(form, R.id.btn_save_modify_personal_information);
		assertEquals(velravo.vhs.healthrun.app.AppConfig.heightEmptyMsg, bar(form));
		pick(form, R.id.layout_gender_modify_personal_information, R.id.btn_submit_select_gender);
		pick(form, R.id.layout_height_modify_personal_information, R.id.btn_submit_select_height);
		pick(form, R.id.layout_weight_modify_personal_information, R.id.btn_submit_select_weight);
		pick(form, R.id.layout_date_of_birth_modify_personal_information, R.id.btn_submit_select_birthday);

		click(form, R.id.layout_phone_number_modify_personal_information);
		velravo.vhs.healthrun.me.ModifyPhoneNumberActivity phone = start(velravo.vhs.healthrun.me.ModifyPhoneNumberActivity.class,
				shadowOf(form).peekNextStartedActivityForResult().intent);
		// Worked range: 10000000 plus a remainder below 90000000 gives eight digits, so the number
		// is 137 followed by eight digits, 11 in all.
		String number = "137" + (10000000 + System.nanoTime() % 90000000);
		((android.widget.TextView) phone.findViewById(R.id.et_phonenumber_modify_phonenumber)).setText(number);
		phone.getVerCode(null);
		// The local server records each code it sends; the test types that code back and then
		// submits the new number.
		waitAdvancing(() -> localserver.LocalServer.store().sentCodes.containsKey(number));
		((android.widget.TextView) phone.findViewById(R.id.et_phonenumber_modify_vercode)).setText(localserver.LocalServer.store().sentCodes.get(number));
		phone.updatePhone(null);
		waitAdvancing(phone::isFinishing);
		returnFrom(form, phone);

		// The first address belongs to another member and must be refused; the second is made
		// unique with nanoTime and must be saved.
		for (String email : new String[] {"anna@example.com", "zw" + System.nanoTime() + "@example.com"}) {
			click(form, R.id.layout_emailaddress_modify_personal_information);
			velravo.vhs.healthrun.me.ModifyEmailAddressActivity mail = start(velravo.vhs.healthrun.me.ModifyEmailAddressActivity.class,
					shadowOf(form).peekNextStartedActivityForResult().intent);
			((android.widget.TextView) mail.findViewById(R.id.et_emailaddress_modify_emailaddress)).setText(email);
			// The back button returns the typed address to the form as the screen's result.
			click(mail, R.id.btn_back_modify_emailaddress);
			returnFrom(form, mail);
			click(form, R.id.btn_save_modify_personal_information);
			if (email.startsWith("anna")) {
				// another member's address
				waitAdvancing(() -> velravo.vhs.healthrun.app.AppConfig.emailTakenMsg.equals(bar(form)));
			} else {
				waitAdvancing(form::isFinishing);
				assertEquals(email, member.get("email"));
				assertEquals(number, member.get("mobile"));
				assertEquals(email, form.getSharedPreferences("user_info", 0).getString("email", ""));
				// A successful first save also sets hasInitHW in the userScoreInfo preferences and
				// stores the email in user_info.
				assertTrue(form.getSharedPreferences("userScoreInfo", 0).getBoolean("hasInitHW", false));
			}
		}
	}
}
