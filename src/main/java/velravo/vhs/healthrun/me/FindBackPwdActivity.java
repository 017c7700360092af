/*
 * Drives the first step of password recovery: the user enters a phone number, requests an SMS
 * verification code, then submits the code for checking. getVerCode starts a once-per-second
 * countdown thread. That thread shares the countdown field with the handler, which relabels the
 * request button. At the same time getVerCode sends the code request through an AsyncTask, whose
 * reply goes to showSendCodeError. next runs checkVerifyCode, whose reply goes to
 * handleVerifyResult. When the code is confirmed, the number and code are saved to preferences and
 * passed to LoginModifyPwd1Activity.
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

/**
 * 
 * 找回密码进入的界面
 * 
 *
 */
public class FindBackPwdActivity extends Activity{
	
	/**
	 *验证码输入框
	 */
	private TextView vercodeText;
	
	/**
	 *手机号输入框
	 */
	private TextView mobileText;
	
	/**
	 *获取验证码按钮文本
	 */
	private TextView getVercodeBtn;
	
	/**
	 *验证码倒计时
	 */
	private int countdown=0;
	
	/**
	 * Runs on the main thread and reads countdown when each message arrives: message 0 shows the
	 * seconds left, message 1 restores the request label.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				getVercodeBtn.setText(countdown+"秒后获取");
				break;
			case 1:
				getVercodeBtn.setText("获取验证码");
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 
	 * 绑定组件
	 * 
	 */
	private void bindViews() {
		mobileText=((TextView)findViewById(R.id.mobileText));
		vercodeText = ((TextView) findViewById(R.id.vercodeText));
		getVercodeBtn=((TextView)findViewById(R.id.getVercodeBtn));
	}
	
