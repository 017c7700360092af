/*
 * Robolectric tests of the identity steps that follow login for a member tied to no staff entry.
 * These steps are staff lists to pick from, document types and orgs chosen on WheelView2 wheels,
 * and the profile, mobile-code and password screens that finish registration. Rows are inserted
 * straight into LocalServer's members and employees tables, then login() is followed with
 * awaitNext to the screen the app chose. pickRow and pickOnWheel act as a finger would on list
 * icons and wheel popups. profileMobileAndPassword finishes two of the flows and proves that the
 * new password logs in.
 */
package velravo.vhs.healthrun.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import velravo.vhs.healthrun.AppTestRunner;
import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.activity.GuideActivity;
import velravo.vhs.healthrun.activity.StartTestSupport;
import velravo.vhs.healthrun.fragment.TabHomeActivity;
import velravo.vhs.healthrun.wheel.WheelView;
import velravo.vhs.healthrun.wheel.WheelView2;

/** The identity screens LoginActivity's error codes open: staff picked by mobile or by document, or an org picked on the wheels. */
@RunWith(AppTestRunner.class)
public class StartIdentityTest extends StartTestSupport {

	/** A member of this mobile tied to no staff entry and no org, as an old account is. */
	private static String untiedMember() throws Exception {
		// newMobile gives a fresh number that serves as both member id and mobile.
		String mobile = newMobile();
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("memberId", mobile);
		row.put("mobile", mobile);
		// The stored hash is the lowercase 32-digit hex MD5 of PASSWORD's UTF-8 bytes; %032x
		// restores the leading zeros that BigInteger drops.
		row.put("passwordMd5", String.format("%032x", new BigInteger(1,
				MessageDigest.getInstance("MD5").digest(PASSWORD.getBytes(StandardCharsets.UTF_8)))));
		row.put("userType", "1");
		row.put("isForeign", "0");
		// The row goes in with no staff entry and no org, so login has nothing to tie it to.
		LocalServer.store().insert("members", row);
		return mobile;
	}

	/** Picks the entry of a list row's check icon (row 0 is the "not me" header). */
	private static void pickRow(ListView list, int row) {
		ListAdapter rows = list.getAdapter();
		// performClick returns true only when the icon has a click listener, so a row without one
		// fails here.
		assertTrue(rows.getView(row, null, list).findViewById(R.id.btnImg).performClick());
	}

	/** Turns the open popup's wheel to an item, as a finger would (scrolled there, then lifted), and confirms it. */
	private static void pickOnWheel(int wheelId, int item) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		WheelView2 wheel = (WheelView2) popup.getContentView().findViewById(wheelId);
		// Idling first lets the new popup lay out its wheel before it is scrolled.
		ShadowLooper.idleMainLooper();
		// The wheel is scrolled 40 dp per item; at density 1.0, item 5 is 200 px down.
		wheel.scrollTo(0, item * (int) (40 * wheel.getResources().getDisplayMetrics().density));
		long now = SystemClock.uptimeMillis();
		// The lifted finger ends the gesture, and the one-second idle lets the wheel settle on
		// that item before OK is pressed.
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(popup.getContentView().findViewById(R.id.okBtn).performClick());
		// The last idle lets the confirmed pick reach the screen's text before the caller reads
		// it.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void staffFoundByMobilePickThemselves() throws Exception {
		String mobile = untiedMember();
		Map<String, Object> staff = new LinkedHashMap<>();
		staff.put("userId", "E" + mobile);
		staff.put("name", "赵敏");
		staff.put("mobile", mobile);
		// The entry shares the member's mobile, which is how the verify list finds it.
		staff.put("orgId", "102010201");
		LocalServer.store().insert("employees", staff);

