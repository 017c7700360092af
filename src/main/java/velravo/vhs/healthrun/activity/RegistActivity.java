/*
 * Registers a new account from a nickname and a twice-entered password. A click on the register
 * button checks the network and the fields, disables the button and starts a worker thread. That
 * thread posts the nickname and password, parses the result field and reports back through a
 * main-thread handler. On result "8" it saves the returned member_id, the nickname and a fixed
 * user type into user_info before signalling success. The handler then opens
 * PersonlInfoFirstInputActivity with that id and finishes. Result "1" marks the nickname as taken;
 * "9", a null response or an exception count as a connection failure.
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import velravo.vhs.healthrun.util.EmailValidator;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.widget.ClearEditText;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/** 注册界面 */
public class RegistActivity extends Activity implements UndoBarController.UndoListener {
	private static final TagLogger logger = LoggerProvider.getLogger();	
	
	private Button registButton;
	private Button backButton;
	
	private ClearEditText nicknameEdit;
	private ClearEditText passwordEdit;
	private ClearEditText confirmEdit;
	private ProgressBar progressBar;
	
	private String registUrl;
	private String nickname;
	private String password;
	private String confirmPassword;
	private String result;
	/**
	 * Written by the worker before message 1 is sent and read by the handler when it builds the
	 * intent; queueing through the Handler orders the write before the read.
	 */
	private String memberId;
	
	  	//处理子线程发来的消息的集合
	private Handler handler = new Handler(){
	  		@Override
	  		public void handleMessage(Message msg) {
	  			super.handleMessage(msg);
	  			switch (msg.what) {
				// The button is left disabled because the activity finishes right after starting
				// the next screen.
				case 1://注册服务器成功
					
					progressBar.setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.putExtra("member_id_from_regist", memberId);
					intent.setClass(RegistActivity.this, PersonlInfoFirstInputActivity.class);
					startActivity(intent);
					
					finish();
					break;
				case 2://服务器连接失败
					UndoBarController.showUndoBar(RegistActivity.this, AppConfig.netBadRetryHint, RegistActivity.this,1);
					progressBar.setVisibility(View.GONE);	
					registButton.setEnabled(true);
					break;
				// Focus returns to the nickname so the user can change it and submit again.
				case 3://昵称已被占用
					UndoBarController.showUndoBar(RegistActivity.this, AppConfig.nickTakenMsg, RegistActivity.this,1);
					progressBar.setVisibility(View.GONE);	
					registButton.setEnabled(true);
					nicknameEdit.requestFocus();
					break;
				}
	  		}
	  	};
	  	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist);
		App.getInstance().addActivity(this);
		nicknameEdit = (ClearEditText) findViewById(R.id.et_nickname_regist);
		passwordEdit = (ClearEditText) findViewById(R.id.et_password_regist);
		confirmEdit = (ClearEditText) findViewById(R.id.et_confirm_regist);
		registButton = (Button) findViewById(R.id.btn_regist);
		backButton = (Button) findViewById(R.id.btn_back_regist);
		progressBar = (ProgressBar) findViewById(R.id.pb_regist);

		
		registUrl =  "http://service.example/index.php?m=Interface&a=registerUser" ;
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		/**
		 * 注册按钮监听器
		 */
		registButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 检查是否可联网
				if (NetworkUtil.isNetworkAvailable(RegistActivity.this)) {
    		/*获取昵称、密码、确认密码*/
	    		nickname = nicknameEdit.getText().toString();
	    		password = passwordEdit.getText().toString();
	    		confirmPassword = confirmEdit.getText().toString();

	    		// 接下来判断输入的密码是否正确
	    		if (nickname == null || "".equals(nickname) || nickname.trim().equals("")){
	    			UndoBarController.showUndoBar(RegistActivity.this, AppConfig.nickEmptyMsg, RegistActivity.this,1);
	    			nicknameEdit.requestFocus(); 
	    		}else if (nickname.getBytes().length < 4 || nickname.getBytes().length > 45) {
					UndoBarController.showUndoBar(RegistActivity.this, AppConfig.nickFormatMsg, RegistActivity.this,1);
					nicknameEdit.requestFocus(); 
				}
	    		else if (password == null || "".equals(password)){
	    			UndoBarController.showUndoBar(RegistActivity.this, AppConfig.passwordEmptyMsg, RegistActivity.this,1);
	    			passwordEdit.requestFocus(); 
	    		}else if (password.length() < 6) {
					UndoBarController.showUndoBar(RegistActivity.this, AppConfig.passwordFormatMsg, RegistActivity.this,1);
					passwordEdit.requestFocus(); 
				}else if (!EmailValidator.isValidPassword(password)) { 
					UndoBarController.showUndoBar(RegistActivity.this, AppConfig.passwordFormatMsg, RegistActivity.this,1);
					passwordEdit.requestFocus(); 
				} else if (confirmPassword == null || "".equals(confirmPassword)){
					UndoBarController.showUndoBar(RegistActivity.this, AppConfig.confirmEmptyMsg, RegistActivity.this,1);
					confirmEdit.requestFocus(); 
				} else if(password != confirmPassword && !password.equals(confirmPassword)){
					UndoBarController.showUndoBar(RegistActivity.this,AppConfig.passwordMismatchMsg, RegistActivity.this,1);
					confirmEdit.requestFocus(); 
				} else{
				// 格式正确
				// 显示进度条
					progressBar.setVisibility(View.VISIBLE);
					// Stays disabled until the handler receives code 2 or 3.
					registButton.setEnabled(false);
					// 提交注册信息给服务器
					requestRegister();
				}
			}else {
					UndoBarController.showUndoBar(RegistActivity.this, AppConfig.netErrorHint, RegistActivity.this,1);
				}
			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}
	
	

	/**提交注册信息给服务器*/
	private void requestRegister() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 拼装注册信息
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("nickname", nickname));
					params.add(new BasicNameValuePair("password",  password));	
					// 提交给服务器
					String responseString = HttpUtil.post(AppConfig.connectTimeout,AppConfig.connectTimeout, registUrl, params);
					if (responseString != null) {
						logger.infoIfEnabled("return from server is " + responseString);						
						JSONObject responseJsonObject = new JSONObject(responseString);
						result = responseJsonObject.getString("result");
						if (result.equals("1")) {
							// 注册失败,昵称已被占用
							Message msg = Message.obtain();
							msg.what = 3;
							handler.sendMessage(msg);
						}else if (result.equals("8")) {
							// 注册成功								
							JSONObject dataJsonObject = responseJsonObject.getJSONObject("data");
							memberId = dataJsonObject.getString("member_id");	
							logger.infoIfEnabled("member_id为" + memberId);
							// 将注册信息存储在偏好文件中
							SharedPreferences sharedPreferences = getSharedPreferences("user_info",Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("member_id", memberId);
							editor.putString("nickname", nickname);
							editor.putString("user_type", "4");
							editor.commit();
							// 注册成功, 发送消息给主线程
							Message msg = Message.obtain();
							msg.what = 1;
							handler.sendMessage(msg);
						}else if(result.equals("9")){
							// 注册失败
				  			Message msg = Message.obtain();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					} else {
						// 注册失败
			  			Message msg = Message.obtain();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// 注册失败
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

	
}
