/*
 * Lets a signed-in user change the login password. onClick checks the three fields in a fixed
 * order, shows the progress bar and disables the confirm button, then calls changePassword.
 * changePassword posts the stored member id and the MD5 hashes of the old and new passwords from a
 * worker thread. The worker reports back only through the handler field, whose codes 1, 2 and 5
 * re-enable the button, hide the progress bar and show a bar message. The member id is read once
 * in onCreate, and when the server result is "8" the new password text is also written into the
 * login_info preferences.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.CommonUtils;
import velravo.vhs.healthrun.util.EmailValidator;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.widget.ClearEditText;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 修改密码：该界面实现用户登录密码的修改
 * 
 */
public class ModifyPasswordActivity extends Activity implements View.OnClickListener, UndoBarController.UndoListener {
	/**
	 * Used only to log the raw server response in changePassword.
	 */
	private static final TagLogger log = LoggerProvider.getLogger();
	/** 新密码输入框 **/
	private ClearEditText newPasswordEdit;
	/** 确认密码输入框 **/
	private ClearEditText confirmPasswordEdit;
	/** 旧密码输入框 **/
	private ClearEditText oldPasswordEdit;
	/** 返回按钮 **/
	private Button backButton;
	/** 确定按钮 **/
	private Button confirmButton;
	/** 进度圈 **/
	private ProgressBar progressBar;
	/** 新密码值 **/
	private String newPassword;
	/** 确认密码值 **/
	private String confirmPassword;
	/** 旧密码 **/
	private String oldPassword;
	/** 当前帐号登录后信息存储 **/
	private SharedPreferences loginPrefs;
	/** 用户信息存储 **/
	private SharedPreferences userPrefs;
	/**
	 * Read from user_info in onCreate; it is an empty string when no member_id is stored, and it
	 * is sent to the server as is.
	 */
	private String memberId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 窗口属性设置
		setContentView(R.layout.activity_modify_password);

		// Registers with the app-wide activity list; onDestroy removes it again, so the two calls
		// must stay paired.
		App.getInstance().addActivity(this);

		// 控件实例化
		newPasswordEdit = (ClearEditText) findViewById(R.id.et_password_modify_password);
		confirmPasswordEdit = (ClearEditText) findViewById(R.id.et_confirm_modify_password);
		oldPasswordEdit = (ClearEditText) findViewById(R.id.oldPwdET);

		backButton = (Button) findViewById(R.id.btn_back_modify_password);
		confirmButton = (Button) findViewById(R.id.btn_yes_modify_password);
		progressBar = (ProgressBar) findViewById(R.id.pb_modify_password);

		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		// Kept as a field because the worker thread in changePassword writes the new password here
		// after a successful change.
		loginPrefs = getSharedPreferences("login_info", Context.MODE_PRIVATE);// 当前帐号登录信息
		userPrefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		memberId = userPrefs.getString("member_id", "");

