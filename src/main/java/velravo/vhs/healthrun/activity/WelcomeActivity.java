/*
 * Shows the welcome layout, then after the delay starts LoginActivity and finishes itself. JPush
 * and Baidu statistics are told of each resume and pause, and onDestroy cancels a jump that is
 * still pending.
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;

import velravo.vhs.healthrun.R;

/**
 * 欢迎界面：停留片刻后进入登录界面（已登录时由登录界面直接跳转首页）
 * @class WelcomeActivity
 */
public class WelcomeActivity extends Activity {
	/** 欢迎界面停留时间(毫秒) */
	private static final long WELCOME_DELAY = 2000;
	/**
	 * Created on the main thread, so goToLogin also runs there.
	 */
	private Handler handler = new Handler();

	private Runnable goToLogin = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
			// Finishing removes the welcome screen, so Back from login does not return to it.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		handler.postDelayed(goToLogin, WELCOME_DELAY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// 统计
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the delayed jump from opening login after the user has already left,
		// for example by pressing Back within the two seconds.
		handler.removeCallbacks(goToLogin);
		super.onDestroy();
	}
}
