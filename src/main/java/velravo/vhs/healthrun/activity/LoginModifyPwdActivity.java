/*
 * Forces a password change after login, greeting the user by the stored name and choosing both the
 * wording and the next screen from the IS_OLD_USER extra. A tap on the confirm button runs local
 * checks. A worker thread then posts the member id, the stored old password and the new one, turns
 * the server's result field into a message code and sends it to the handler. The handler runs on
 * the main thread, restores the button and progress bar, and either shows an error or moves on.
 * The password field and loginPrefs are shared between the click handler and that thread. Pressing
 * back wipes stored login and user data before closing.
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import org.json.JSONObject;

/** 登录后修改密码界面 */
public class LoginModifyPwdActivity extends Activity implements View.OnClickListener, UndoBarController.UndoListener{
	private static final TagLogger logger = LoggerProvider.getLogger();

    /**
     * Holds login_info: read in onCreate for the token, read by the worker thread for the old
     * password, and overwritten with the new password on success.
     */
    private SharedPreferences loginPrefs;
    private SharedPreferences userPrefs;
    private ClearEditText etPasswordModify;
    private ClearEditText etConfirmModify;
    private Button btnYesModify;
    
    private String token;   
    private String password;
    private String confirmPassword;
    private String url;
    private String result;
    private String memberId;
    private TextView userNameView;
    
    private ProgressBar pbLogin;
    
    /**
     * Set from the intent in onCreate and stays false only when there is no intent; true routes to
     * the home tabs after success, false to the first personal-info screen.
     */
    private boolean isOldUser;
    