	/**
	 * 
	 * 显示发送验证码失败的提示
	 * 
	 * @param ret
	 */
	private void showSendCodeError(JSONObject ret)
	{
		try {
			// Only a null reply or an errorCode of 1, 2 or 3 produces a toast; any other reply,
			// including a successful one, shows nothing.
			if(ret==null)
			{
				Toast.makeText(this, "验证码发送失败，请稍后再试", 0).show();
			}
			else if(ret.has("errorCode"))
			{
				if("1".equals(ret.getString("errorCode")))
				{
					Toast.makeText(this, "手机号已被使用", 0).show();
				}
				else if("2".equals(ret.getString("errorCode")))
				{
					Toast.makeText(this, "手机号格式不正确", 0).show();
				}
				else if("3".equals(ret.getString("errorCode")))
				{
					Toast.makeText(this, "操作过于频繁，请稍后再试", 0).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * 发送验证码
	 * 
	 */
	private void sendVerifyCode()
	{
		// Read on the main thread before the task starts, because doInBackground runs on a worker
		// thread and should not touch the views.
		final String mobile=mobileText.getText().toString();
		new AsyncTask<Void, Void, JSONObject>()
		{
			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> param=new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("objectType", "0"));
				param.add(new BasicNameValuePair("objectAddress", mobile));
				param.add(new BasicNameValuePair("template", "VIP_INVITATION"));
				String url = "http://api.example/japi/identity/partner/sendVerifyCode";
				String ret=HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, url,param);
				// A null reply and a reply that is not valid JSON both end as a null result, which
				// showSendCodeError reports as a failed send.
				if(ret!=null)
				{
					try {
						JSONObject json=new JSONObject(ret);
						return json;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(JSONObject result)
			{
				super.onPostExecute(result);
				showSendCodeError(result);
			}
		}.execute();
	}
	
	/**
	 * 
	 * 验证码校验结果处理
	 * 
	 * @param json
	 */
	private void handleVerifyResult(JSONObject json)
	{
		try {
			// Success needs a non-null reply whose status is exactly "OK"; a null reply, a missing
			// status or any other value falls through to the error toast.
			if(json!=null&&json.has("status")&&"OK".equals(json.getString("status")))//验证码验证正确
			{
				//保存输入的手机号
				SharedPreferences preferences=getSharedPreferences("user_info", 0);
				SharedPreferences.Editor ePref=preferences.edit();
				ePref.putString("mobile", mobileText.getText().toString());
				ePref.apply();
				
				//保存登录信息
				SharedPreferences prefs=getSharedPreferences("login_info", 0);
				SharedPreferences.Editor ePrefs=prefs.edit();
				ePrefs.putString("login_name", mobileText.getText().toString());
				ePrefs.putString("verifyCode", vercodeText.getText().toString());
				ePrefs.apply();
				
				// The next screen receives the number, the code and type "1"; this screen is not
				// finished, so it stays in the back stack.
				Intent mIntent=new Intent();
				mIntent.putExtra("identifyNum", mobileText.getText().toString());//手机号
				mIntent.putExtra("verifyCode", vercodeText.getText().toString());//验证码
				mIntent.putExtra("type", "1");//找回密码类型
				mIntent.setClass(this, LoginModifyPwd1Activity.class);
				startActivity(mIntent);
			}
			else
			{
				Toast.makeText(this, "验证码错误", 0).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * 检查验证码输入是否正确
	 * 
	 */
	private void checkVerifyCode()
	{
		final String mobile=mobileText.getText().toString();
		final String verifyCode=vercodeText.getText().toString();
		// Empty fields are rejected locally, so no request is sent for them.
		if("".equals(mobile))
		{
			Toast.makeText(this, "手机号不能为空", 0).show();
		}
		else if("".equals(verifyCode))
		{
			Toast.makeText(this, "验证码不能为空", 0).show();
		}
		else
		{
			new AsyncTask<Void, Void, JSONObject>()
			{
				@Override
				protected JSONObject doInBackground(Void... params) {
					List<NameValuePair> param=new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("objectType", "0"));
					param.add(new BasicNameValuePair("objectAddress", mobile));
					param.add(new BasicNameValuePair("verifyCode", verifyCode));
					String url = "http://api.example/japi/identity/partner/checkVerifyCode";
					String ret=HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, url,param);
					if(ret!=null)
					{
						try {
							JSONObject json=new JSONObject(ret);
							return json;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(JSONObject result)
				{
					super.onPostExecute(result);
					handleVerifyResult(result);
				}
			}.execute();
		}
	}
	
	/**
	 * 
	 * 返回按钮点击事件
	 * 
	 * @param v
	 */
	public void back(View v)
	{
		finish();
	}
	
	/**
	 * 
	 * 获取验证码按钮点击事件
	 * @param v
	 */
	public void getVerCode(View v)
	{
		// A countdown above zero means a code was requested within roughly the last minute, so
		// further taps are ignored.
		if(countdown<=0) //未开始发送短信
		{
			String mobile=mobileText.getText().toString();
			if("".equals(mobile))
			{
				Toast.makeText(this, "请输入手机号码", 0).show();
			}
			else
			{
				getVercodeBtn.setText("60秒后获取");
				// The countdown is set before the thread starts, so an immediate second tap
				// already sees it above zero.
				countdown=60;
				new Thread(new Runnable()
				{
					@Override
					public void run() 
					{
						// Each pass posts the current value and sleeps one second. It then either
						// decrements or, at zero, restores the label and stops. Starting from 60
						// this takes 61 passes, about 61 seconds.
						do
						{
							try {
								handler.sendEmptyMessage(0);
								Thread.sleep(1000);
								if(countdown==0)
								{
									handler.sendEmptyMessage(1);
									break;
								}
								else
								{
									countdown--;
								}

							} catch (Exception e) {
				
							}
						}while(true);
					}
				}).start();
				// The code request runs in parallel with the countdown; a failed request does not
				// reset the countdown.
				sendVerifyCode();
			}
		}
	}
	
	/**
	 * 
	 * 下一步按钮点击事件
	 * 
	 * @param v
	 */
	public void next(View v)
	{
		checkVerifyCode();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findback_pwd);
		App.getInstance().addActivity(this);
		bindViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}
	
}
