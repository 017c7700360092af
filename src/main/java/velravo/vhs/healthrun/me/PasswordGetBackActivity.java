/*
 * Recovers a lost password by phone number in two steps: the verification-code button posts a
 * signed SMS request, and the get-password button posts the phone number and the typed code,
 * expecting the new password inside the response's info element. Each request runs on its own
 * thread and reports back by posting a numeric code to the handler, which updates the views on the
 * UI thread. Worker threads write shared fields (the new password and the server messages) before
 * posting, and the handler reads them. A received password is stored in SharedPreferences so it
 * reappears when the screen is reopened, until the clean button empties it.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.util.CommonUtils;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.widget.ClearEditText;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PasswordGetBackActivity extends Activity implements UndoBarController.UndoListener {
	private final static TagLogger log = LoggerProvider.getLogger();
	/**
	 * Both fields are filled from the edit boxes in the click listeners and then read by the
	 * worker threads, so a click must set them before the thread starts.
	 */
	private String phoneNumber;
	private String registerCode;
	private Button getPasswordButton, verifyCodeButton, cleanPasswordButton,
			backButton;

	private ClearEditText phoneEdit;

	private ClearEditText verifyCodeEdit;
	private LinearLayout newPasswordLayout;
	private TextView newPasswordText;
	private ProgressBar progressBar;

	private String updatePasswordUrl;
	private String sendSmsUrl;

	/**
	 * Set from preferences in onCreate and by the password thread on success; the handler shows it
	 * only when it is not empty.
	 */
	String newPassword = "";
	private CodeCountDownTimer codeTimer;
	/**
	 * Defaults come from AppConfig in onCreate; the worker threads replace them with the server's
	 * info text before posting 701 or 602.
	 */
	private String sendCodeMessage;
	private String registerMessage;

	private SharedPreferences prefs;

	/**
	 * Runs on a new thread because HttpUtil.post blocks; a reply containing <code>1</code>, or a
	 * null reply, posts nothing, so the countdown just keeps running.
	 */
	private void sendSmsCode(final String phonenumber) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Seconds since the epoch, e.g. 1234567890123 ms becomes "1234567890".
					String timestamp = (new Date().getTime() / 1000) + "";
					String md5 = velravo.vhs.healthrun.util.CommonUtils
							.md5("vhsweb" + phonenumber + timestamp
									+ AppConfig.resourceName);
					// The request code is an MD5 of the first 8 and last 8 characters of the first
					// digest; for a 32-character hex digest that is characters 0-7 joined with
					// 24-31.
					String code = CommonUtils.md5(md5.substring(0, 8)
							+ md5.substring(md5.length() - 8, md5.length()));

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("phone_number",
							phonenumber));
					params.add(new BasicNameValuePair("company_id", "102"));
					params.add(new BasicNameValuePair("member_id", ""));
					params.add(new BasicNameValuePair("resource_name",
							"examplecorp"));
					params.add(new BasicNameValuePair("code", code));
					String strResult = HttpUtil.post(AppConfig.connectTimeout,
							AppConfig.connectTimeout, sendSmsUrl, params);
					log.infoIfEnabled(" strResult " + strResult);
					if (strResult != null) {
						if (!strResult.contains("<code>1</code>")) {
							if (strResult.contains("info")) {
								// Adding 6 skips the "<info>" tag itself: in "<info>abc</info>"
								// the text starts at index 6 and ends at 9, giving "abc".
								sendCodeMessage = strResult
										.substring(
												strResult.indexOf("<info>") + 6,
												strResult.indexOf("</info>"));

								Message msg = Message.obtain();
								msg.what = 701;
								handler.sendMessage(msg);
							}
						}
					}

				} catch (Exception e) {
					// Any failure, including a parse error, is reported as 701 so the button and
					// timer are reset.
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = 701;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	// 验证码按钮的倒计时
	class CodeCountDownTimer extends CountDownTimer {
		/**
		 * onCreate builds one instance with 90000 ms and a 1000 ms tick; onTick keeps the button
		 * disabled and onFinish re-enables it.
		 */
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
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
			// Shows whole seconds left, e.g. 89400 ms remaining gives "89".
			verifyCodeButton.setText(millisUntilFinished / 1000
					+ "秒后获取");
		}

	}

	/**
	 * The server receives the same timestamp in register_time and inside the signature, so one
	 * timestamp value must be used for both.
	 */
	private void registerNewPassword() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String timestamp = (new Date().getTime() / 1000) + "";

					List<NameValuePair> nparams = new ArrayList<NameValuePair>();

					nparams.add(new BasicNameValuePair("phone_number",
							phoneNumber));
					nparams.add(new BasicNameValuePair("register_time", timestamp));
					nparams.add(new BasicNameValuePair("resource_name",
							AppConfig.resourceName));
					nparams.add(new BasicNameValuePair("register_code",
							registerCode));

					// Unlike the SMS signature, this digest also covers the verification code
					// typed by the user.
					String nmd5 = velravo.vhs.healthrun.util.CommonUtils
							.md5("vhsweb" + phoneNumber + registerCode
									+ timestamp + AppConfig.resourceName);

					String code = CommonUtils.md5(nmd5.substring(0, 8)
							+ nmd5.substring(nmd5.length() - 8, nmd5.length()));

					nparams.add(new BasicNameValuePair("code", code));

					String strResult = HttpUtil.post(AppConfig.connectTimeout,
							AppConfig.connectTimeout, updatePasswordUrl, nparams);

					// 返回内容中含有新密码，不写入日志
					log.infoIfEnabled("regisotr strResult received: " + (strResult != null));
					if (strResult != null) {
						if (strResult.contains("<code>1</code>")) {

							if (strResult.contains("info")) {
								// The text between <info> and </info> is taken as the new password
								// and committed to preferences before 601 is posted, so the
								// handler and any later onCreate see the same value.
								newPassword = strResult.substring(strResult
										.indexOf("<info>") + 6, strResult
										.indexOf("</info>"));
								SharedPreferences.Editor pEditor = prefs.edit();
								pEditor.putString(
										"get_new_password_key",
										newPassword);
								pEditor.commit();

								Message msg = Message.obtain(); 
								msg.what = 601;
								handler.sendMessage(msg);
							} else {
								// A success reply without an info element still reports failure,
								// shown with whatever registerMessage holds.
								handler.sendEmptyMessage(602);
							}
						} else {
							if (strResult.contains("info")) {
								registerMessage = strResult.substring(
										strResult.indexOf("<info>") + 6,
										strResult.indexOf("</info>"));
								Message msg = Message.obtain();
								msg.what = 602;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(602);
							}
						}
					} else {
						Message msg = Message.obtain();
						msg.what = 602;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = 602;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Created as a field initializer while the activity is being built on the main thread, so
	 * handleMessage runs on the UI thread where touching views is allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The get-password button is not re-enabled here.
			case 601: // 获得新密码成功
				progressBar.setVisibility(View.GONE);
				if (newPassword != null && !newPassword.equals("")) {
					newPasswordLayout.setVisibility(View.VISIBLE);
					newPasswordText.setText(newPassword);
				}
				break;
			// Shows registerMessage, hides the progress bar and re-enables the button so the user
			// can retry.
			case 602:
				UndoBarController.showUndoBar(PasswordGetBackActivity.this,
						registerMessage, PasswordGetBackActivity.this, 1);
				progressBar.setVisibility(View.GONE);
				getPasswordButton.setEnabled(true);
				if (codeTimer != null) {
					codeTimer.cancel();
				}
				break;
			case 701:
				UndoBarController.showUndoBar(PasswordGetBackActivity.this,
						sendCodeMessage, PasswordGetBackActivity.this, 1);
				progressBar.setVisibility(View.GONE);
				getPasswordButton.setEnabled(true);
				if (codeTimer != null) {
					codeTimer.cancel();
				}
				// Unlike 602, this also resets the code button at once instead of waiting for the
				// countdown to finish.
				verifyCodeButton.setText("重新获取");
				verifyCodeButton.setClickable(true);
				verifyCodeButton.setEnabled(true);
				break;
			case 804:
				UndoBarController.showUndoBar(PasswordGetBackActivity.this,
						AppConfig.netBadRetryHint, PasswordGetBackActivity.this, 1);
				progressBar.setVisibility(View.GONE);
				getPasswordButton.setEnabled(true);
				codeTimer.cancel();
				if (codeTimer != null) {
					codeTimer.cancel();
				}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_getback);
		App.getInstance().addActivity(this);

		// 获得新密码的按钮
		getPasswordButton = (Button) findViewById(R.id.getPasswordBackBtn);

		// 验证码获得的按钮
		verifyCodeButton = (Button) findViewById(R.id.fpverifyCodeBtn);

		// 清除原有密码的按钮
		cleanPasswordButton = (Button) findViewById(R.id.cleanPassowdBtn);

		// 返回键
		backButton = (Button) findViewById(R.id.btn_back_password_getback);
		// 电话的输入框
		phoneEdit = (ClearEditText) findViewById(R.id.phoneNumberCE);

		// 验证码的输入框
		verifyCodeEdit = (ClearEditText) findViewById(R.id.verifyCodeCE);

		// 展示新密码的布局
		newPasswordLayout = (LinearLayout) findViewById(R.id.showNewPasswordLL);

		// 展示新密码
		newPasswordText = (TextView) findViewById(R.id.showNewPasswordResultTV);
		sendCodeMessage = AppConfig.smsSendFailMsg;
		registerMessage = AppConfig.netBadRetryHint;
		progressBar = (ProgressBar) findViewById(R.id.pb_getback);
		// The password file is read at start-up; an empty string under the key means nothing to
		// show.
		prefs = this.getSharedPreferences("pasfilesff", 0);
		newPassword = prefs.getString("get_new_password_key", "");
		if (newPassword != null && !newPassword.equals("")) {
			newPasswordLayout.setVisibility(View.VISIBLE);
			newPasswordText.setText(newPassword);
		}
		// The same timer object is reused; calling start on it again restarts the 90-second count.
		codeTimer = new CodeCountDownTimer(90000, 1000);
		updatePasswordUrl = "https://service.example/index.php?m=VhsInterface&a=updateMemberForLose";

		sendSmsUrl = "https://service.example/index.php?m=VhsInterface&a=losePasswordSendsms";

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		cleanPasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Storing an empty string rather than removing the key makes the onCreate check
				// hide the layout next time too.
				SharedPreferences.Editor pEditor = prefs.edit();
				pEditor.putString("get_new_password_key", "");
				pEditor.commit();
				newPasswordLayout.setVisibility(View.GONE);
			}
		});

		verifyCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View element) {
				if (!NetworkUtil.isNetworkAvailable(PasswordGetBackActivity.this)) {
					UndoBarController.showUndoBar(PasswordGetBackActivity.this,
							AppConfig.netErrorHint,
							PasswordGetBackActivity.this, 1);
				} else {
					phoneNumber = phoneEdit.getText().toString();
					// Accepts only 11 characters starting with "1"; the text is not otherwise
					// checked for digits.
					if (phoneNumber == null || phoneNumber.length() != 11
							|| !phoneNumber.startsWith("1")) {
						UndoBarController
								.showUndoBar(PasswordGetBackActivity.this,
										AppConfig.phoneFormatMsg,
										PasswordGetBackActivity.this, 1);
						phoneEdit.requestFocus();
					} else {
						// The countdown starts before the request so the button is locked at once;
						// a failed send cancels it through 701.
						codeTimer.start();
						sendSmsCode(phoneNumber);
					}
				}
			}
		});

		getPasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetworkUtil.isNetworkAvailable(PasswordGetBackActivity.this)) {
					UndoBarController.showUndoBar(PasswordGetBackActivity.this,
							AppConfig.netErrorHint,
							PasswordGetBackActivity.this, 1);
				} else {
					phoneNumber = phoneEdit.getText().toString();
					registerCode = verifyCodeEdit.getText().toString();
					if (phoneNumber == null || phoneNumber.length() != 11
							|| !phoneNumber.startsWith("1")) {
						UndoBarController
								.showUndoBar(PasswordGetBackActivity.this,
										AppConfig.phoneFormatMsg,
										PasswordGetBackActivity.this, 1);
						phoneEdit.requestFocus();
					} else if (registerCode == null
							|| registerCode.length() != 4) {
						UndoBarController.showUndoBar(
								PasswordGetBackActivity.this, "验证码格式不对",
								PasswordGetBackActivity.this, 1);
						verifyCodeEdit.requestFocus();
					} else {
						// 验证码的格式是对的，而且网络可用
						progressBar.setVisibility(View.VISIBLE);
						// Disabled to stop duplicate requests while one is running; 602 re-enables
						// it, 601 leaves it disabled.
						getPasswordButton.setEnabled(false);
						registerNewPassword();
					}

				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from touching the button after the activity is
		// gone.
		if (codeTimer != null) {
			codeTimer.cancel();
		}
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}

	@Override
	public void onUndo(Parcelable token) {
	}
}
