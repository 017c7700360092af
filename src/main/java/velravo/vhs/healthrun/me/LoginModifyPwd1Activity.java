/*
 * Collects a new password twice, validates it, and submits it by one of two routes picked by the
 * "type" intent extra. Type "1" runs an AsyncTask that posts the login mobile, the verification
 * code and device details; handleResponse then either maps error codes to toasts or verification
 * screens, or stores the returned login profile. Any other type posts the member id and the stored
 * old password on a plain thread, which turns the server's result code into a Message for
 * resultHandler. On success both routes open TabHomeActivity and finish. The back key wipes the
 * stored credentials and profile.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.util.CommonUtils;
import velravo.vhs.healthrun.util.EmailValidator;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.fragment.TabHomeActivity;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.widget.ClearEditText;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class LoginModifyPwd1Activity extends Activity implements View.OnClickListener,	UndoBarController.UndoListener 
{
	/** 用于输出TagLogger日志信息 */
	private static final TagLogger log = LoggerProvider.getLogger();
	// 修改密码相关
	private ClearEditText passwordEdit;
	private ClearEditText confirmEdit;
	private Button submitButton;
	private ProgressBar progressBar;
	/**
	 * Read from user_info in onCreate; only the member-id route sends it.
	 */
	private String memberId;
	// 修改方式："1"时通过手机号和验证码修改
	private String type;
	// 保存验证码
	private String verifyCode;
	/**
	 * Taken from the launching intent and passed to personal-info verification when the member-id
	 * route returns code 2.
	 */
	private String identifyNum;
	private SharedPreferences loginPrefs;
	private SharedPreferences userPrefs;
	/**
	 * Captured from the field on submit. Both background routes read it, and it is written to
	 * login_info on success.
	 */
	private String newPassword;
	private String confirmPassword;
	/**
	 * Created by showLoading and set to null by hideLoading, so a second hideLoading does nothing.
	 */
	protected ProgressDialog loadingDialog = null;
	
	/**
	 * Handles results for the mobile route only. It first re-enables the button and hides the
	 * progress bar, then branches: status FAIL maps errorCode to a toast or a verification screen,
	 * and a "result" object is treated as a fresh login whose profile is saved. A null result, or
	 * one without status, shows a generic error.
	 */
	private void handleResponse( JSONObject result )
	{
		try
		{
			progressBar.setVisibility(View.GONE);
			submitButton.setEnabled(true);
			
			if( result != null && result.has( "status" ) )
			{
				if( "FAIL".equals( result.getString("status") ) )
				{
					String error = result.getString("errorCode");
					if( "-1".equals(error) )
					{
						Toast.makeText(this, "验证码无效", Toast.LENGTH_SHORT).show();
					} else if ("0".equals(error)) {
						Toast.makeText(this, "用户不存在", Toast.LENGTH_SHORT).show();
					} else if ("1".equals(error)) {
						// 需要身份验证
						Intent intent = new Intent();
						intent.setClass(this, Identification1Activity.class);
						startActivity(intent);
					} else if ("2".equals(error)) {
						// 需要个人信息验证
						Intent intent = new Intent();
						intent.setClass(this, PersonalInfoVerify1Activity.class);
						intent.putExtra("objectType", "0");
						intent.putExtra("identifyType", "");
						// This route passes the stored login name, whereas the member-id route
						// passes identifyNum from the intent.
						intent.putExtra("identifyNum", loginPrefs.getString("login_name", ""));
						startActivity(intent);
					} else if ("6".equals(error)) {
						Toast.makeText(this, "用户已离职", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
						
					}
				} else if( result.has("result") )
				{
					JSONObject userInfo = result.getJSONObject("result");
					// getJSONObject throws if profile is absent; the catch below swallows it, so
					// nothing is saved and no screen opens.
					JSONObject profile = userInfo.getJSONObject("profile");
					
					// The stored password is replaced so later logins use the new one.
					SharedPreferences.Editor loginEditor = getSharedPreferences("login_info", MODE_PRIVATE).edit();
					loginEditor.putString( "login_password", newPassword );
					loginEditor.apply();
					
					SharedPreferences.Editor editor = getSharedPreferences("user_info", MODE_PRIVATE).edit();
					
					// Keys present in the profile are copied. The block after this writes empty
					// strings for missing optional keys, so old values for those do not survive;
					// token, member_id, user_type, photo and company_id are kept as they were when
					// absent.
					if( userInfo.has("token") )
					{
						editor.putString("token", userInfo.getString("token"));
					}
					if( profile.has("memberId") )
					{
						editor.putString("member_id", profile.getString("memberId"));
					}
					if( profile.has("userType") )
					{
						editor.putString("user_type", profile.getString("userType"));
					}
					if( profile.has("photoUrl") )
					{
						editor.putString("photo", profile.getString("photoUrl") );
					}
					if ( profile.has("companyId") )
					{
						editor.putString("company_id", profile.getString("companyId"));
					}
					if ( profile.has("gradLevel") )
					{
						editor.putString("level", profile.getString("gradLevel"));
					}
					if ( profile.has("rank2Name") )
					{
						editor.putString("rank2", profile.getString("rank2Name"));
					}
					if ( profile.has("rank3Name") )
					{
						editor.putString("rank3", profile.getString("rank3Name"));
					}
					if ( profile.has("rank4Name") )
					{
						editor.putString("rank4", profile.getString("rank4Name"));
					}
					if ( profile.has("nickname") )
					{
						editor.putString("nickname", profile.getString("nickname"));
					}
					if ( profile.has("height") )
					{
						editor.putString("height", profile.getString("height"));
					}
					if ( profile.has("weight") )
					{
						editor.putString("weight", profile.getString("weight"));
					}
					if ( profile.has("birth") )
					{
						editor.putString("birth", profile.getString("birth"));
					}
					if ( profile.has("sign") )
					{
						editor.putString("sign", profile.getString("sign"));
					}
					if ( profile.has("mobile") )
					{
						editor.putString("mobile", profile.getString("mobile"));
					}
					if ( profile.has("email") )
					{
						editor.putString("email", profile.getString("email"));
					}
					if ( profile.has("sex") )
					{
						editor.putString("sex", profile.getString("sex"));
					}
					if ( profile.has("jobTitle") )
					{
						editor.putString("jobTitle", profile.getString("jobTitle"));
					}
					if ( profile.has("rank") )
					{
						editor.putString("rank", profile.getString("rank"));
					}
					
					// Blanks each optional key the profile lacks; for example, a profile without
					// "sign" leaves sign as "" rather than the previous user's value.
					if( !profile.has("gradLevel") )
					{
						editor.putString("level", "");
					}
					if( !profile.has("nickname") )
					{
						editor.putString("nickname", "");
					}
					if( !profile.has("height") )
					{
						editor.putString("height", "");
					}
					if( !profile.has("weight") )
					{
						editor.putString("weight", "");
					}
					if( !profile.has("birth") )
					{
						editor.putString("birth", "");
					}
					if( !profile.has("sign") )
					{
						editor.putString("sign", "");
					}
					if( !profile.has("mobile") )
					{
						editor.putString("mobile", "");
					}
					if( !profile.has("email") )
					{
						editor.putString("email", "");
					}
					if( !profile.has("sex") )
					{
						editor.putString("sex", "");
					}
					if( !profile.has("jobTitle") )
					{
						editor.putString("jobTitle", "");
					}
					if( !profile.has("rank") )
					{
						editor.putString("rank", "");
					}
					if( !profile.has("rank2Name") )
					{
						editor.putString("rank2", "");
					}
					if( !profile.has("rank3Name") )
					{
						editor.putString("rank3", "");
					}
					if( !profile.has("rank4Name") )
					{
						editor.putString("rank4", "");
					}
					
					// apply updates the in-memory values at once and writes to disk in the
					// background, so the home screen opened next already sees them.
					editor.apply();
					
					Intent intent = new Intent();
					intent.setClass(this, TabHomeActivity.class);
					startActivity(intent);
					// Finishing removes this screen from the back stack, so back from home does
					// not return here.
					finish();
				}
			} else
			{
				Toast.makeText(this, "出错了", Toast.LENGTH_SHORT).show();
			}
		}catch( Exception e )
		{e.printStackTrace();}
	}
	
	/**
	 * 通过手机号修改密码
	 */
	private void changePasswordByMobile()
	{
		// onPostExecute dismisses this dialog before handling the result.
		showLoading();
		new AsyncTask<Void, Void, JSONObject>()
		{
			@Override
			protected JSONObject doInBackground(Void... prams)
			{
				try
				{
					// 获取设备信息
					String brand = android.os.Build.BRAND + "_" + android.os.Build.MODEL;
					// Device brand_model, OS release and app version are sent along with the
					// credentials. A failure here, such as in the package lookup, falls to the
					// outer catch and yields null.
					String osVersion = android.os.Build.VERSION.RELEASE + "";
					String appVersion = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
					
					// This route uses the stored login name as the mobile number; an empty string
					// is sent if none is stored.
					String login_name = loginPrefs.getString( "login_name", "" );
					
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("loginMobile", login_name));
					list.add(new BasicNameValuePair("newPassword", newPassword));
					// verifyCode was taken from the launching intent in onCreate.
					list.add(new BasicNameValuePair("verifyCode", verifyCode));
					list.add(new BasicNameValuePair("device", "Android"));
					list.add(new BasicNameValuePair("brand", brand));
					list.add(new BasicNameValuePair("osVersion", osVersion));
					list.add(new BasicNameValuePair("appVersion", appVersion));
					
					String result = HttpUtil.post(AppConfig.connectTimeout,
							AppConfig.connectTimeout, "http://service.example/japi/identity/partner/changePassword",
							list);
					if (result != null) {
						try {
							return new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on a null body, a JSON error or any exception; handleResponse shows its
				// generic error for null.
				return null;
			}
	
			protected void onPostExecute(JSONObject result)
			{
				super.onPostExecute(result);
				
				hideLoading();
				handleResponse(result);
			}
		}.execute();		
	}

	// 处理通过用户ID修改密码的结果
	private Handler resultHandler = new Handler()
	{
		// Receives codes from changePasswordByMemberId's thread, where what equals the server's
		// result code and 99 stands for network errors, unparsable replies and unknown codes. The
		// dialog is hidden first for every message, each listed case restores the button and
		// progress bar, and 8 moves to the home screen.
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			hideLoading();
			switch( msg.what )
			{
			case 8:
				submitButton.setEnabled(true);
				progressBar.setVisibility(View.GONE);
				UndoBarController.showUndoBar(LoginModifyPwd1Activity.this, "修改密码成功", LoginModifyPwd1Activity.this, 2);
				// 密码修改成功，跳转到首页
				Intent intent = new Intent();
				intent.setClass(LoginModifyPwd1Activity.this, TabHomeActivity.class);
				startActivity(intent);
				finish();
				
				break;
			case 0:
				submitButton.setEnabled(true);
				progressBar.setVisibility(View.GONE);
				UndoBarController.showUndoBar(LoginModifyPwd1Activity.this, "用户不存在", LoginModifyPwd1Activity.this, 1);
				break;
			case -1:
				submitButton.setEnabled(true);
				progressBar.setVisibility(View.GONE);
				UndoBarController.showUndoBar(LoginModifyPwd1Activity.this, "验证码无效", LoginModifyPwd1Activity.this, 1);
				break;
			case 1:
				// 需要进行身份校验
				submitButton.setEnabled(true);
				progressBar.setVisibility(View.GONE);
				Intent intentIdentify = new Intent();
				intentIdentify.setClass(LoginModifyPwd1Activity.this, Identification1Activity.class);
				startActivity(intentIdentify);
				break;
			case 2:
				// 需要进行个人信息验证
				submitButton.setEnabled(true);
				progressBar.setVisibility(View.GONE);
				Intent myIntent = new Intent();
				myIntent.setClass(LoginModifyPwd1Activity.this, PersonalInfoVerify1Activity.class);
				myIntent.putExtra("objectType", "0");
				myIntent.putExtra("identifyType", "");
				myIntent.putExtra("identifyNum", identifyNum);
				startActivity(myIntent);
				
				break;
			case 6:
				submitButton.setEnabled(true);
				progressBar.setVisibility(View.GONE);
				UndoBarController.showUndoBar(LoginModifyPwd1Activity.this, "用户已离职", LoginModifyPwd1Activity.this, 1);
				break;
			case 99:
				submitButton.setEnabled(true);
				progressBar.setVisibility(View.GONE);
				UndoBarController.showUndoBar(LoginModifyPwd1Activity.this, AppConfig.netBadRetryHint, LoginModifyPwd1Activity.this, 1);

				break;
			}
		}
	};
	
	/**
	 * 显示用户加载信息
	 */
	public void showLoading() {
		// Each call builds a new dialog that ignores taps outside it and shows the loading string
		// from resources.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setProgressStyle(3);
		loadingDialog.setMessage(getResources().getString(R.string.loading));
		loadingDialog.show();
	}
	
	/**
	 * 隐藏用户加载信息
	 */
	public void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	public void back( View view )
	{
		this.finish();
	}
	
	/**
	 * Click listener for the view
	 */
	@Override
	public void onClick(View view) {
		// Only the submit button gets this listener in onCreate; the back case handles any other
		// view that routes here by id.
		switch (view.getId()) {
		// back
		case R.id.btn_back_modify_password:
			finish();
			break;
		// modify password
		case R.id.btn_yes_modify_password:
			// Validation runs only when a network is available. Checks go in order: empty, shorter
			// than 6, weak, invalid format, empty confirmation, mismatch. The first failure shows
			// its message, focuses the field and stops.
			if( NetworkUtil.isNetworkAvailable(this) )
			{
				// 修改密码
				newPassword = passwordEdit.getText().toString();
				confirmPassword = confirmEdit.getText().toString();
				// check password submit information
				if (newPassword == null || "".equals(newPassword)) {
					UndoBarController.showUndoBar(this, AppConfig.passwordEmptyMsg, this, 1);
					passwordEdit.requestFocus();
					return;
				} else if (newPassword.length() < 6) {
					UndoBarController.showUndoBar(this, AppConfig.passwordFormatMsg, this, 1);
					passwordEdit.requestFocus();
					return;
				} else if (CommonUtils.isWeakPassword(newPassword, this)) {
					// 密码属于弱密码
					UndoBarController.showUndoBar(this, AppConfig.passwordTooSimpleMsg, this, 1);
					passwordEdit.requestFocus();
					return;
				} else if( !EmailValidator.isValidPassword(newPassword) )
				{
					UndoBarController.showUndoBar(this, AppConfig.passwordFormatMsg, this, 1);
					passwordEdit.requestFocus();
					return;
				} else if (confirmPassword == null || "".equals(confirmPassword)) {
					UndoBarController.showUndoBar(this, AppConfig.confirmEmptyMsg, this, 1);
					confirmEdit.requestFocus();
					return;
				} else if (newPassword == confirmPassword || newPassword.equals(confirmPassword)) {
					// 显示修改密码的状态
					progressBar.setVisibility(View.VISIBLE);
					submitButton.setEnabled(false);
					// Only the exact extra "1" picks the mobile route; a missing extra falls to
					// the member-id route.
					if ("1".equals(type)) {
						// 通过手机号修改密码
						changePasswordByMobile();
						
					} else {
						// 通过用户ID修改密码
						changePasswordByMemberId();

					}
				} else {
					UndoBarController.showUndoBar(this, AppConfig.passwordMismatchMsg, this, 1);
					confirmEdit.requestFocus();
					return;
				}
			} else
			{
				UndoBarController.showUndoBar(this, AppConfig.netErrorHint, this, 1);
			}
			break;
		}
	}
	
	/**
	 * Modify password by memberId
	 */
	private void changePasswordByMemberId() {
		// The dialog is closed by hideLoading at the start of resultHandler.handleMessage.
		showLoading();
		// 该类型的修改密码是用memberId
		new Thread(new Runnable() {
			private String result;

			public void run() {
				try {
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("member_id", memberId));
					
					// The stored old password is sent as both "old" and "oldmd"; the literal
					// default is used when login_info has none.
					String oldPassword = loginPrefs.getString("login_password", "666666");
					
					list.add(new BasicNameValuePair("old", oldPassword));
					list.add(new BasicNameValuePair("oldmd", oldPassword));
					list.add(new BasicNameValuePair("new", newPassword));
					String xmlResult = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, "https://service.example/japi/identity/partner/changePasswordByMemberId", list);
					if (xmlResult != null) {
						log.infoIfEnabled("return from server is " + xmlResult);
						JSONObject obj = new JSONObject(xmlResult);
						result = obj.getString("result");
						// On code 8 the success message is posted before the new password is saved
						// locally, and both happen on this thread.
						if (result.equals("8")) {
							Message msg = Message.obtain();
							msg.what = 8;
							resultHandler.sendMessage(msg);
							
							// 修改密码成功之后，需要将密码写入本地
							SharedPreferences.Editor editor = loginPrefs.edit();
							editor.putString("login_password", newPassword).apply();
						} else if (result.equals("-1")) {
							Message msg = Message.obtain();
							msg.what = -1;
							resultHandler.sendMessage(msg );
							return;
						} else if (result.equals("0")) {
							Message msg = Message.obtain();
							msg.what = 0;
							resultHandler.sendMessage(msg);
						} else if (result.equals("1")) {
							Message msg = Message.obtain();
							msg.what = 1;
							resultHandler.sendMessage(msg);
						} else if (result.equals("2")) {
							Message msg = Message.obtain();
							msg.what = 2;
							resultHandler.sendMessage(msg);
						} else if (result.equals("6")) {
							Message msg = Message.obtain();
							msg.what = 6;
							resultHandler.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.what = 99;
							resultHandler.sendMessage(msg );
							return;
						}
					} else {
						Message msg = Message.obtain();
						msg.what = 99;
						resultHandler.sendMessage(msg );
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = 99;
					resultHandler.sendMessage(msg );
					return;
				} 
			}
		}).start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_modify_password1);
		App.getInstance().addActivity(this);
		
		// type, identifyNum and verifyCode come only from the launching intent and may be null if
		// it lacks them.
		type = getIntent().getStringExtra("type");
		identifyNum = getIntent().getStringExtra("identifyNum");
		verifyCode = getIntent().getStringExtra("verifyCode");
		
		passwordEdit = (ClearEditText) findViewById(R.id.et_password_modify_password);
		confirmEdit = (ClearEditText) findViewById(R.id.et_confirm_modify_password);
		submitButton = (Button) findViewById(R.id.btn_yes_modify_password);
		progressBar = (ProgressBar) findViewById(R.id.pb_modify_password);
		
		submitButton.setOnClickListener(this);
		
		// These are the same files that handleResponse writes through fresh editors and that
		// onKeyDown clears.
		loginPrefs = getSharedPreferences("login_info", MODE_PRIVATE);
		userPrefs = getSharedPreferences("user_info", MODE_PRIVATE);
		memberId = userPrefs.getString("member_id", "");
		
		// 0.3秒后弹出软文字键盘
		final Timer timer = new Timer();
		// One-shot timer: after 300 ms it asks the input manager to show the keyboard for the
		// password field, then cancels itself so its thread ends.
		timer.schedule(new TimerTask() {   
		            public void run() {   
		                InputMethodManager inputManager = (InputMethodManager) LoginModifyPwd1Activity.this.getSystemService(Service.INPUT_METHOD_SERVICE);   
		                inputManager.showSoftInput(passwordEdit, 0);   
		                timer.cancel();
		            }   
		        }, 300);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnVal = false;
		// The back key resets the saved password, credit number and points and clears all of
		// user_info, using commit so the writes finish before the screen closes. Other keys get
		// the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// 返回时清除登录信息
			SharedPreferences.Editor editor = getSharedPreferences("login_info", MODE_PRIVATE).edit();
			editor.putString("login_password", "").putString("credit_number", "").putInt("store_points", 0).commit();
			SharedPreferences.Editor editor2 = userPrefs.edit();
			editor2.clear().commit();
			this.finish();
		} else {
			returnVal = super.onKeyDown(keyCode, event);
		}
		return returnVal;
	}

	@Override
	public void onUndo(Parcelable token) {
	}
}
