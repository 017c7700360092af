/*
 * Lets the user enter a mobile number, request a verification code for it, and check that code
 * before moving on to the password-change screen. Tapping the code button starts a 60-second
 * background countdown that updates the button through countdownHandler and sends the request in
 * an AsyncTask. Tapping next posts the number and code in a second AsyncTask, and
 * onVerifyCodeResult saves both to the "loginUserInfo" preferences before opening
 * LoginModifyPwd2Activity. The countdown field is shared between the countdown thread and the UI
 * thread, which is why it is volatile.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.util.HttpUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginMobileEditActivity extends Activity {

	private TextView mobileText;
	private TextView verifyCodeText;
	private TextView getVerCodeButton;
	
	/**
	 * 倒计时时间（秒）
	 */
	private volatile int countdown = 0;
	/**
	 * Runs on the thread that created the activity. Message 0 shows the seconds left in countdown,
	 * and message 1 restores the original label and colour once the countdown thread reaches zero.
	 */
	private Handler countdownHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			switch(msg.what)
			{
			case 0:
				getVerCodeButton.setText("重新获取("+countdown+"s)");
				break;
			case 1:
				getVerCodeButton.setText("获取验证码");
				getVerCodeButton.setTextColor(getResources().getColor(R.color.lmobile_btn_font_color));
				break;
			}
		}
	};
	
	private void initViews()
	{
		mobileText = (TextView) findViewById(R.id.mobileText);
		verifyCodeText = (TextView) findViewById(R.id.vercodeText);
		getVerCodeButton = (TextView) findViewById(R.id.getVercodeBtn);
	}
	
	/**
	 * Only reports failures. A null result (no body, or a body that is not JSON) gives a generic
	 * toast, and errorCode 1, 2 and 3 map to specific toasts. Any other code, or a reply with no
	 * errorCode, shows nothing, so a successful send is silent.
	 */
	private void handleSendCodeError( JSONObject result )
	{
		if( result == null )
		{
			Toast.makeText(this, "验证码发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		try
		{
			if( result.has("errorCode") )
			{
				if ("1".equals(result.getString("errorCode"))) {
					Toast.makeText(this, "手机号已被使用", Toast.LENGTH_SHORT).show();
				} else if ("2".equals(result.getString("errorCode"))) {
					Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				} else if ("3".equals(result.getString("errorCode"))) {
					Toast.makeText(this, "操作过于频繁，请稍后再试", Toast.LENGTH_SHORT).show();
				} 
			}
		} catch( Exception e )
		{e.printStackTrace();}
	}
	
	/**
	 * 获取验证码
	 */
	private void sendVerifyCode()
	{
		// Read on the UI thread before the task starts, because doInBackground runs off the main
		// thread and must not touch views.
		final String mobile = mobileText.getText().toString();
		
		new AsyncTask<Void, Void, JSONObject>()
		{
			@Override
			protected JSONObject doInBackground(Void... prams)
			{
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// objectType "0" with the number as objectAddress; checkVerifyCode sends the same
				// pair so the server can match the code to this number.
				list.add(new BasicNameValuePair("objectType","0"));
				list.add(new BasicNameValuePair("objectAddress",mobile));
				list.add(new BasicNameValuePair("template","VIP_INVITATION"));
				
				String result = HttpUtil.post(AppConfig.connectTimeout,
						AppConfig.connectTimeout, 
						"http://service.example/japi/identity/partner/sendVerifyCode", list);
				// A null body and an unparsable body both end as null, which handleSendCodeError
				// treats as a send failure.
				if( result != null )
				{
					try
					{
						return new JSONObject( result );
					} catch( JSONException e )
					{
						e.printStackTrace();
					}
				}
				
				return null;
			}

			protected void onPostExecute(JSONObject result)
			{
				super.onPostExecute(result);
				
				handleSendCodeError(result);
			}
		}.execute();
	}
	
	private void onVerifyCodeResult( JSONObject result )
	{
		try
		{
			// Anything other than status "OK", including a null result, is treated as a wrong
			// code.
			if( result != null && result.has("status") && "OK".equals( result.getString("status") ) )
			{
				// The mobile number and code are read from the fields again here, so anything
				// typed while the check was running is what gets stored.
				SharedPreferences.Editor editor = getSharedPreferences("loginUserInfo", MODE_PRIVATE).edit();
				editor.putString("mobile", mobileText.getText().toString());
				editor.putString("verifyCode", verifyCodeText.getText().toString());
				editor.apply();
				
				Intent intent = new Intent();
				intent.setClass(this, LoginModifyPwd2Activity.class);
				startActivity(intent);
			} else
			{
				Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
			}
		} catch(Exception e)
		{}
	}
	
	/**
	 * 校验验证码
	 */
	private void checkVerifyCode()
	{
		final String mobile = mobileText.getText().toString();
		final String verifyCode = verifyCodeText.getText().toString();
		
		new AsyncTask<Void, Void, JSONObject>()
		{
			@Override
			protected JSONObject doInBackground(Void... prams)
			{
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("objectType","0"));
				list.add(new BasicNameValuePair("objectAddress",mobile));
				list.add(new BasicNameValuePair("verifyCode",verifyCode));
				
				String result = HttpUtil.post(AppConfig.connectTimeout,
						AppConfig.connectTimeout, 
						"http://service.example/japi/identity/partner/checkVerifyCode", list);
				if( result != null )
				{
					try
					{
						return new JSONObject( result );
					} catch( JSONException e )
					{
						e.printStackTrace();
					}
				}
				
				return null;
			}

			protected void onPostExecute(JSONObject result)
			{
				super.onPostExecute(result);

				onVerifyCodeResult(result);
			}
		}.execute();
	}
	
	/**
	 * 返回按钮
	 */
	public void back( View view )
	{
		finish();
	}
	
	/**
	 * 获取验证码
	 */
	public void getVerCode( View view )
	{
		// A countdown above zero means a code was requested less than a minute ago, so taps are
		// ignored until the thread brings it back to 0.
		if( countdown <= 0 )
		{
			if( "".equals(mobileText.getText().toString()) )
			{
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			} else
			{
				getVerCodeButton.setText("重新获取(60s)");
				getVerCodeButton.setTextColor( getResources().getColor(R.color.lmobile_btn_font2_color) );
				
				// Set on the UI thread before the thread starts, so a second tap in between is
				// already blocked.
				countdown = 60;
				new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						countdown = 60;
						
						// Each pass posts the current value, sleeps one second, then stops at 0 or
						// decrements. Starting at 60, the label shows 60, 59, … 0 over about 61
						// seconds before message 1 resets it.
						while(true)
						{
							try
							{
								countdownHandler.sendEmptyMessage(0);
								
								Thread.sleep(1000);
								
								if( countdown == 0 )
								{
									countdownHandler.sendEmptyMessage(1);
									break;
								}
								
								countdown--;
								
							} catch(Exception e)
							{
								// Do nothing
							}
						}
					}
				}).start();
				
				// The request goes out after the countdown has begun, so the button stays locked
				// for the full period even if the send fails.
				sendVerifyCode();
			}
		}
	}
	
	public void next( View view )
	{
		checkVerifyCode();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginmobile_edit);
		// Registered with the App instance here and removed in onDestroy, so the app's activity
		// list follows this screen's lifetime.
		App.getInstance().addActivity(this);
		initViews();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}
}
