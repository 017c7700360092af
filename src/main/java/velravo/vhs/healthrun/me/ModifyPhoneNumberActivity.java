/*
 * Lets the user replace their mobile number after entering a verification code. getVerCode starts
 * a 60-second countdown thread and calls sendVerifyCode; updatePhone shows a progress dialog and
 * calls updateMobile. Each request runs in an AsyncTask whose onPostExecute passes the parsed
 * JSON, or null on failure, to showError or handleUpdateResult on the UI thread. The countdown
 * field is shared between the UI thread and the countdown thread, and the handler field turns that
 * thread's messages into button text. On success the new number is saved in user_info and returned
 * to the caller as phonenumber_back.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.score.DesCipher;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.widget.ClearEditText;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号：该界面用于用户修改自己的手机号。
 * 
 */
public class ModifyPhoneNumberActivity extends Activity {
	/** 手机号输入框 **/
	private ClearEditText phoneNumberEdit;
	/** 返回按钮 **/
	private Button backButton;
	private TextView verifyCodeText;
	private TextView getVerCodeButton;
	/**
	 * Volatile because the UI thread sets it and the countdown thread decrements it; 0 means no
	 * countdown is running, and getVerCode refuses to start while it is above 0.
	 */
	private volatile int countdown = 0;
	private String memberId;
	/**
	 * Null whenever no dialog is showing; dismissProgress resets it to null after dismissing.
	 */
	protected ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 窗口属性设置
		setContentView(R.layout.activity_modify_phonenumber);

		App.getInstance().addActivity(this);

		// 控件实例化
		phoneNumberEdit = (ClearEditText) findViewById(R.id.et_phonenumber_modify_phonenumber);
		backButton = (Button) findViewById(R.id.btn_back_modify_phonenumber);
		verifyCodeText = (TextView) findViewById(R.id.et_phonenumber_modify_vercode);
		getVerCodeButton = (TextView) findViewById(R.id.getVercodeBtn);

