/*
 * Runs the last step of registration, where the user sets a password. After checking the two
 * entries, an AsyncTask posts the password to the registration service together with profile and
 * device values read from SharedPreferences. On success the returned token and profile are written
 * back to preferences. For a member with no Summary row yet, it also seeds a Summary and a default
 * Goal, whose calorie, distance and step targets come from birth year, height, weight and sex, and
 * then opens TabHomeActivity. The progress dialog is shown before the task starts and dismissed in
 * onPostExecute before the response is handled.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.dao.GoalDao;
import velravo.vhs.healthrun.dao.SummaryDao;
import velravo.vhs.healthrun.util.DateUtils;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.entity.Goal;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.fragment.TabHomeActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginModifyPwd2Activity extends Activity{

	private EditText passwordNewText;
	private EditText passwordConfirmText;
	/**
	 * Non-null only between showProgress and hideProgress; hideProgress resets it to null, so a
	 * second call does nothing.
	 */
	protected ProgressDialog progressDialog = null;
	/**
	 * These fields hold the steps of the default-goal calculation in handleRegisterResult and are
	 * not read anywhere else in this class.
	 */
	private int calorie;
	private float distance;
	private int step;
	private int basalMetabolism;
	private int age;
	private int height;
	private float weight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_modify_password2);
		// Paired with removeActivity in onDestroy, so App's activity list follows this screen's
		// lifecycle.
		App.getInstance().addActivity(LoginModifyPwd2Activity.this);
		
		bindViews();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(LoginModifyPwd2Activity.this);
	}

	private void bindViews() {
		passwordNewText = (EditText) findViewById(R.id.pwdNewText);
		passwordConfirmText = (EditText) findViewById(R.id.pwdOkText);
	}
	
	/**
	 * Takes a View so it can serve as a click handler; it closes the screen without setting a
	 * result.
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * 提交注册
	 */
	private void submitPassword(){
		// Captured as final so the background task can send it. The checks run in order: empty,
		// shorter than six characters, then mismatch with the confirmation. The first failure
		// shows its toast and returns before any dialog or network work.
		final String password = passwordNewText.getText().toString();
		String conPassWord = passwordConfirmText.getText().toString();
		
		if("".equals(password)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}else if(password.length()<6){
			Toast.makeText(this, "密码格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}else if(!password.equals(conPassWord)) {
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The dialog opened here is dismissed only in handleResult, which runs after
		// doInBackground finishes or fails.
		showProgress();
		new AsyncTask<Void, Void, JSONObject>(){

			@Override
			protected JSONObject doInBackground(Void... params) {
				
				try {

					// Missing keys read as "", so every parameter below is still sent, possibly
					// empty.
					SharedPreferences userPrefs = getSharedPreferences("user_info",MODE_PRIVATE);
					SharedPreferences loginUserPrefs = getSharedPreferences("loginUserInfo",MODE_PRIVATE);
					
					String euifUserId = userPrefs.getString("euifUserId", "");
					String mobile = loginUserPrefs.getString("mobile", "");
					String verifyCode = loginUserPrefs.getString("verifyCode", "");
					String pwd = password;
					String nikeName = userPrefs.getString("nickname", "");
					String height = userPrefs.getString("height", "");
					String weight = userPrefs.getString("weight", "");
					String birth = userPrefs.getString("birth", "");
					String sign = userPrefs.getString("sign", "");
					
					String device = "Android";
					String brand = android.os.Build.BRAND+"_"+ android.os.Build.MODEL;  
				    String osVersion = ""+android.os.Build.VERSION.RELEASE;
				    // getPackageInfo can throw NameNotFoundException; it and any other failure in
				    // this block reach the outer catch, and the task returns null.
				    String appVersion = getPackageManager().getPackageInfo(getPackageName(),PackageManager.GET_CONFIGURATIONS).versionName;
					
					String oldMemberId = userPrefs.getString("oldMemberId", "");
					
					List<NameValuePair> data = new ArrayList<NameValuePair>();
					data.add(new BasicNameValuePair("euifUserId", euifUserId));
					data.add(new BasicNameValuePair("mobile", mobile));
					data.add(new BasicNameValuePair("verifyCode", verifyCode));
					data.add(new BasicNameValuePair("password", pwd));
					data.add(new BasicNameValuePair("nikeName", nikeName));
					data.add(new BasicNameValuePair("height", height));
					data.add(new BasicNameValuePair("weight", weight));
					data.add(new BasicNameValuePair("birth", birth));
					data.add(new BasicNameValuePair("sign", sign));
					data.add(new BasicNameValuePair("device", device));
					data.add(new BasicNameValuePair("brand", brand));
					data.add(new BasicNameValuePair("osVersion", osVersion));
					data.add(new BasicNameValuePair("appVersion", appVersion));
					data.add(new BasicNameValuePair("oldMemberId", oldMemberId));
					
					// A null response or a body that is not valid JSON both make the task return
					// null, which handleRegisterResult reports as a generic error.
					String result = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout,
							"https://register.example/japi/identity/partner/registerUser", data);

					if (result != null) {
						try {
							JSONObject json = new JSONObject(result);
							return json;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}


			/**
			 * 注册返回结果处理
			 * @param result
			 */
			protected void handleResult(JSONObject result) {
				// Runs on the UI thread through onPostExecute. The dialog is dismissed before the
				// result is handled, so it is gone before a successful result finishes the
				// activity.
				super.onPostExecute(result);
				hideProgress();
				handleRegisterResult(result);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				handleResult(result);
			}
			
		}.execute();
		
	}
	
	/**
	 * 处理注册返回结果
	 * @param result
	 */
	private void handleRegisterResult(JSONObject result){
		
		try {
			
			// A null result or one without "status" gives the generic error toast. Any status
			// other than "FAIL" takes the success path.
			if(null!=result && result.has("status")){
				String status = result.getString("status");
				
				if ("FAIL".equals(status)) {

					// getString throws JSONException when errorCode is absent; the outer catch
					// then shows the generic error. Codes 1, 2, 4, 5 and 6 each have their own
					// message, and any other code gets the unknown-error toast.
					String errorCode = result.getString("errorCode");
					
					if ("1".equals(errorCode)) {
						
						Toast.makeText(this, "验证码无效", Toast.LENGTH_SHORT).show();
						
					}else if ("2".equals(errorCode)) {
						
						Toast.makeText(this, "示例银行账号不存在", Toast.LENGTH_SHORT).show();
						
					}else if ("4".equals(errorCode)) {
						
						Toast.makeText(this, "手机号已经被使用", Toast.LENGTH_SHORT).show();
						
					}else if ("5".equals(errorCode)) {
						
						Toast.makeText(this, "示例银行账号重复", Toast.LENGTH_SHORT).show();
						
					}else if ("6".equals(errorCode)) {
						
						Toast.makeText(this, "EUIF用户已被使用", Toast.LENGTH_SHORT).show();
						
					}else{
						Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
					}
					
				}else{
					
					// Success also needs a "result" object containing "profile". getJSONObject
					// throws when profile is missing, which ends in the catch below.
					if(result.has("result")){
						
						JSONObject resultJson = result.getJSONObject("result");
						
						JSONObject profile = resultJson.getJSONObject("profile");
						
						SharedPreferences loginPrefs = getSharedPreferences("login_info",MODE_PRIVATE);
						SharedPreferences.Editor loginEditor = loginPrefs.edit();
						// The saved password is read again from the field at this point, not taken
						// from the value the task sent.
						loginEditor.putString("login_password", passwordNewText.getText().toString());
						loginEditor.apply();
						
						SharedPreferences userPrefs = getSharedPreferences("user_info",MODE_PRIVATE);
						SharedPreferences.Editor userEditor = userPrefs.edit();
						
						// Each profile key that is present is copied into user_info, several under
						// other names: memberId becomes member_id, userType user_type, photoUrl
						// photo, companyId company_id, gradLevel level, and rank2Name to rank4Name
						// become rank2 to rank4.
						if(resultJson.has("token")){
							String token = resultJson.getString("token");
							userEditor.putString("token", token);
						}
						
						if (profile.has("memberId")) {
							userEditor.putString("member_id", profile.getString("memberId"));
						}
						
						if (profile.has("userType")) {
							userEditor.putString("user_type", profile.getString("userType"));
						}
						
						if (profile.has("photoUrl")) {
							userEditor.putString("photo", profile.getString("photoUrl"));
						}
						
						if (profile.has("companyId")) {
							userEditor.putString("company_id", profile.getString("companyId"));
						}
						
						if (profile.has("gradLevel")) {
							userEditor.putString("level", profile.getString("gradLevel"));
						}
						
						if (profile.has("rank2Name")) {
							userEditor.putString("rank2", profile.getString("rank2Name"));
						}
						
						if (profile.has("rank3Name")) {
							userEditor.putString("rank3", profile.getString("rank3Name"));
						}
						
						if (profile.has("rank4Name")) {
							userEditor.putString("rank4", profile.getString("rank4Name"));
						}
						
						if (profile.has("nickname")) {
							userEditor.putString("nickname", profile.getString("nickname"));
						}
						
						if (profile.has("height")) {
							userEditor.putString("height", profile.getString("height"));
						}
						
						if (profile.has("weight")) {
							userEditor.putString("weight", profile.getString("weight"));
						}
						
						if (profile.has("birth")) {
							userEditor.putString("birth", profile.getString("birth"));
						}
						
						if (profile.has("sign")) {
							userEditor.putString("sign", profile.getString("sign"));
						}
						
						if (profile.has("mobile")) {
							userEditor.putString("mobile", profile.getString("mobile"));
						}
						
						if (profile.has("email")) {
							userEditor.putString("email", profile.getString("email"));
						}
						
						if (profile.has("sex")) {
							userEditor.putString("sex", profile.getString("sex"));
						}
						
						if (profile.has("jobTitle")) {
							userEditor.putString("jobTitle", profile.getString("jobTitle"));
						}
						
						if (profile.has("rank")) {
							userEditor.putString("rank", profile.getString("rank"));
						}
						
						// Profile fields that are absent are overwritten with "", so earlier
						// values for them do not survive. token, member_id, user_type, photo and
						// company_id are not cleared this way.
						if(!profile.has("gradLevel")){
							userEditor.putString("level", "");
						}
						
						if(!profile.has("nickname")){
							userEditor.putString("nickname", "");
						}
						
						if(!profile.has("height")){
							userEditor.putString("height", "");
						}
						
						if(!profile.has("weight")){
							userEditor.putString("weight", "");
						}
						
						if(!profile.has("birth")){
							userEditor.putString("birth", "");
						}
						
						if(!profile.has("sign")){
							userEditor.putString("sign", "");
						}
						
						if(!profile.has("mobile")){
							userEditor.putString("mobile", "");
						}
						
						if(!profile.has("email")){
							userEditor.putString("email", "");
						}
						
						if(!profile.has("sex")){
							userEditor.putString("sex", "");
						}
						
						if(!profile.has("jobTitle")){
							userEditor.putString("jobTitle", "");
						}
						
						if(!profile.has("rank")){
							userEditor.putString("rank", "");
						}
						
						if(!profile.has("rank2Name")){
							userEditor.putString("rank2", "");
						}
						
						if(!profile.has("rank3Name")){
							userEditor.putString("rank3", "");
						}
						
						if(!profile.has("rank4Name")){
							userEditor.putString("rank4", "");
						}
						
						// apply updates the in-memory preferences at once, so the reads below
						// already see these values.
						userEditor.apply();
						
						/**
			    		 * 默认身高，年龄，体重，性别
			    		 */
			    		String birth = userPrefs.getString("birth", "1980");
			    		// These getString defaults apply only to absent keys. Because missing
			    		// fields were just set to "", the empty checks below are what actually
			    		// supply 1980, 170, 70.0 and "1".
			    		String heightStr = userPrefs.getString("height", "170");
			    		String weightStr = userPrefs.getString("weight", "70.0");
			    		String sex = userPrefs.getString("sex", "1");
			    		if(null==birth || "".equals(birth))userEditor.putString("birth", "1980");
			    		if(null==weightStr || "".equals(weightStr))userEditor.putString("weight", "70.0");
			    		if(null==heightStr || "".equals(heightStr))userEditor.putString("height", "170");
			    		if(null==sex || "".equals(sex))userEditor.putString("sex", "1");
			    		// After this second apply, the line_ reads below see the defaults.
			    		userEditor.apply();
			    		
			    		/********* 第一次登陆 *********/
			    		String memberId = userPrefs.getString("member_id", "");
			    		
			    		String line_birth = userPrefs.getString("birth", "1980");
			    		String line_height = userPrefs.getString("height", "170");
			    		String line_weight = userPrefs.getString("weight", "70.0");
			    		String line_sex = userPrefs.getString("sex", "1");
			    		
			    		SummaryDao summaryDao = SummaryDao.getInstance(LoginModifyPwd2Activity.this);
			    		int summary_count = summaryDao.countSummary(memberId);
			    		// When no Summary exists for this member, a starting Summary and today's
			    		// Goal are inserted. Members who already have a Summary keep their stored
			    		// data.
			    		if(summary_count==0){
			    			Summary summary = new Summary();
			    			summary.setMember_id(memberId);
			    			summary.setRank(1);
			    			summary.setScore(50);
			    			summary.setExperience(50);
			    			summary.setHonor_num(0);
			    			summary.setHonor_action_times("00000000");
			    			summary.setHonor_action_distance("000000000");
			    			summary.setDistance(0);
			    			summary.setSeconds(0);
			    			summary.setCalorie(0);
			    			summary.setStep(0);
			    			summary.setTimes(0);
			    			summary.setVoice("1");
			    			summaryDao.insertSummary(summary);
			    			
			    			// 默认目标
			    			GoalDao goalDao = GoalDao.getInstance(LoginModifyPwd2Activity.this);
			    			Goal goal = new Goal();
			    			goal.setYmd(DateUtils.getToday());
			    			goal.setMember_id(memberId);
			    			goal.setMode("1");
			    			// Age is the current year minus the first four characters of birth. A
			    			// birth shorter than four characters or not numeric throws here, after
			    			// preferences are saved and the Summary is inserted, and the outer
			    			// catch shows the generic error.
			    			this.age = Integer.valueOf(DateUtils.getCurrentYear())-Integer.valueOf(line_birth.substring(0, 4));
			    			if(null!=line_weight&&line_weight.length()!=0){
			    				weight = Float.valueOf(line_weight);
			    			}else{
			    				weight = 70;
			    			}
			    			if(null!=line_height&&line_height.length()!=0){
			    				height = Integer.valueOf(line_height);
			    			}else{
			    				height = 170;
			    			}
			    			// Sex "1" uses the first formula and any other value the second.
			    			// Example with weight 70, height 170, age 40 under the first: 959 +
			    			// 850 - 272 + 66 = 1603.
			    			if(null!=line_sex && line_sex.equals("1")){
			    				basalMetabolism = (int) (13.7*weight+5.0*height-6.8*age+66.0);
			    			}else{
			    				basalMetabolism = (int) (9.6*weight+1.8*height-4.7*age+655.0);
			    			}
			    			// Target is 30 × weight minus 1.1 × the metabolism value, with a floor
			    			// of 100. With the example: 2100 - 1763.3 = 336.7, truncated to 336.
			    			calorie = (int) (30*weight-1.1*basalMetabolism);
			    			if(calorie<100){
			    				calorie = 100;
			    			}
			    			// Calorie divided by metabolism × 0.038, rounded half-up to two
			    			// decimals: 336 / 60.914 ≈ 5.52. A zero metabolism gives Infinity,
			    			// which BigDecimal rejects with an exception that reaches the outer
			    			// catch.
			    			distance = new BigDecimal(calorie/(basalMetabolism*0.038)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			    			// calorie × 230000 is computed in int before the double division.
			    			// Example: 77,280,000 / (1603 × 170 × 0.042 = 11445.42) ≈ 6752.
			    			step = (int) (calorie*230000/(basalMetabolism*height*0.042));
			    			goal.setCalorie(calorie);
			    			goal.setDistance(distance);
			    			goal.setStep(step);
			    			goal.setSlim_month(0);
			    			goal.setSlim_weight(0);
			    			goalDao.insertGoal(goal);
			    			
			    		}
						
						// Reached only on the success path; finish removes this screen from the
						// back stack.
						Intent intent = new Intent();
						intent.setClass(LoginModifyPwd2Activity.this, TabHomeActivity.class);
						startActivity(intent);
						
						finish();
					}else{
						// The status was not FAIL, but the response has no "result" object.
						Toast.makeText(this, "出错了", Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				Toast.makeText(this, "出错了", Toast.LENGTH_SHORT).show();
			}
			
		} catch (Exception e) {
			// Catches failures from JSON access, preference parsing, the DAOs and the goal
			// arithmetic alike.
			e.printStackTrace();
			Toast.makeText(this, "出错了", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	public void showProgress() {
		// A new dialog is built on every call; touches outside it do not cancel it, and its text
		// comes from R.string.loading.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(3);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.show();
	}

	public void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Public with a View parameter so it can act as the click entry that starts password
	 * submission.
	 */
	public void pwdLogin(View v) {
		submitPassword();
	}
	
}
