/*
 * Shows a guide screen with a five-second countdown, then moves on to the home tab screen, or to a
 * web page when clickGo is triggered. A guide-view count stored by PreferenceStore decides whether
 * the countdown runs, which label it shows, and whether the agreement is marked read. Tapping the
 * countdown text and the timer's onFinish follow the same path. When the stored count is 4 they
 * mark the agreement read, then they add one to the count and open the home screen.
 */
package velravo.vhs.healthrun.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.club.activity.BaseActivity;
import velravo.vhs.healthrun.util.PreferenceStore;
import velravo.vhs.healthrun.fragment.TabHomeActivity;
import velravo.vhs.healthrun.score.DesCipher;
import velravo.vhs.healthrun.web.InviteWebActivity;

public class GuideActivity extends BaseActivity{
	//倒计时显示
	private TextView skipText;
	private SharedPreferences userPrefs;
	
	 /**  倒计类  */ 
	private SkipCountDownTimer skipTimer;
	
	/** 
	 * 跳转到首页
	 */
	private void goToHome(){

		//进入首页
		Intent intent = new Intent(this,TabHomeActivity.class);
		startActivity(intent);
		finish();
		
	}
	
	/** 进入广告连接   */ 
	public void clickGo(View view ){
		 String memberIdDes="";
		try {
			DesCipher desCipher = new DesCipher();
			// If encryption throws, memberIdDes stays empty and the page still opens. This path
			// closes the guide without adding to the view count.
			memberIdDes = desCipher.encrypt(userPrefs.getString("member_id", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String href="http://service.example/jaction/book/index?memberId="+memberIdDes;
		Intent intent = new Intent();
		intent.putExtra("title", "交享阅");
		intent.putExtra("webUrl", href);
		intent.setClass(GuideActivity.this, InviteWebActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		userPrefs = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);// 用户个人参数
		
		setContentView(R.layout.activity_guide);
		
		//倒计时显示文本
		skipText = (TextView)findViewById(R.id.tv_jump);

		//开启倒计时
		if(PreferenceStore.getGuideTimes(GuideActivity.this)<=4){//引导界面浏览不超过5次
			// Runs only while the stored count is at most 4, lasting 5000 ms in 1000 ms steps. At
			// 5 or more no timer starts, and the screen waits for a tap or clickGo.
			skipTimer = new SkipCountDownTimer(5000, 1000);
			skipTimer.start();//开启计时器

		}

		skipText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				if(PreferenceStore.getGuideTimes(GuideActivity.this)==4){
					PreferenceStore.setAgreementRead(GuideActivity.this,true);
				}
				PreferenceStore.increaseGuideTimes(GuideActivity.this);

				goToHome();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps onFinish from firing after the screen has already left by a tap or
		// clickGo. That would count another view and open home a second time.
		if(null!=skipTimer){
			skipTimer.cancel();
			skipTimer = null;
		}
		
	}
	
	/**
	 * 自定义内部类实现时间倒计时
	 * */
	private class SkipCountDownTimer extends CountDownTimer{
		public SkipCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			//onFinish:定时器执行完成的时候执行
			if(PreferenceStore.getGuideTimes(GuideActivity.this)==4){
				PreferenceStore.setAgreementRead(GuideActivity.this,true);
			}
			PreferenceStore.increaseGuideTimes(GuideActivity.this);
			goToHome();//跳转到tab首页
		}

		@Override
		public void onTick(long millisUntilFinished) {
			//onTick:定时器执行过程中的时候执行，每隔一个单位时间执行一次
			
			
			Log.i("time",millisUntilFinished+"");
			if(PreferenceStore.getGuideTimes(GuideActivity.this)==4){
				// Seconds use integer division, so 3400 ms left shows 3. At count 4 the text shows
				// a close label, and below 4 a skip label.
				skipText.setText(String.format("%s秒  关闭", millisUntilFinished/1000));
			}else if(PreferenceStore.getGuideTimes(GuideActivity.this)<4){
				skipText.setText(String.format("%s秒  跳过", millisUntilFinished/1000));
				
			}
		}
	}
}