		// Prefills the field with the number passed in by the caller, if there is one.
		String phonenumberStr = getIntent().getStringExtra("phonenumber");
		if (phonenumberStr != null && !phonenumberStr.equals("")) {
			phoneNumberEdit.setText(phonenumberStr);
		}

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes without setting a result and reports the event as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Code 0 shows the remaining seconds on the button; code 1 restores the normal label and
	 * colour once the countdown ends.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				getVerCodeButton.setText("重新获取(" + countdown + "s)");
				break;
			case 1:
				getVerCodeButton.setText("获取验证码");
				getVerCodeButton
						.setTextColor(getResources().getColor(R.color.lmobile_btn_font_color));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A second call after a dismiss does nothing, because the field is cleared to null.
	 */
	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void getVerCode(View v) {
		// Ignores taps while a countdown is running, so only one code request and one countdown
		// thread run at a time.
		if (countdown > 0)
			return;

		String phonenumber = phoneNumberEdit.getText().toString();
		if ("".equals(phonenumber)) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Set before the thread starts, so a quick second tap is already blocked by the check
		// above.
		countdown = 60;
		getVerCodeButton.setText("重新获取(60s)");
		getVerCodeButton.setTextColor(getResources().getColor(R.color.lmobile_btn_font2_color));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Trace: the label shows 60, one second passes, the value drops to 59, and so on
				// down to 0. At 0 the label shows 0, one more second passes, and the loop breaks,
				// about 61 seconds in all. Exceptions are ignored and the loop carries on.
				while (true) {
					try {
						handler.sendEmptyMessage(0);
						Thread.sleep(1000);
						if (countdown == 0) {
							break;
						}
						countdown--;
					} catch (Exception e) {
					}
				}
				handler.sendEmptyMessage(1);
			}
		}).start();

		// The request is sent right away and does not depend on the countdown, which keeps running
		// even if the request fails.
		sendVerifyCode();
	}

	/**
	 * Called for every reply. A null reply shows a generic failure toast, errorCode 1, 2 and 3
	 * each get their own toast, and a reply with no errorCode or with another code shows nothing.
	 */
	private void showError(JSONObject jsonObject) {
		if (jsonObject == null) {
			Toast.makeText(this, "获取验证码失败，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			if (jsonObject.has("errorCode")) {
				if ("1".equals(jsonObject.getString("errorCode"))) {
					Toast.makeText(this, "手机号已被使用", Toast.LENGTH_SHORT).show();
				}
				else if ("2".equals(jsonObject.getString("errorCode"))) {
					Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				}
				else if ("3".equals(jsonObject.getString("errorCode"))) {
					Toast.makeText(this, "操作过于频繁，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendVerifyCode() {
		final String phonenumber = phoneNumberEdit.getText().toString();

		// request runs on a background thread through doInBackground, and handleResult runs on the
		// UI thread through onPostExecute.
		new AsyncTask<Void, Void, JSONObject>() {

			protected JSONObject request(Void... params) {
				String url = "http://health-api.example/japi/identity/partner/sendVerifyCode";
				List<NameValuePair> params0 = new ArrayList<NameValuePair>();
				params0.add(new BasicNameValuePair("objectType", "0"));
				params0.add(new BasicNameValuePair("objectAddress", phonenumber));
				params0.add(new BasicNameValuePair("template", "VIP_INVITATION"));
				String jsonString = HttpUtil.post(AppConfig.connectTimeout,
						AppConfig.connectTimeout, url, params0);
				// A missing reply or one that is not JSON both come back as null, which showError
				// turns into the generic failure toast.
				if (jsonString == null) {
					return null;
				}
				try {
					return new JSONObject(jsonString);
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			}

			protected void handleResult(JSONObject json) {
				super.onPostExecute(json);
				showError(json);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				return request(params);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				handleResult(result);
			}

		}.execute();
	}

	public void updatePhone(View v) {
		String phonenumber = phoneNumberEdit.getText().toString();
		String vercode = verifyCodeText.getText().toString();
		if ("".equals(phonenumber)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		if ("".equals(vercode)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}

		// The member id is read when the user submits, and it is an empty string if none is
		// stored.
		SharedPreferences sharedPreferences = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		memberId = sharedPreferences.getString("member_id", "");

		// The dialog opens before the request, and handleUpdateResult closes it first on every
		// path, including a null reply.
		showProgress();
		updateMobile();
	}

	private void updateMobile() {
		final String mobile = phoneNumberEdit.getText().toString();
		final String verifyCode = verifyCodeText.getText().toString();

		new AsyncTask<Void, Void, JSONObject>() {

			protected JSONObject request(Void... params) {
				String url = "https://health-api.example/japi/identity/updateMobile";
				List<NameValuePair> params0 = new ArrayList<NameValuePair>();
				String memberIdStr = "";
				try {
					// If encryption throws, memberIdStr stays empty and the request is still sent
					// with an empty memberId.
					DesCipher cipher = new DesCipher();
					memberIdStr = cipher.encrypt(memberId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				params0.add(new BasicNameValuePair("memberId", memberIdStr));
				params0.add(new BasicNameValuePair("mobile", mobile));
				params0.add(new BasicNameValuePair("verifyCode", verifyCode));
				String jsonString = HttpUtil.post(AppConfig.connectTimeout,
						AppConfig.connectTimeout, url, params0);
				if (jsonString == null) {
					return null;
				}
				try {
					return new JSONObject(jsonString);
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			}

			protected void handleResult(JSONObject json) {
				super.onPostExecute(json);
				handleUpdateResult(json);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				return request(params);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				handleResult(result);
			}

		}.execute();
	}

	/**
	 * Only a reply whose status is "OK" saves the number and closes the screen; errorCode 1, 2 and
	 * 3 show a toast, and any other reply leaves the screen open with no message.
	 */
	private void handleUpdateResult(JSONObject jsonObject) {
		try {
			dismissProgress();
			if (jsonObject == null) {
				Toast.makeText(this, "修改失败，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			if (jsonObject.has("status") && jsonObject.getString("status").equals("OK")) {
				SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
				// commit writes synchronously, so the stored number is updated before the result
				// is handed back and the activity finishes.
				sharedPreferences.edit().putString("mobile",phoneNumberEdit.getText().toString()).commit();

				Intent upBackIntent = new Intent();
				upBackIntent.putExtra("phonenumber_back",
						phoneNumberEdit.getText().toString());
				// The caller gets the number as the phonenumber_back extra along with RESULT_OK.
				setResult(RESULT_OK, upBackIntent);
				finish();
			}
			else if (jsonObject.has("errorCode")) {
				if ("1".equals(jsonObject.getString("errorCode"))) {
					Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
				}
				else if ("2".equals(jsonObject.getString("errorCode"))) {
					Toast.makeText(this, "手机号已存在", Toast.LENGTH_SHORT).show();
				}
				else if ("3".equals(jsonObject.getString("errorCode"))) {
					Toast.makeText(this, "验证码不存在", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showProgress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(3);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.show();
	}
}