  //处理子线程发来的消息的集合
  	private Handler handler = new Handler()
  	{
  		@Override
  		public void handleMessage(Message msg)
  		{
  			super.handleMessage(msg);
  			switch (msg.what)
  			{
  			// finish() after starting the next screen removes this one from the back stack.
  			case 1:// 修改密码成功
  				btnYesModify.setEnabled(true);
  				pbLogin.setVisibility(View.GONE);
  				UndoBarController.showUndoBar(LoginModifyPwdActivity.this,  "修改密码成功", LoginModifyPwdActivity.this,2);
  				if (isOldUser) {
  					Intent intent = new Intent();
                    intent.setClass(LoginModifyPwdActivity.this,TabHomeActivity.class);
                    startActivity(intent);
				}else {
					Intent intent = new Intent();
                    intent.setClass(LoginModifyPwdActivity.this,PersonlInfoFirstInputActivity.class);
                    startActivity(intent);
				}
  				finish();
 				
  				break;
  			// Also reached when the response is null or parsing throws, not only on a refused
  			// connection.
  			case 2:// 服务器连接失败
  				btnYesModify.setEnabled(true);
  				pbLogin.setVisibility(View.GONE);
  				UndoBarController.showUndoBar(LoginModifyPwdActivity.this, AppConfig.netBadRetryHint, LoginModifyPwdActivity.this,1);
  				break;
  			case 5:// 原始密码不正确
  				btnYesModify.setEnabled(true);
  				pbLogin.setVisibility(View.GONE);
  				UndoBarController.showUndoBar(LoginModifyPwdActivity.this,  "原始密码错误!", LoginModifyPwdActivity.this,1);
  				break;
  			case 6:// 新密码不合法
  				btnYesModify.setEnabled(true);
  				pbLogin.setVisibility(View.GONE);
  				UndoBarController.showUndoBar(LoginModifyPwdActivity.this,  AppConfig.passwordTooSimpleMsg, LoginModifyPwdActivity.this,1);
  				break;
  			}
  		}
  	};
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_modify_password);
		App.getInstance().addActivity(this);
		
		etPasswordModify = (ClearEditText) findViewById(R.id.et_password_modify_password);
		etConfirmModify = (ClearEditText) findViewById(R.id.et_confirm_modify_password);
		btnYesModify = (Button) findViewById(R.id.btn_yes_modify_password);
		pbLogin = (ProgressBar) findViewById(R.id.pb_modify_password);
		userNameView = (TextView) findViewById(R.id.userNameTV);
		btnYesModify.setOnClickListener(this);
		findViewById(R.id.btn_back_modify_password).setOnClickListener(this);

		loginPrefs = getSharedPreferences("login_info",Activity.MODE_PRIVATE);
		token = loginPrefs.getString("token_md", "");
		userPrefs = getSharedPreferences("user_info",MODE_PRIVATE);
		memberId = userPrefs.getString("member_id", "");
		
		String userName = userPrefs.getString("name", "");
		String welcome = "首次登录请更改密码";
		// An empty stored name keeps the generic prompt without a salutation.
		if (userName.length() > 0) {
			welcome = "您好，"+userName+ "\n首次登录请更改密码";
		}
		
		Intent intent = getIntent();
		if (intent != null) {
			// Defaults to true, so a caller that omits the extra gets the weak-password wording
			// and the home-tab route.
			isOldUser = intent.getBooleanExtra("IS_OLD_USER", true);
		}
		if (isOldUser) {
			String welcome2 = "您的密码过于简单，请更改密码";
			if (userName.length() > 0) {
				welcome2 = "您好，" + userName + "\n您的密码过于简单，请更改密码";
			}
			userNameView.setText(welcome2);
		}else {
			userNameView.setText(welcome);
		}
		
		url = "https://service.example/index.php?m=Interface&a=changePassword";
		
		// 延时弹出软键盘，方便用户直接输入
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) LoginModifyPwdActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(etPasswordModify, 0);
				timer.cancel();
			}
		};
		timer.schedule(task, 300);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_modify_password: // 返回按钮
			finish();
			break;
		case R.id.btn_yes_modify_password: // 确定按钮
			// With no network none of the field checks run and only the network hint is shown.
			if (NetworkUtil.isNetworkAvailable(LoginModifyPwdActivity.this)){
    		password = etPasswordModify.getText().toString();
    		confirmPassword = etConfirmModify.getText().toString();
    		// 接下来判断输入的密码是否正确
    		if (password == null || "".equals(password)){
    			UndoBarController.showUndoBar(this, AppConfig.passwordEmptyMsg, this,1);
    			etPasswordModify.requestFocus();
    		} else if (password.length() < 6) {
				UndoBarController.showUndoBar(this,AppConfig.passwordFormatMsg, this,1);
				etPasswordModify.requestFocus();
			}else if (CommonUtils.isWeakPassword(password, LoginModifyPwdActivity.this)){
				UndoBarController.showUndoBar(this,AppConfig.passwordTooSimpleMsg, this,1);
				etPasswordModify.requestFocus();
			}else if (!EmailValidator.isValidPassword(password)) {
				UndoBarController.showUndoBar(this,AppConfig.passwordFormatMsg, this,1);
				etPasswordModify.requestFocus();
			} else if (confirmPassword == null || "".equals(confirmPassword)){
				UndoBarController.showUndoBar(this, AppConfig.confirmEmptyMsg, this,1);
				etConfirmModify.requestFocus();
			} else if(password != confirmPassword && !password.equals(confirmPassword)){
				UndoBarController.showUndoBar(this, AppConfig.passwordMismatchMsg, this,1);
				etConfirmModify.requestFocus();
			} else{
				// 格式正确
				// 显示进度条
				pbLogin.setVisibility(View.VISIBLE);
				// Stays disabled until the handler receives any code, which blocks a second
				// submission while the request is in flight.
				btnYesModify.setEnabled(false);
				// 提交修改的密码信息给服务器
				requestPasswordChange();
			}
		}else{
			UndoBarController.showUndoBar(this, AppConfig.netErrorHint, this,1);
		}
		break;

	

		default:
			break;
		}
	}

	/**提交修改密码信息给服务器*/
	private void requestPasswordChange() {
		// Network I/O runs off the main thread; results reach the views only through the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 拼装密码修改信息
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("member_id", memberId));
					// The old password is whatever login_password holds, with a fixed fallback
					// when the key is absent.
					params.add(new BasicNameValuePair("old", loginPrefs.getString("login_password", "666666")));
					params.add(new BasicNameValuePair("new", password));
					// 提交给服务器
					String responseString = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, url, params);
					if (responseString != null) {
						logger.infoIfEnabled("return from server is " + responseString);
						JSONObject responseJsonObject = new JSONObject(responseString);
						// getString throws if the key is missing, which lands in the catch and
						// becomes code 2.
						result = responseJsonObject.getString("result");
                        if (result.equals("8")) {
							// 密码修改成功
							// 发送消息给主线程
							Message msg = Message.obtain();
							msg.what = 1;
							handler.sendMessage(msg);
							// 密码修改成功之后要将密码存入偏好设置中
							SharedPreferences.Editor loginEditor = loginPrefs.edit();
							loginEditor.putString("login_password", password);
							loginEditor.apply();
						}else if (result.equals("1")) {
							Message msg = Message.obtain();
							msg.what = 5;
							handler.sendMessage(msg);
						}else if (result.equals("5")) {
							Message msg = Message.obtain();
							msg.what = 6;
							handler.sendMessage(msg);
						}else {
							Message msg = Message.obtain();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					} else {
						// 服务器无响应
						// 发送消息给主线程
						Message msg = Message.obtain();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = 2;
					handler.sendMessage(msg);
				}

			}
		}).start();
	} 

	
	@Override
	public void onUndo(Parcelable token) {
		
	}
	
	//按下返回键时清空登录和用户信息并关闭界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For back, the password, credit number and points in login_info are blanked and every
		// entry in user_info is removed, each with a synchronous commit, before finish(); false is
		// returned. Any other key gets the default handling.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 密码、信用卡号、积分信息要置空
			SharedPreferences prePreferences = getSharedPreferences("login_info", MODE_PRIVATE);
			SharedPreferences.Editor loginEditor = prePreferences.edit();
			loginEditor.putString("login_password", "");
			loginEditor.putString("credit_number", "");
			loginEditor.putInt("store_points", 0);
			loginEditor.commit();
			// 用户信息也要清空
			SharedPreferences.Editor editor = userPrefs.edit();
			editor.clear();
			editor.commit();
			
			finish();
		}else {
			result  = super.onKeyDown(keyCode, event);
		}
		return result;
	}


}