		// 弹出软键盘
		oldPasswordEdit.requestFocus();
		// The soft keyboard is requested 300 ms later on the Timer's own thread, and the task
		// cancels the timer after its single run so that thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(newPasswordEdit, 0);
				timer.cancel();
			}
		}, 300);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}

	/**
	 * 点击事件处理
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_modify_password:
			finish();
			break;
		case R.id.btn_yes_modify_password:
			// 判断网络是否可用
			if (!NetworkUtil.isNetworkAvailable(this)) {
				UndoBarController.showUndoBar(ModifyPasswordActivity.this, AppConfig.netErrorHint,
						ModifyPasswordActivity.this, 1);
				return;
			}
			newPassword = newPasswordEdit.getText().toString();
			confirmPassword = confirmPasswordEdit.getText().toString();
			oldPassword = oldPasswordEdit.getText().toString();
			// Checks run in this order: old password empty, new password empty, shorter than 6,
			// weak, bad format, confirmation empty, mismatch. Each failure shows one message,
			// focuses its field and returns, so only the first failing rule is reported.
			if (oldPassword == null || "".equals(oldPassword)) {
				oldPasswordEdit.requestFocus();
				UndoBarController.showUndoBar(ModifyPasswordActivity.this, "原始密码不能为空",
						ModifyPasswordActivity.this, 1);
				return;
			}
			if (newPassword == null || "".equals(newPassword)) {
				UndoBarController.showUndoBar(ModifyPasswordActivity.this, AppConfig.passwordEmptyMsg,
						ModifyPasswordActivity.this, 1);
				newPasswordEdit.requestFocus();
				return;
			}
			// For example, "abc12" has length 5 and stops here with passwordFormatMsg before the
			// weak-password check runs; isValidPassword below reports with the same message.
			if (newPassword.length() < 6) {
				UndoBarController.showUndoBar(ModifyPasswordActivity.this, AppConfig.passwordFormatMsg,
						ModifyPasswordActivity.this, 1);
				newPasswordEdit.requestFocus();
				return;
			}
			if (CommonUtils.isWeakPassword(newPassword, this)) {
				UndoBarController.showUndoBar(ModifyPasswordActivity.this, AppConfig.passwordTooSimpleMsg,
						ModifyPasswordActivity.this, 1);
				newPasswordEdit.requestFocus();
				return;
			}

			if (!EmailValidator.isValidPassword(newPassword)) {
				UndoBarController.showUndoBar(ModifyPasswordActivity.this, AppConfig.passwordFormatMsg,
						ModifyPasswordActivity.this, 1);
				newPasswordEdit.requestFocus();
				return;
			}

			if (confirmPassword == null || "".equals(confirmPassword)) {
				UndoBarController.showUndoBar(ModifyPasswordActivity.this, AppConfig.confirmEmptyMsg,
						ModifyPasswordActivity.this, 1);
				confirmPasswordEdit.requestFocus();
				return;
			}

			// Reached only with a non-empty confirmation; any difference from the new password
			// shows the mismatch message and focuses the confirmation field.
			if (newPassword != confirmPassword && !newPassword.equals(confirmPassword)) {
				UndoBarController.showUndoBar(ModifyPasswordActivity.this, AppConfig.passwordMismatchMsg,
						ModifyPasswordActivity.this, 1);
				confirmPasswordEdit.requestFocus();
				return;
			}

			// The button stays disabled until the handler receives code 1, 2 or 5, so a second tap
			// cannot start another request while this one runs.
			progressBar.setVisibility(View.VISIBLE);
			confirmButton.setEnabled(false);
			changePassword();
			break;
		default:
			break;
		}
	}

	/**
	 * 方法功能：修改用户密码
	 *
	 */
	private void changePassword() {
		// Android forbids network access on the main thread, so the request runs on a new thread
		// and hands its outcome to the handler as a Message.
		new Thread(new Runnable() {
			private String result;

			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("member_id", memberId));
					// Both passwords are sent as CommonUtils.md5 digests, never as the typed text.
					params.add(new BasicNameValuePair("old", CommonUtils.md5(oldPassword)));
					params.add(new BasicNameValuePair("oldmd", "2"));
					params.add(new BasicNameValuePair("new", CommonUtils.md5(newPassword)));

					String strUrl = "https://health-api.example/japi/identity/partner/changePasswordByMemberId";

					// The same timeout value is passed for both timeout arguments; a null reply is
					// treated as a failed request and ends in code 2.
					String jsonString = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, strUrl, params);

					Message msg;
					if (jsonString != null) {
						log.infoIfEnabled("return from server is " + jsonString);

						JSONObject jsonObj = new JSONObject(jsonString);
						// getString throws when the reply has no "result" key, and that exception
						// lands in the catch below as code 2.
						result = jsonObj.getString("result");

						// Mapping: "8" becomes code 1 (success), "1" becomes code 5 (wrong old
						// password), and any other value becomes code 2.
						if (result.equals("8")) {
							msg = Message.obtain();
							msg.what = 1;
							handler.sendMessage(msg);

							// 保存新密码
							SharedPreferences.Editor editor = loginPrefs.edit();
							editor.putString("login_password", newPassword);
							editor.apply();
						}
						else if (result.equals("1")) {
							msg = Message.obtain();
							msg.what = 5;
							handler.sendMessage(msg);
						}
						else {
							msg = Message.obtain();
							msg.what = 2;
							handler.sendMessage(msg);
						}

					} else {
						msg = Message.obtain();
						msg.what = 2;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					// Any failure here, including a reply that is not JSON, is reported as code 2,
					// the generic retry hint.
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = 2;
					handler.sendMessage(msg);
				}

			}
		}).start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may touch the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// After showing the success bar the activity finishes at once.
			case 1:
				// 修改密码成功
				confirmButton.setEnabled(true);
				progressBar.setVisibility(View.GONE);
				UndoBarController.showUndoBar(ModifyPasswordActivity.this, "修改密码成功",
						ModifyPasswordActivity.this, 2);
				finish();
				break;
			case 2:
				// 请求异常
				confirmButton.setEnabled(true);
				progressBar.setVisibility(View.GONE);
				UndoBarController.showUndoBar(ModifyPasswordActivity.this, AppConfig.netBadRetryHint,
						ModifyPasswordActivity.this, 1);
				break;
			case 5:
				// 原始密码错误
				confirmButton.setEnabled(true);
				progressBar.setVisibility(View.GONE);
				UndoBarController.showUndoBar(ModifyPasswordActivity.this, "原始密码错误!",
						ModifyPasswordActivity.this, 1);
				break;
			}
		}
	};

	/**
	 * Required by UndoListener; a tap on a bar's action does nothing on this screen.
	 */
	@Override
	public void onUndo(Parcelable token) {
	}
}
