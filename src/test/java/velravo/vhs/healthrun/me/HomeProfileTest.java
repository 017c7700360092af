/*
 * Robolectric tests of the profile edit form reached from the me tab: nickname, signature, weight,
 * portrait, phone number and password. Each test takes the server's member row as a map from
 * keep() and opens the form through profile(). It hands each sub-screen's answer back with
 * receiveResult, because Robolectric does not deliver startActivityForResult results by itself.
 * Saves are then checked in both the server map and the phone's SharedPreferences, and the https
 * checks read which scheme LocalServer saw for a request.
 */
package velravo.vhs.healthrun.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Map;

import localserver.LocalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;

import velravo.vhs.healthrun.AppTestRunner;
import velravo.vhs.healthrun.HomeTestBase;
import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.fragment.TabHomeActivity;
import velravo.vhs.healthrun.wheel.WheelView;

@RunWith(AppTestRunner.class)
public class HomeProfileTest extends HomeTestBase {

	/**
	 * The header is checked before the form is opened, so a wrong logged-in member fails here
	 * rather than at the save.
	 */
	private ModifyPersonalInformationActivity profile() {
		TabHomeActivity home = home();
		click(home, R.id.iv_me);
		assertEquals("跑者张伟", text(home.findViewById(R.id.tv_nickname)));
		click(home, R.id.layout_head_portrait_me);
		return start(ModifyPersonalInformationActivity.class, next(home, ModifyPersonalInformationActivity.class));
	}

