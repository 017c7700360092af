/*
 * Drives the start screens end to end against LocalServer: each test starts an activity, types
 * into its fields, clicks, and then checks which activity it starts next, what toast or bar it
 * shows, and what ends up in the login_info and user_info preferences. The server's store keeps
 * the verification codes it sends, so tests read sentCodes to type the right code, or a code that
 * is sure to differ from it. register chains the invite flow for a fresh mobile, and later logins
 * clear login_info first. Otherwise the cached pair would make LoginActivity forward on its own,
 * as cachedCredentialsForwardToGuideThenHome shows.
 */
package velravo.vhs.healthrun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import velravo.vhs.healthrun.AppTestRunner;
import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.dao.SummaryDao;
import velravo.vhs.healthrun.fragment.TabHomeActivity;
import velravo.vhs.healthrun.invate.LegalNoticesActivity;
import velravo.vhs.healthrun.invate.RegistorFirstPage;
import velravo.vhs.healthrun.me.FindBackPwdActivity;
import velravo.vhs.healthrun.me.Identification1Activity;
import velravo.vhs.healthrun.me.Identification2Activity;
import velravo.vhs.healthrun.me.LoginModifyPwd1Activity;
import velravo.vhs.healthrun.me.PasswordGetBackActivity;
import velravo.vhs.healthrun.me.PersonalInfoFirst1Activity;
import velravo.vhs.healthrun.me.PersonalInfoVerify1Activity;
import velravo.vhs.healthrun.me.PersonalInfoVerify2Activity;
import velravo.vhs.healthrun.me.SportTargetActivity;
import velravo.vhs.healthrun.util.PreferenceStore;

/** The start area's jobs (launch, login, invite registration, password reset), as the app joins them, against the local server. */
@RunWith(AppTestRunner.class)
public class StartJobsTest extends StartTestSupport {

	// ---- launch ----

	@Test
	public void launchGoesThroughWelcomeToTheLoginForm() {
		// The package manager resolves the app's own launcher intent, so the start is made with
		// the intent a launcher would send rather than one built by hand.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		FirstPageActivity first = start(FirstPageActivity.class, launch);
		Intent welcome = awaitNext(first, WelcomeActivity.class);
		// FirstPageActivity has to finish once it has handed over to WelcomeActivity.
		assertTrue(first.isFinishing());
		WelcomeActivity w = start(WelcomeActivity.class, welcome);
		// Welcome moves on from a delayed step on the main looper; idling three seconds of virtual
		// time lets that step run before awaitNext looks for the login intent.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent login = awaitNext(w, LoginActivity.class);
		LoginActivity form = start(LoginActivity.class, login);
		// With empty preferences the login screen stays on its form and starts nothing.
		assertNull(shadowOf(form).getNextStartedActivity());
		// The form opens in mobile mode; foreignLoginByMemberId switches it to member-id mode
		// through loginType.
		assertEquals(form.getString(R.string.account_mobile), ((TextView) form.findViewById(R.id.accountLabel)).getText().toString());
	}

	@Test
	public void cachedCredentialsForwardToGuideThenHome() {
		// Both the saved credentials and the member data are seeded, so LoginActivity forwards
		// without any typing.
		prefs("login_info").edit().putString("login_name", MOBILE).putString("login_password", PASSWORD).commit();
		prefs("user_info").edit().putString("member_id", "10000001").putString("weight", "70").putString("height", "175").commit();
		LoginActivity first = start(LoginActivity.class);
		// While the agreement is unread, the forward goes to the guide; once
		// setAgreementRead(true) is stored, a second start goes straight to TabHomeActivity.
		awaitNext(first, GuideActivity.class);
		PreferenceStore.setAgreementRead(first, true);
		awaitNext(start(LoginActivity.class), TabHomeActivity.class);
	}

	// ---- login ----

	@Test
	public void loginWithTheRightPasswordSavesTheMemberAndOpensTheGuide() {
		LoginActivity login = login(MOBILE, PASSWORD);
		awaitNext(login, GuideActivity.class);
		// A successful login stores the typed pair in login_info and the server's member fields in
		// user_info.
		assertEquals(MOBILE, prefs("login_info").getString("login_name", ""));
		assertEquals(PASSWORD, prefs("login_info").getString("login_password", ""));
		assertEquals("10000001", prefs("user_info").getString("member_id", ""));
		assertEquals("175", prefs("user_info").getString("height", ""));
		assertEquals("102", prefs("user_info").getString("company_id", ""));
		// Login also writes exactly one summary row for member 10000001 into the local database.
		assertEquals(1, SummaryDao.getInstance(login).countSummary("10000001"));
	}

