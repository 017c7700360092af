/*
 * Checks whether a typed old account is known to the server and, if it is accepted, moves on to
 * the mobile-number step. next hands the typed account to requestMemberInfo, which encrypts it
 * with DesUtil and posts it from an AsyncTask worker. The parsed JSON comes back to
 * handleLoginResult on the main thread. Only a reply with status OK and no isEuif key is accepted:
 * the account is saved to the user_info preferences with the profile fields blanked, and
 * LoginMobileEditActivity opens. Every other outcome ends in a toast.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.util.DesUtil;
import velravo.vhs.healthrun.util.HttpUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PersonalInfoVerify3Activity extends Activity{
	/**
	 * Holds the old account typed by the user; it is read once when the request is built and again
	 * when an accepted reply is saved.
	 */
	private EditText accountEditText;
	
	private void bindViews() {
		accountEditText = (EditText) findViewById(R.id.oldAccountText);
	}
	
	public void back(View view) {
		finish();
	}
	
	public void next(View view) {
		requestMemberInfo();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalinfo_verify3);
		// Registers this screen in the App-wide activity list; onDestroy removes it again, so the
		// two calls always pair up.
		App.getInstance().addActivity(this);
		bindViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}
	
	// 请求用户是否为老用户
	private void requestMemberInfo() {
		// Read on the main thread before the task starts, because doInBackground runs on a worker
		// thread where views must not be touched.
		String oldMemberId = accountEditText.getText().toString();

		AsyncTask<Void, Void, JSONObject> asyncTask = new AsyncTask<Void, Void, JSONObject>() {

			@Override
			protected JSONObject doInBackground(Void... params) {
				try {
					List<NameValuePair> pairList = new ArrayList<NameValuePair>();
					// 对用户id进行加密
					String realUserId = DesUtil.encrypt(oldMemberId);
					pairList.add(new BasicNameValuePair("userId", realUserId));
					String result = HttpUtil.post(AppConfig.connectTimeout,
							AppConfig.connectTimeout,
							"http://health-api.example/japi/member/getMemberInfo", pairList);
					// A null reply falls through to return null, and so does any exception, so
					// onPostExecute shows the same network-error toast in both cases.
					if (result != null) {
						return new JSONObject(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					handleLoginResult(result);
				} else {
					Toast.makeText(PersonalInfoVerify3Activity.this, "网络异常，请稍后重试",
							Toast.LENGTH_SHORT).show();
				}
			}

		};
		asyncTask.execute();
	}
	
	// 处理老帐号验证后的返回结果
	private void handleLoginResult(JSONObject jsonObject) {
		try {
			if (jsonObject.has("status")
					&& "OK".equals(jsonObject.getString("status"))) {
				// Only the absence of isEuif is tested and its value is never read, so a reply
				// that carries isEuif with any value, even false, gets the invalid-account toast.
				if (!jsonObject.has("isEuif")) {
					// 不是EUIF用户
					SharedPreferences sharedPreferences = getSharedPreferences("user_info",
							MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// 保存id
					editor.putString("oldMemberId", accountEditText.getText().toString());
					// These empty strings overwrite any profile values already stored under
					// user_info, so the next step starts from a blank profile for this account.
					editor.putString("sex", "");
					editor.putString("height", "");
					editor.putString("weight", "");
					editor.putString("birth", "");
					editor.putString("sign", "");
					//保存用户昵称
					editor.putString("nickname", "");
					editor.apply();
					
					Intent intent = new Intent();
					intent.setClass(this, LoginMobileEditActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(this, "请输入有效账号", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "请输入有效账号", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			
		}
	}
}