	/** Opens the row's edit screen, types the text and goes back with it. */
	private <T extends Activity> void edit(Activity form, int row, Class<T> type, int field, int back, String value) {
		click(form, row);
		// The sub-screen is started from the peeked intent; the entry is consumed only after the
		// screen finishes, so the next edit peeks its own intent.
		T screen = start(type, shadowOf(form).peekNextStartedActivityForResult().intent);
		((TextView) screen.findViewById(field)).setText(value);
		click(screen, back);
		assertTrue(screen.isFinishing());
		// The finished screen's code and intent reach the form's onActivityResult, which fills in
		// the row.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
				shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** What the camera intent's file output is handed to on its way: it knows no file. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Every call answers empty: a new Bundle, null cursors and uris, and zero changed rows.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void anEditedProfileIsSavedOnTheServerAndThePhone() {
		// The photo is kept before the save to prove that the cancelled camera left it unchanged.
		Map<String, Object> member = keep("10000001");
		Object photo = member.get("photoUrl");
		ModifyPersonalInformationActivity form = profile();
		assertEquals(MOBILE, text(form.findViewById(R.id.tv_phone_number_modify_personal_information)));
		edit(form, R.id.layout_nickname_modify_personal_information, ModifyNicknameActivity.class,
				R.id.et_nickname_modify_nickname, R.id.btn_back_modify_nickname, "晨跑的张伟");
		edit(form, R.id.layout_signature_modify_personal_information, ModifySignatureActivity.class,
				R.id.et_modify_signature, R.id.btn_back_modify_signature, "十公里");

		click(form, R.id.layout_weight_modify_personal_information);
		// The weight picker is a PopupWindow, so it is taken from the application shadow rather
		// than from the form's views.
		PopupWindow weight = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) weight.getContentView().findViewById(R.id.weight_select_weight)).setCurrentItem(72 - 30);
		((WheelView) weight.getContentView().findViewById(R.id.float_select_weight)).setCurrentItem(1);
		click(weight.getContentView().findViewById(R.id.btn_submit_select_weight));
		// Whole kilograms start at 30, so item 72 - 30 = 42 gives 72, and fractional item 1 gives
		// .5, shown as "72.5".
		assertEquals("72.5", text(form.findViewById(R.id.tv_weight_modify_personal_information)));

		// the camera opened for a new portrait and cancelled: the save sends no photo
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Registering MediaScanner under MediaStore.AUTHORITY makes the camera step's calls to
		// that authority get answers.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		// taken before the looper runs on, so that no dialog of the home screens comes between
		assertTrue(form.findViewById(R.id.layout_head_portrait_modify_personal_information).performClick());
		// Item 0 of the source dialog starts the camera, and its result is answered as cancelled
		// with no data.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

		click(form, R.id.btn_save_modify_personal_information);
		// The wait ends when the form closes or a message bar appears; a null bar afterwards means
		// the save closed without an error.
		waitAdvancing(() -> form.isFinishing() || bar(form) != null);
		assertEquals(null, bar(form));
		assertEquals("晨跑的张伟", member.get("nickname"));
		assertEquals("十公里", member.get("sign"));
		assertEquals("72.5", member.get("weight"));
		assertEquals(photo, member.get("photoUrl"));
		// Height was not edited, so it must keep the value it had.
		assertEquals("175", member.get("height"));
		SharedPreferences prefs = form.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		assertEquals("晨跑的张伟", prefs.getString("nickname", ""));
		assertEquals("72.5", prefs.getString("weight", ""));
		assertEquals("十公里", prefs.getString("sign", ""));
	}

	@Test
	public void aNewPhoneNumberComesBackOnlyOnceItsCodeIsRight() {
		Map<String, Object> member = keep("10000001");
		ModifyPersonalInformationActivity form = profile();
		click(form, R.id.layout_phone_number_modify_personal_information);
		ModifyPhoneNumberActivity phone = start(ModifyPhoneNumberActivity.class, shadowOf(form).peekNextStartedActivityForResult().intent);
		// For a non-negative nanoTime the suffix lies in 10000000 to 99999999, so the number has
		// 11 digits starting "139" and is new on each run.
		String number = "139" + (10000000 + System.nanoTime() % 90000000);
		((TextView) phone.findViewById(R.id.et_phonenumber_modify_phonenumber)).setText(number);
		phone.getVerCode(phone.findViewById(R.id.getVercodeBtn));
		// The code sent for the number is read back from LocalServer, as if from the SMS.
		waitAdvancing(() -> LocalServer.store().sentCodes.containsKey(number));
		String code = LocalServer.store().sentCodes.get(number);

		((TextView) phone.findViewById(R.id.et_phonenumber_modify_vercode)).setText(code.equals("000000") ? "111111" : "000000");
		phone.updatePhone(null);
		waitAdvancing(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code shows the toast and must leave the screen open.
		assertEquals(false, phone.isFinishing());

		((TextView) phone.findViewById(R.id.et_phonenumber_modify_vercode)).setText(code);
		phone.updatePhone(null);
		waitAdvancing(phone::isFinishing);
		assertEquals("https", LocalServer.scheme("updateMobile"));
		assertEquals(number, member.get("mobile"));
		// Only after the phone screen's result reaches the form does the form show the new number.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
				shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
		assertEquals(number, text(form.findViewById(R.id.tv_phone_number_modify_personal_information)));
	}

	/**
	 * Fills the old, new and confirm fields and presses yes, in the order a user would.
	 */
	private static void passwords(ModifyPasswordActivity screen, String old, String fresh, String again) {
		((TextView) screen.findViewById(R.id.oldPwdET)).setText(old);
		((TextView) screen.findViewById(R.id.et_password_modify_password)).setText(fresh);
		((TextView) screen.findViewById(R.id.et_confirm_modify_password)).setText(again);
		click(screen, R.id.btn_yes_modify_password);
	}

	@Test
	public void aChangedPasswordNeedsTheOldOneAndThenLogsIn() {
		Map<String, Object> member = keep("10000001");
		ModifyPersonalInformationActivity form = profile();
		click(form, R.id.btn_change_passowrd_modify_personal_information);
		ModifyPasswordActivity screen = start(ModifyPasswordActivity.class, next(form, ModifyPasswordActivity.class));
		passwords(screen, PASSWORD, "Walk2025on", "Walk2025no");
		// The mismatch is caught before any request, so the bar is checked at once without
		// waiting.
		assertEquals(AppConfig.passwordMismatchMsg, bar(screen));
		passwords(screen, "Run2023go", "Walk2025on", "Walk2025on");
		// A wrong old password is refused only after a round trip, hence the wait.
		waitAdvancing(() -> "原始密码错误!".equals(bar(screen)));
		passwords(screen, PASSWORD, "Walk2025on", "Walk2025on");
		waitAdvancing(screen::isFinishing);
		assertEquals("Walk2025on", screen.getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("login_password", ""));
		// The phone keeps the plain new password for the next login, and the server holds its MD5;
		// lowercasing makes the check ignore the hex case the server stored.
		assertEquals(velravo.vhs.healthrun.util.CommonUtils.md5("Walk2025on"), String.valueOf(member.get("passwordMd5")).toLowerCase());
		assertEquals("https", LocalServer.scheme("changePasswordByMemberId"));
	}
}
