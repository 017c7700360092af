/*
 * Startup screen with no layout of its own. It opens the user, login and first-page preference
 * files, reads the saved login and profile fields, starts WelcomeActivity and finishes itself.
 * onResume and onPause pass the lifecycle on to the push and statistics libraries.
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;

/**
 * 第一页 
 * @class FirstPageActivity
 */
public class FirstPageActivity extends Activity {
	SharedPreferences userPrefs;//用户SharedPreferences
	SharedPreferences loginPrefs;//登录信息SharedPreferences
	SharedPreferences firstPagePrefs;
	@Override
	protected void onPause() {
		super.onPause();
		
		// Paired with the onResume calls so both libraries see the screen's start and end.
		JPushInterface.onPause(this);  
		 StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		JPushInterface.onResume(this);  
		// 统计
		 StatService.onResume(this);
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		userPrefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		loginPrefs = getSharedPreferences("login_info", Context.MODE_PRIVATE);
		
		firstPagePrefs = getSharedPreferences("first_page_info", Context.MODE_PRIVATE);
		
		goToWelcome();
	}
	
	/**
	 * 跳转到欢迎界面
	 */
	private void goToWelcome() {
		// Missing keys default to "", so they give a length of 0 in the check below.
		String loginName = loginPrefs.getString("login_name", "");
		String loginPassword = loginPrefs.getString("login_password", "");
		String userId = userPrefs.getString("member_id", "");
		String userName = userPrefs.getString("nickname", "");
		String userBirth = userPrefs.getString("birth", "");
		String userWeight = userPrefs.getString("weight", "");
		String userHeight = userPrefs.getString("height", "");
		String userGender = userPrefs.getString("sex", "");

		Intent it = new Intent();
		// 无论登录信息是否完整，都进入欢迎界面
		if(loginName.length() > 0 
				&& loginPassword.length() > 0 
				&& userId.length() > 0
				&& userName.length() > 0
				&& userBirth.length() > 0
				&& userWeight.length() > 0
				&& userHeight.length() > 0
				&& userGender.length() > 0) {
		}
		it.setClass(FirstPageActivity.this, WelcomeActivity.class);
		startActivity(it);
		
		// Finishing here keeps this screen off the back stack, so going back from WelcomeActivity
		// does not return to it.
		finish();
	}
}