		Intent verify = awaitNext(login(mobile, PASSWORD), PersonalInfoVerify1Activity.class);
		PersonalInfoVerify1Activity page = start(PersonalInfoVerify1Activity.class, verify);
		ListView list = (ListView) page.findViewById(R.id.listView);
		// Two rows: the header and this one staff entry.
		waitFor(() -> list.getAdapter().getCount() == 2);
		clickText(page, "下一步");
		// Going on with no row picked is refused with a toast.
		assertEquals("请选择用户", toastAfterRequest());
		pickRow(list, 1);
		clickText(page, "下一步");
		Intent profile = awaitNext(page, PersonalInfoFirst1Activity.class);
		assertEquals("E" + mobile, prefs("user_info").getString("euifUserId", ""));
		// The stored company_id equals the first three digits of the entry's orgId, and rank2
		// holds the second-level org name.
		assertEquals("102", prefs("user_info").getString("company_id", ""));
		assertEquals("北京分行", prefs("user_info").getString("rank2", ""));
		// her own mobile proved: the member of that mobile registered
		profileMobileAndPassword(profile, mobile);
	}

	@Test
	public void othersIdentifyByTheDocumentTypeOnTheWheel() throws Exception {
		String mobile = untiedMember();
		Identification1Activity identify = start(Identification1Activity.class, awaitNext(login(mobile, PASSWORD), Identification1Activity.class));
		click(identify, R.id.identifyTypeText);
		// Wheel item 5 is the passport entry, which is passed on as identifyType "20".
		pickOnWheel(R.id.identifyTypeWV, 5);
		assertEquals("护照", ((TextView) identify.findViewById(R.id.identifyTypeText)).getText().toString());
		type(identify, R.id.identifyNumText, "E12345678");
		clickText(identify, "下一步");
		Intent verify = awaitNext(identify, PersonalInfoVerify1Activity.class);
		assertEquals("20", verify.getStringExtra("identifyType"));

		PersonalInfoVerify1Activity page = start(PersonalInfoVerify1Activity.class, verify);
		ListView list = (ListView) page.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		// Row 1 must show the name listed for that document.
		assertEquals("陈静", ((TextView) row.findViewById(R.id.nameText)).getText().toString());
		// none is me: back to identify
		clickText(page, "都不是我");
		clickText(page, "下一步");
		awaitNext(page, Identification1Activity.class);
	}

	@Test
	public void aCancelledPickKeepsTheDocumentTypeShown() {
		Identification1Activity identify = start(Identification1Activity.class);
		click(identify, R.id.identifyTypeText);
		pickOnWheel(R.id.identifyTypeWV, 5);
		click(identify, R.id.identifyTypeText);
		// Cancelling the second popup must keep the type chosen earlier.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cancelBtn).performClick());
		assertEquals("护照", ((TextView) identify.findViewById(R.id.identifyTypeText)).getText().toString());
		type(identify, R.id.identifyNumText, "E12345678");
		clickText(identify, "下一步");
		// The type picked before the cancel still travels as "20".
		assertEquals("20", awaitNext(identify, PersonalInfoVerify1Activity.class).getStringExtra("identifyType"));
	}

	@Test
	public void withoutADocumentTheOrgIsPickedOnTheWheels() throws Exception {
		String mobile = untiedMember();
		Identification1Activity identify = start(Identification1Activity.class, awaitNext(login(mobile, PASSWORD), Identification1Activity.class));
		clickText(identify, "下一步");
		OrganShipActivity organ = start(OrganShipActivity.class, awaitNext(identify, OrganShipActivity.class));
		// The first level's row appears only once the org list has loaded, so it is polled.
		waitFor(() -> organ.findViewById(R.id.layout1).getVisibility() == View.VISIBLE);
		click(organ, R.id.layout1);
		pickOnWheel(R.id.organWV, 0);
		assertEquals("示例公司", ((TextView) organ.findViewById(R.id.organLevel1Text)).getText().toString());
		waitFor(() -> organ.findViewById(R.id.layout2).getVisibility() == View.VISIBLE);
		click(organ, R.id.layout2);
		pickOnWheel(R.id.organWV, 1);
		assertEquals("上海分行", ((TextView) organ.findViewById(R.id.organLevel2Text)).getText().toString());
		clickText(organ, "下一步");
		awaitNext(organ, PersonalInfoFirst1Activity.class);
		// Picking item 1 on the second level stores its name as rank2 with the same company_id.
		assertEquals("102", prefs("user_info").getString("company_id", ""));
		assertEquals("上海分行", prefs("user_info").getString("rank2", ""));
	}

	@Test
	public void aProfileWithHeightAndWeightButNoBirthGoesHomeAfterTheOrg() throws Exception {
		String mobile = untiedMember();
		Map<String, Object> member = LocalServer.store().find("members", "mobile", mobile);
		// The member has a height and weight but no birth date; after the org the flow then goes
		// straight home, not to the profile form.
		member.put("height", "168");
		member.put("weight", "55");
		Identification1Activity identify = start(Identification1Activity.class, awaitNext(login(mobile, PASSWORD), Identification1Activity.class));
		clickText(identify, "下一步");
		OrganShipActivity organ = start(OrganShipActivity.class, awaitNext(identify, OrganShipActivity.class));
		waitFor(() -> organ.findViewById(R.id.layout1).getVisibility() == View.VISIBLE);
		click(organ, R.id.layout1);
		pickOnWheel(R.id.organWV, 0);
		clickText(organ, "下一步");
		awaitNext(organ, TabHomeActivity.class);
		assertEquals("168", prefs("user_info").getString("height", ""));
	}

	@Test
	public void newStaffRegisterThroughTheirDocumentProfileMobileAndPassword() throws Exception {
		String mobile = newMobile();
		Map<String, Object> staff = new LinkedHashMap<>();
		staff.put("userId", "E" + mobile);
		staff.put("name", "孙丽");
		// The card type must match wheel item 0, which is picked below, for the document to be
		// found.
		staff.put("cardType", "15");
		staff.put("cardNo", "1101" + mobile + "000");
		staff.put("orgId", "1020201");
		LocalServer.store().insert("employees", staff);

		Identification2Activity identify = start(Identification2Activity.class, awaitNext(login(mobile, PASSWORD), Identification2Activity.class));
		// a number with no type chosen is refused
		type(identify, R.id.identifyNumText, "1101" + mobile + "000");
		clickText(identify, "下一步");
		assertEquals("请选择证件类型", ShadowToast.getTextOfLatestToast());
		// A refused step must start no screen.
		assertNull(shadowOf(identify).getNextStartedActivity());
		click(identify, R.id.identifyTypeText);
		pickOnWheel(R.id.identifyTypeWV, 0);
		clickText(identify, "下一步");
		PersonalInfoVerify2Activity verify = start(PersonalInfoVerify2Activity.class, awaitNext(identify, PersonalInfoVerify2Activity.class));
		ListView list = (ListView) verify.findViewById(R.id.listView);
		// Three rows: the header, the staff entry and the own-entry row.
		waitFor(() -> list.getAdapter().getCount() == 3);
		pickRow(list, 1);
		// no old account of the former system: the own-entry row unticked
		pickRow(list, 2);
		clickText(verify, "下一步");
		Intent profile = awaitNext(verify, PersonalInfoFirst1Activity.class);
		assertEquals("E" + mobile, prefs("user_info").getString("euifUserId", ""));
		profileMobileAndPassword(profile, mobile);
	}

	/** The first profile, the mobile proved by its code, a password: home, and the next login goes on. */
	private void profileMobileAndPassword(Intent form, String mobile) {
		PersonalInfoFirst1Activity profile = start(PersonalInfoFirst1Activity.class, form);
		type(profile, R.id.tv_nickname_personal_information, "孙丽丽");
		type(profile, R.id.tv_gender_personal_information, "女");
		type(profile, R.id.tv_height_personal_information, "165");
		type(profile, R.id.tv_weight_personal_information, "52");
		type(profile, R.id.tv_date_of_birth_personal_information, "1992-03-04");
		click(profile, R.id.layout_memebe_modify_personal_company5);
		View level = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) level.findViewById(R.id.gender_select_hierarchy)).setCurrentItem(2);
		click(level.findViewById(R.id.btn_submit_select_hierarchy));
		click(profile, R.id.btn_yes_personal_information);

		LoginMobileEditActivity edit = start(LoginMobileEditActivity.class, awaitNext(profile, LoginMobileEditActivity.class));
		assertEquals("C", prefs("user_info").getString("level", ""));
		type(edit, R.id.mobileText, mobile);
		click(edit, R.id.getVercodeBtn);
		// The code sent to the mobile is read back from LocalServer.
		waitFor(() -> LocalServer.store().sentCodes.containsKey(mobile));
		type(edit, R.id.vercodeText, LocalServer.store().sentCodes.get(mobile));
		clickText(edit, "下一步");

		LoginModifyPwd2Activity password = start(LoginModifyPwd2Activity.class, awaitNext(edit, LoginModifyPwd2Activity.class));
		type(password, R.id.pwdNewText, "Staff2025");
		type(password, R.id.pwdOkText, "Staff2025");
		clickText(password, "登录");
		awaitNext(password, TabHomeActivity.class);
		assertEquals("165", prefs("user_info").getString("height", ""));
		// The registration request must have gone over https.
		assertEquals("https", LocalServer.scheme("registerUser"));

		// the member logs in with the mobile and the password
		prefs("login_info").edit().clear().commit();
		// Landing on GuideActivity shows that the new mobile and password were accepted.
		awaitNext(login(mobile, "Staff2025"), GuideActivity.class);
	}

	@Test
	public void anOldAccountOfTheFormerSystemIsTakenOverUnlessItIsStaffs() {
		PersonalInfoVerify3Activity old = start(PersonalInfoVerify3Activity.class);
		type(old, R.id.oldAccountText, "10000001");
		clickText(old, "下一步");
		// An account of this form is refused with a toast, while the one below is accepted and
		// kept as oldMemberId.
		assertEquals("请输入有效账号", toastAfterRequest());
		type(old, R.id.oldAccountText, "A0012345");
		clickText(old, "下一步");
		awaitNext(old, LoginMobileEditActivity.class);
		assertEquals("A0012345", prefs("user_info").getString("oldMemberId", ""));
	}

	@Test
	public void aDocumentNotInTheDirectoryClosesTheList() {
		PersonalInfoVerify1Activity page = start(PersonalInfoVerify1Activity.class, new Intent(RuntimeEnvironment.getApplication(),
				PersonalInfoVerify1Activity.class).putExtra("objectType", "1").putExtra("identifyType", "15").putExtra("identifyNum", "000"));
		// A document with no match gets a toast and closes the list screen.
		assertEquals("证件不在EUIF", toastAfterRequest());
		assertTrue(page.isFinishing());
	}
}
