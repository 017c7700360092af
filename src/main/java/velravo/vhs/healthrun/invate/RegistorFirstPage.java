/*
 * Drives invite-code sign-up by phone number: the user asks for an SMS verification code, fills in
 * the form and submits it to the server. Each network call runs on its own thread and reports back
 * only through messageHandler, where codes in the 700s belong to the code request and codes in the
 * 900s to registration. ResendCountDown locks the verification button while a code request is
 * pending, and the button is unlocked again when the timer ends or a failure message arrives. A
 * successful registration stores the returned profile in preferences and opens
 * LegalNoticesActivity, which displays the saved order_number.
 */
package velravo.vhs.healthrun.invate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.EmailValidator;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.widget.ClearEditText;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegistorFirstPage extends Activity implements View.OnClickListener,UndoBarController.UndoListener {
	private ProgressBar progressBar;
	private ClearEditText phoneEdit;
	private ClearEditText firstPasswordEdit;
	private ClearEditText secondPasswordEdit;
	private ClearEditText inviteCodeEdit;
	private ClearEditText verifyCodeEdit; 
	private Button verifyCodeButton;
	private Button registerButton;
	private Button backButton;
	private ResendCountDown countDownTimer;
	private String sendCodeUrl;
	private String registerUrl;
	private static final TagLogger logger = LoggerProvider.getLogger();
	/**
	 * These form values are captured on the main thread in onClick and read later by the worker
	 * thread in register(), so they must be set before register() is called.
	 */
	private String phone;
	private String password;
	private String confirmPassword;
	private String verifyCode;
	private String inviteCode;

	// 新建Handler来接收线程消息
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the thread that created the handler, which is the UI thread here, so the
			// view changes below happen there rather than on the worker threads that post these
			// codes.
			switch (msg.what) {
			case 701:
				UndoBarController.showUndoBar(RegistorFirstPage.this, AppConfig.netBadRetryHint, RegistorFirstPage.this,
						1);
				// CountDownTimer.cancel does not call onFinish, so each of 701 to 703 restores the
				// verification button itself right after cancelling.
				if(null!=countDownTimer){
					countDownTimer.cancel();
				}
				verifyCodeButton.setText("重新获取");
				verifyCodeButton.setClickable(true);
				verifyCodeButton.setEnabled(true);
				break;
			case 702:
				UndoBarController.showUndoBar(RegistorFirstPage.this,"手机号码格式不对",RegistorFirstPage.this,
						1);
				if(null!=countDownTimer){
					countDownTimer.cancel();
				}
				verifyCodeButton.setText("重新获取");
				verifyCodeButton.setClickable(true);
				verifyCodeButton.setEnabled(true);
				break;
				
			case 703:
				UndoBarController.showUndoBar(RegistorFirstPage.this,"手机号码已经注册过了",RegistorFirstPage.this,
						1);
				if(null!=countDownTimer){
					countDownTimer.cancel();
				}
				verifyCodeButton.setText("重新获取");
				verifyCodeButton.setClickable(true);
				verifyCodeButton.setEnabled(true);
				break;
			case 905:
				// 905 is sent only after register() has committed both preference files, so the
				// next screen can read the stored order_number.
				progressBar.setVisibility(View.GONE);
				Intent successIntent = new Intent();
				successIntent.setClass(RegistorFirstPage.this,
						LegalNoticesActivity.class);
				startActivity(successIntent);
				finish();
				break;
			case 906:
				UndoBarController.showUndoBar(RegistorFirstPage.this, AppConfig.netBadRetryHint, RegistorFirstPage.this,1);
				progressBar.setVisibility(View.GONE);
				// Registration failures re-enable the button that onClick disabled before starting
				// register(), so the user can resubmit.
				registerButton.setEnabled(true);
				break;
			case 907:
				UndoBarController.showUndoBar(RegistorFirstPage.this,"验证码错误",
						RegistorFirstPage.this,
						1);
				progressBar.setVisibility(View.GONE);
				registerButton.setEnabled(true);

				break;
			case 908:
				UndoBarController.showUndoBar(RegistorFirstPage.this,"邀请码错误",
						RegistorFirstPage.this,
						1);
				progressBar.setVisibility(View.GONE);
				registerButton.setEnabled(true);

				break;
			case 909:
				UndoBarController.showUndoBar(RegistorFirstPage.this,"手机号码已经注册过了",
						RegistorFirstPage.this,
						1);
				progressBar.setVisibility(View.GONE);
				registerButton.setEnabled(true);

				break;
			case 910:
				UndoBarController.showUndoBar(RegistorFirstPage.this,"邀请码已过期",
						RegistorFirstPage.this,
						1);
				progressBar.setVisibility(View.GONE);
				registerButton.setEnabled(true);

				break;
			case 911:
				UndoBarController.showUndoBar(RegistorFirstPage.this,"邀约人信息不全",
						RegistorFirstPage.this,
						1);
				progressBar.setVisibility(View.GONE);
				registerButton.setEnabled(true);

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts the mobile number with a fixed company_id of 102 and maps the reply to a handler code.
	 * A reply text containing OK sends 805, errorCode 2 gives 702, errorCode 1 gives 703, and
	 * anything else, including no reply, gives 701.
	 */
	private void sendVerifyCode(final String mobile) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					List<NameValuePair> paramList = new ArrayList<NameValuePair>();

					NameValuePair mobilePair = new BasicNameValuePair("mobile",
							mobile);
					NameValuePair formatPair = new BasicNameValuePair(
							"company_id", "102");
					paramList.add(mobilePair);
					paramList.add(formatPair);

					String responseStr = HttpUtil.post(
							AppConfig.connectTimeout, AppConfig.connectTimeout,
							sendCodeUrl, paramList);
					// The success check is a substring match on the raw text and is done before
					// any JSON parsing.
					if (null != responseStr && responseStr.contains("OK")) {
						Message message = Message.obtain();
						message.what = 805;
						messageHandler.sendMessage(message);
					} else if (null != responseStr) {
						JSONObject jsonObject = new JSONObject(responseStr);
						// getString throws when errorCode is absent; the catch below turns that,
						// and any malformed JSON, into 701.
						String errorCode = jsonObject.getString("errorCode");
						if (null != errorCode && errorCode.equals("2")) {
							Message errMessage = Message.obtain();
							errMessage.what = 702;
							messageHandler.sendMessage(errMessage);
						} else if (null != errorCode && errorCode.equals("1")) {
							Message errMessage = Message.obtain();
							errMessage.what = 703;
							messageHandler.sendMessage(errMessage);
						} else {
							Message errMessage = Message.obtain();
							errMessage.what = 701;
							messageHandler.sendMessage(errMessage);
						}
					} else {
						Message errMessage = Message.obtain();
						errMessage.what = 701;
						messageHandler.sendMessage(errMessage);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message errMessage = Message.obtain();
					errMessage.what = 701;
					messageHandler.sendMessage(errMessage);
				}
			}
		}).start();
	}

	/**
	 * Sends the form to the register endpoint and turns the reply into exactly one handler
	 * message. errorCode 1 to 5 map to 907 to 911. Otherwise a reply containing FAIL gives 906,
	 * and otherwise a result object is saved and gives 905. A reply matching none of these, a null
	 * reply or any exception ends at 906.
	 */
	private void register() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> paramList = new ArrayList<NameValuePair>();

					// The keys sent are mobile, verifyCode, inviteCode and password, in that
					// order; the local variable names do not follow these keys, so go by the
					// string keys.
					NameValuePair loginNamePair = new BasicNameValuePair(
							"mobile", phone);
					NameValuePair passwordPair = new BasicNameValuePair(
							"verifyCode", verifyCode);
					NameValuePair verifyCodePair = new BasicNameValuePair(
							"inviteCode", inviteCode);
					NameValuePair formatPair = new BasicNameValuePair(
							"password", password);
					paramList.add(loginNamePair);
					paramList.add(passwordPair);
					paramList.add(verifyCodePair);
					paramList.add(formatPair);

					String responseStr = HttpUtil.post(
							AppConfig.connectTimeout, AppConfig.connectTimeout,
							registerUrl, paramList);
					if (null != responseStr) {
						logger.infoIfEnabled("return from server is "
								+ responseStr);
						JSONObject responseObject = new JSONObject(responseStr);
						// has() guards getString, so a reply without errorCode goes on to the FAIL
						// and result checks instead of throwing; an errorCode outside 1 to 5 also
						// falls through to them.
						if (null != responseObject
								&& responseObject.has("errorCode")) {
							String errorCode = responseObject
									.getString("errorCode");

							if (null != errorCode && errorCode.equals("1")) {
								Message errMessage = Message.obtain();
								errMessage.what = 907;
								messageHandler.sendMessage(errMessage);
								return;
							} else if (null != errorCode
									&& errorCode.equals("2")) {
								Message errMessage = Message.obtain();
								errMessage.what = 908;
								messageHandler.sendMessage(errMessage);
								return;
							}

							else if (null != errorCode
									&& errorCode.equals("3")) {
								Message errMessage = Message.obtain();
								errMessage.what = 909;
								messageHandler.sendMessage(errMessage);
								return;
							}

							else if (null != errorCode
									&& errorCode.equals("4")) {
								Message errMessage = Message.obtain();
								errMessage.what = 910;
								messageHandler.sendMessage(errMessage);
								return;
							}

							else if (null != errorCode
									&& errorCode.equals("5")) {
								Message errMessage = Message.obtain();
								errMessage.what = 911;
								messageHandler.sendMessage(errMessage);
								return;
							}

						}
						// This check comes after the numbered error codes, so a reply carrying
						// both a code from 1 to 5 and the text FAIL reports the specific error.
						if (null != responseStr
								&& responseStr.contains("FAIL")) {
							Message errMessage = Message.obtain();
							errMessage.what = 906;
							messageHandler.sendMessage(errMessage);
							return;
						}
						if (null != responseObject
								&& responseObject.has("result")) {
							JSONObject memberObject = responseObject
									.getJSONObject("result");
							// count stays 0 when result lacks it, and that 0 is what
							// LegalNoticesActivity will show; its own default of 102 applies only
							// when nothing was stored.
							int count = 0;
							if (memberObject.has("count")) {
								count = memberObject.getInt("count");
							}
							SharedPreferences userInfoPrefs = getSharedPreferences(
									"user_info", Context.MODE_PRIVATE);
							Editor editor = userInfoPrefs.edit();
							editor.putString("member_id", phone);
							// Registration always records user_type 5 and uses the phone number as
							// member_id.
							editor.putString("user_type", "5");

							editor.putInt("order_number", count);
							if (memberObject.has("companyName")) {
								editor.putString("company_name",
										memberObject.getString("companyName"));
							}
							if (memberObject.has("companyBanner")) {
								editor.putString("company_banner",
										memberObject.getString("companyBanner"));
							}
							if (memberObject.has("rank2")) {
								editor.putString("rank2",
										memberObject.getString("rank2"));
							}
							if (memberObject.has("rank2Name")) {
								editor.putString("rank2_name",
										memberObject.getString("rank2Name"));
							}
							if (memberObject.has("rank3")) {
								editor.putString("rank3",
										memberObject.getString("rank3"));
							}
							if (memberObject.has("rank3Name")) {
								editor.putString("rank3_name",
										memberObject.getString("rank3Name"));
							}
							if (memberObject.has("rank")) {
								editor.putString("rank",
										memberObject.getString("rank"));
							}
							editor.putString("mobile", phone);
							// commit writes synchronously on this worker thread, so both files are
							// written before 905 is posted.
							editor.commit();

							SharedPreferences loginInfoPrefs = getSharedPreferences(
									"login_info", Context.MODE_PRIVATE);
							Editor editor1 = loginInfoPrefs.edit();
							editor1.putString("login_name", phone);
							// The password is kept as entered in login_info, next to the phone
							// number as login name.
							editor1.putString("login_password", password);
							editor1.commit();

							Message message = Message.obtain();
							message.what = 905;
							messageHandler.sendMessage(message);
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message errMessage = Message.obtain();
					errMessage.what = 906;
					messageHandler.sendMessage(errMessage);
					return;
				}
				// Reached when the reply is null, or when it is JSON with no errorCode from 1 to
				// 5, no FAIL text and no result object.
				Message errMessage = Message.obtain();
				errMessage.what = 906;
				messageHandler.sendMessage(errMessage);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back_regist:
			this.finish();
			break;
		case R.id.verifyCodeBtn:
			phone = phoneEdit.getText().toString();
			// A verification request checks only that the phone is non-empty, 11 characters long
			// and starts with 1; for example, a 10-character value or one starting with 2 is
			// rejected before any request is made.
			if (null == phone || phone.length() == 0) {
				UndoBarController.showUndoBar(this, "手机号不能为空", this,
						1);
				phoneEdit.requestFocus();
			} else if (phone.length() != 11 || !phone.startsWith("1")) {
				UndoBarController.showUndoBar(this, "手机号格式不对", this,
						1);
				phoneEdit.requestFocus();
			} else {
				// The timer starts before the request so the button locks at once; a failure
				// message cancels the timer and unlocks the button early.
				countDownTimer.start();
				sendVerifyCode(phone);
			}
			break;
		case R.id.registorBtn:
			// Registration is attempted only when NetworkUtil reports a connection.
			if (NetworkUtil.isNetworkAvailable(RegistorFirstPage.this)) {
				phone = phoneEdit.getText().toString();
				password = firstPasswordEdit.getText().toString();
				confirmPassword = secondPasswordEdit.getText().toString();
				verifyCode = verifyCodeEdit.getText().toString();
				inviteCode = inviteCodeEdit.getText().toString();
				// Checks run in this order: invite code, phone, verification code, a password of
				// at least 6 characters, the EmailValidator password rule, a non-empty
				// confirmation, then a match. The first failure shows its hint and focuses that
				// field.
				if (null == inviteCode || inviteCode.length() == 0) {
					UndoBarController.showUndoBar(this, "邀请码不能为空", this,
							1);
					inviteCodeEdit.requestFocus();
				} else if (null == phone || phone.length() == 0) {
					UndoBarController.showUndoBar(this, "手机号不能为空", this,
							1);
					phoneEdit.requestFocus();
				} else if (null == verifyCode || verifyCode.length() == 0) {
					UndoBarController.showUndoBar(this, "验证码不能为空", this,
							1);
					verifyCodeEdit.requestFocus();
				} else if (password.length() < 6) {
					UndoBarController.showUndoBar(this,AppConfig.passwordFormatMsg, this,
							1);
					firstPasswordEdit.requestFocus();
				} else if (!EmailValidator.isValidPassword(password)) {
					UndoBarController.showUndoBar(this, AppConfig.passwordFormatMsg, this,
							1);
					firstPasswordEdit.requestFocus();
				} else if (null == confirmPassword
						|| "".equals(confirmPassword)) {
					UndoBarController.showUndoBar(this, AppConfig.confirmEmptyMsg, this,
							1);
					secondPasswordEdit.requestFocus();
				} else if (!confirmPassword.equals(password)) {
					UndoBarController.showUndoBar(this, AppConfig.passwordMismatchMsg,
							this, 1);
					secondPasswordEdit.requestFocus();
				} else {
					// The handler undoes this: 905 leaves the screen, and each case from 906 to
					// 911 hides the progress bar and re-enables the button.
					progressBar.setVisibility(View.VISIBLE);
					registerButton.setEnabled(false);
					register();
				}
			}
		default:
			break;
		}

	}

	/**
	 * Locks the verification button and shows the remaining whole seconds until it can be used
	 * again.
	 */
	class ResendCountDown extends CountDownTimer {
		public ResendCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			verifyCodeButton.setText("重新获取");
			verifyCodeButton.setClickable(true);
			verifyCodeButton.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			verifyCodeButton.setClickable(false);
			verifyCodeButton.setEnabled(false);
			// Integer division drops the fraction, so 89500 ms left shows 89.
			verifyCodeButton.setText(millisUntilFinished / 1000 + "秒后获取");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
		setContentView(R.layout.regist_first);
		// Registers this activity with the App activity list; onDestroy removes it again, so the
		// two calls stay paired.
		App.getInstance().addActivity(this);
		inviteCodeEdit = (ClearEditText) findViewById(R.id.inviteCodeET);

		phoneEdit = (ClearEditText) findViewById(R.id.phoneForAcountET);
		verifyCodeEdit = (ClearEditText) findViewById(R.id.safeCodeET);
		firstPasswordEdit = (ClearEditText) findViewById(R.id.firstPWET);
		secondPasswordEdit = (ClearEditText) findViewById(R.id.secondPWET);
		registerButton = (Button) findViewById(R.id.registorBtn);
		verifyCodeButton = (Button) findViewById(R.id.verifyCodeBtn);
		backButton = (Button) findViewById(R.id.btn_back_regist);
		progressBar = (ProgressBar) findViewById(R.id.pb_regist);
		verifyCodeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		// 90000 ms in total with a 1000 ms tick gives a 90-second lockout that updates once a
		// second.
		countDownTimer = new ResendCountDown(90000, 1000);
		registerUrl = "https://api.example/japi/identity/registerByInviteCode";
		sendCodeUrl = "https://api.example/japi/identity/sendVerifyCode";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching the buttons after the activity is
		// gone.
		if (null != countDownTimer) {
			countDownTimer.cancel();
		}
		App.getInstance().removeActivity(this);
	}

	@Override
	public void onUndo(Parcelable token) {
	}
	
}