	@Test
	public void loginWithAWrongPasswordIsRefused() {
		LoginActivity login = login(MOBILE, "Wrong2024");
		// A refusal shows a toast, starts nothing and stores no member_id.
		assertEquals("账号或密码错误", toastAfterRequest());
		assertNull(shadowOf(login).getNextStartedActivity());
		// The login button is enabled again after the refusal, so the form can be sent once more.
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());
		assertEquals("", prefs("user_info").getString("member_id", ""));
	}

	/**
	 * The numbers in the comments below are the server's error codes. Each one opens its own
	 * screen; of these four cases, only code 4 is checked for the typed mobile in the identifyNum
	 * extra.
	 */
	@Test
	public void loginErrorCodesOpenTheirScreens() {
		// not a member, not in the staff directory: identify (5)
		awaitNext(login(newMobile(), PASSWORD), Identification2Activity.class);
		// not a member, but staff by this mobile: pick oneself (4)
		Intent verify2 = awaitNext(login("13800000003", PASSWORD), PersonalInfoVerify2Activity.class);
		// The typed mobile is passed on as the identifyNum extra.
		assertEquals("13800000003", verify2.getStringExtra("identifyNum"));
		// a member tied to nothing, staff by this mobile: verify (2)
		awaitNext(login("13800000002", PASSWORD), PersonalInfoVerify1Activity.class);
		// a member tied to nothing and not staff: identify (1)
		awaitNext(login("13900000009", PASSWORD), Identification1Activity.class);
	}

	@Test
	public void loginOfAMemberWhoLeftIsRefused() {
		// A member who has left gets a toast and stays on the form.
		LoginActivity login = login("13800000004", PASSWORD);
		assertEquals("用户已离职", toastAfterRequest());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void foreignLoginByMemberId() {
		LoginActivity login = start(LoginActivity.class);
		// Tapping loginType relabels the account field, which then takes a member id instead of a
		// mobile.
		click(login, R.id.loginType);
		assertEquals(login.getString(R.string.account_id), ((TextView) login.findViewById(R.id.accountLabel)).getText().toString());
		type(login, R.id.et_username_login, "10000001");
		type(login, R.id.et_password_login, PASSWORD);
		click(login, R.id.btn_login);
		// 10000001 is a domestic member, so member-id login refuses it with a toast.
		assertEquals("非境外用户，不能登录", toastAfterRequest());

		// Only the username is retyped; the password field keeps its earlier text. The foreign id
		// F0000001 logs in, and isForeign "1" is stored.
		type(login, R.id.et_username_login, "F0000001");
		click(login, R.id.btn_login);
		awaitNext(login, GuideActivity.class);
		assertEquals("1", prefs("user_info").getString("isForeign", ""));
	}

	// ---- invite registration ----

	/** Registers a new mobile with the invite code through RegistorFirstPage; returns the notice screen's intent. */
	Intent register(String mobile, String password) {
		// The walk starts at the login form's register link, so it covers how the app reaches
		// RegistorFirstPage as well as the page itself.
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.layout_regist_login);
		RegistorFirstPage page = start(RegistorFirstPage.class, awaitNext(login, RegistorFirstPage.class));
		type(page, R.id.phoneForAcountET, mobile);
		click(page, R.id.verifyCodeBtn);
		// The code arrives only after the server handles the request; waiting until the store
		// holds it keeps get from returning null.
		waitFor(() -> LocalServer.store().sentCodes.containsKey(mobile));
		type(page, R.id.safeCodeET, LocalServer.store().sentCodes.get(mobile));
		// This is the invite code the server accepts; registrationErrorsShowTheirBars uses
		// INV102000 to get the expired-code bar.
		type(page, R.id.inviteCodeET, "INV102001");
		type(page, R.id.firstPWET, password);
		type(page, R.id.secondPWET, password);
		click(page, R.id.registorBtn);
		// The notices intent is returned without being started, so each caller decides whether to
		// open the notices screen.
		return awaitNext(page, LegalNoticesActivity.class);
	}

	@Test
	public void inviteRegistrationThenProfileThenSportTarget() {
		String mobile = newMobile();
		LegalNoticesActivity notices = start(LegalNoticesActivity.class, register(mobile, "Run2025go"));
		// After invite registration the member_id is the mobile itself.
		assertEquals(mobile, prefs("user_info").getString("member_id", ""));
		// The greeting must match the join-count pattern, whatever number the server counts.
		assertTrue(((TextView) notices.findViewById(R.id.countPepleTV)).getText().toString().matches("您是第\\d+个加入示例公司大家庭"));
		click(notices, R.id.greeBtn);
		PersonlInfoFirstInputActivity form = start(PersonlInfoFirstInputActivity.class, awaitNext(notices, PersonlInfoFirstInputActivity.class));
		assertEquals(mobile, ((TextView) form.findViewById(R.id.tv_phone_number_personal_information)).getText().toString());
		type(form, R.id.tv_nickname_personal_information, "新跑友");
		type(form, R.id.tv_gender_personal_information, "女");
		type(form, R.id.tv_height_personal_information, "162");
		type(form, R.id.tv_weight_personal_information, "50");
		type(form, R.id.tv_date_of_birth_personal_information, "1990-05-06");
		type(form, R.id.jobInputTV, "教师,医生");
		type(form, R.id.hobbiesInputTV, "跑步,游泳");
		click(form, R.id.btn_yes_personal_information);
		Intent target = awaitNext(form, SportTargetActivity.class);
		// isFromPersonalInformation 1 marks the target screen as reached from the profile form.
		assertEquals(1, target.getIntExtra("isFromPersonalInformation", 0));
		assertEquals("162", prefs("user_info").getString("height", ""));
		// Typing 女 stores sex "2", the code that showPicture maps to the female portrait.
		assertEquals("2", prefs("user_info").getString("sex", ""));

		// the new member logs in with the kept profile: straight on
		prefs("login_info").edit().clear().commit();
		// With the profile kept, the new member's login goes on to the guide.
		awaitNext(login(mobile, "Run2025go"), GuideActivity.class);
	}

	@Test
	public void newMembersWithoutAProfileGoToItsFormOrFirstChangeAWeakPassword() {
		String mobile = newMobile();
		register(mobile, "Run2025go");
		prefs("login_info").edit().clear().commit();
		// A registered member with no profile is sent to the profile form on login.
		awaitNext(login(mobile, "Run2025go"), PersonalInfoFirst1Activity.class);

		String weak = newMobile();
		register(weak, "abcd1234");
		// A weak password is checked before the missing profile: this member also has no profile,
		// yet login first opens the change screen, with the mobile as identifyNum.
		Intent change = awaitNext(login(weak, "abcd1234"), LoginModifyPwd1Activity.class);
		assertEquals(weak, change.getStringExtra("identifyNum"));
		// the weak one is changed by member id, then home
		LoginModifyPwd1Activity modify = start(LoginModifyPwd1Activity.class, change);
		type(modify, R.id.et_password_modify_password, "123456");
		type(modify, R.id.et_confirm_modify_password, "123456");
		click(modify, R.id.btn_yes_modify_password);
		// 123456 is refused with a bar, and the screen stays open for another try.
		assertEquals("新密码过于简单，请重新输入", awaitBar(modify));
		type(modify, R.id.et_password_modify_password, "Run2026go");
		type(modify, R.id.et_confirm_modify_password, "Run2026go");
		click(modify, R.id.btn_yes_modify_password);
		awaitNext(modify, TabHomeActivity.class);
		// The accepted password replaces login_password in login_info.
		assertEquals("Run2026go", prefs("login_info").getString("login_password", ""));
		// The change was sent to changePasswordByMemberId over https.
		assertEquals("https", LocalServer.scheme("changePasswordByMemberId"));
		prefs("login_info").edit().clear().commit();
		// After the change the same member now reaches the profile form, the step the weak
		// password had come before.
		awaitNext(login(weak, "Run2026go"), PersonalInfoFirst1Activity.class);
	}

	@Test
	public void aChangeRefusedForAnUnknownMemberCanBeTriedAgain() {
		// A member_id the server doesn't know, with a bare intent, leads to the user-missing bar.
		prefs("user_info").edit().putString("member_id", "nobody").commit();
		LoginModifyPwd1Activity modify = start(LoginModifyPwd1Activity.class);
		type(modify, R.id.et_password_modify_password, "Run2026go");
		type(modify, R.id.et_confirm_modify_password, "Run2026go");
		click(modify, R.id.btn_yes_modify_password);
		assertEquals("用户不存在", awaitBar(modify));
		// The button is enabled again after the refusal, so the change can be retried.
		assertTrue(modify.findViewById(R.id.btn_yes_modify_password).isEnabled());
	}

	@Test
	public void aResetOfAnUnconfirmedMemberAsksWhoHeIs() {
		// This is the seeded member tied to nothing and not staff, the same one that
		// loginErrorCodesOpenTheirScreens sends to Identification1Activity.
		String mobile = "13900000009";
		FindBackPwdActivity find = start(FindBackPwdActivity.class);
		type(find, R.id.mobileText, mobile);
		// An earlier code for this mobile is removed, so the wait below ends only on the code this
		// click sends.
		LocalServer.store().sentCodes.remove(mobile);
		click(find, R.id.getVercodeBtn);
		waitFor(() -> LocalServer.store().sentCodes.containsKey(mobile));
		type(find, R.id.vercodeText, LocalServer.store().sentCodes.get(mobile));
		clickText(find, "下一步");
		LoginModifyPwd1Activity modify = start(LoginModifyPwd1Activity.class, awaitNext(find, LoginModifyPwd1Activity.class));
		type(modify, R.id.et_password_modify_password, "Reset2025");
		type(modify, R.id.et_confirm_modify_password, "Reset2025");
		click(modify, R.id.btn_yes_modify_password);
		awaitNext(modify, Identification1Activity.class);
		// The change screen stays open while identification runs.
		assertFalse(modify.isFinishing());
	}

	@Test
	public void findBackPasswordByMobileAndCode() {
		String mobile = newMobile();
		register(mobile, "Run2025go");
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.layout_forget_password_login);
		FindBackPwdActivity find = start(FindBackPwdActivity.class, awaitNext(login, FindBackPwdActivity.class));
		type(find, R.id.mobileText, mobile);
		click(find, R.id.getVercodeBtn);
		waitFor(() -> LocalServer.store().sentCodes.containsKey(mobile));
		// The typed code always differs from the sent one: if the sent code is 000000 the test
		// types 111111, and otherwise 000000.
		type(find, R.id.vercodeText, "000000".equals(LocalServer.store().sentCodes.get(mobile)) ? "111111" : "000000");
		clickText(find, "下一步");
		assertEquals("验证码错误", toastAfterRequest());
		type(find, R.id.vercodeText, LocalServer.store().sentCodes.get(mobile));
		clickText(find, "下一步");
		Intent change = awaitNext(find, LoginModifyPwd1Activity.class);
		// type "1" marks the change as a reset reached by mobile and code.
		assertEquals("1", change.getStringExtra("type"));

		LoginModifyPwd1Activity modify = start(LoginModifyPwd1Activity.class, change);
		type(modify, R.id.et_password_modify_password, "Found2025");
		type(modify, R.id.et_confirm_modify_password, "Found2025");
		click(modify, R.id.btn_yes_modify_password);
		awaitNext(modify, TabHomeActivity.class);
		prefs("login_info").edit().clear().commit();
		// The new password works; this member has no profile, so login lands on the profile form.
		awaitNext(login(mobile, "Found2025"), PersonalInfoFirst1Activity.class);
	}

	@Test
	public void passwordGetBackShowsANewPasswordForTheCodeSent() {
		String mobile = newMobile();
		register(mobile, "Run2025go");
		PasswordGetBackActivity page = start(PasswordGetBackActivity.class);
		type(page, R.id.phoneNumberCE, mobile);
		click(page, R.id.fpverifyCodeBtn);
		waitFor(() -> LocalServer.store().sentCodes.containsKey(mobile));
		type(page, R.id.verifyCodeCE, LocalServer.store().sentCodes.get(mobile));
		click(page, R.id.getPasswordBackBtn);
		// The new password appears in the result view once the server answers, so the test waits
		// until the view is not empty.
		waitFor(() -> !text(page, R.id.showNewPasswordResultTV).isEmpty());
		// Both the code request and the reset went over https.
		assertEquals("https", LocalServer.scheme("losePasswordSendsms"));
		assertEquals("https", LocalServer.scheme("updateMemberForLose"));
		prefs("login_info").edit().clear().commit();
		LoginActivity login = login(mobile, text(page, R.id.showNewPasswordResultTV));
		// A finishing login screen proves the shown password was accepted, whatever screen comes
		// next.
		waitFor(login::isFinishing);
	}

	@Test
	public void registrationErrorsShowTheirBars() {
		RegistorFirstPage page = start(RegistorFirstPage.class);
		type(page, R.id.phoneForAcountET, MOBILE);
		click(page, R.id.verifyCodeBtn);
		// An already registered mobile is refused as soon as a code is asked for.
		assertEquals("手机号码已经注册过了", awaitBar(page));

		String mobile = newMobile();
		type(page, R.id.phoneForAcountET, mobile);
		click(page, R.id.verifyCodeBtn);
		waitFor(() -> LocalServer.store().sentCodes.containsKey(mobile));
		String code = LocalServer.store().sentCodes.get(mobile);
		// A wrong code is chosen the same way as in findBackPasswordByMobileAndCode.
		type(page, R.id.safeCodeET, "000000".equals(code) ? "111111" : "000000");
		type(page, R.id.firstPWET, "Run2025go");
		type(page, R.id.secondPWET, "Run2025go");
		type(page, R.id.inviteCodeET, "INV102001");
		click(page, R.id.registorBtn);
		assertEquals("验证码错误", awaitBar(page));
		type(page, R.id.safeCodeET, code);
		// With the right code, this invite code gets the expired-code bar.
		type(page, R.id.inviteCodeET, "INV102000");
		click(page, R.id.registorBtn);
		assertEquals("邀请码已过期", awaitBar(page));
	}
}
