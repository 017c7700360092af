/*
 * Lets a user pick the directory record that matches the identity passed in the starting intent,
 * then confirms that record with the server and signs in. On create it reads the intent extras and
 * builds a list with a "not me" header row. It then posts a lookup whose JSON reply is parsed on
 * the UI thread and fills the adapter. Tapping next either opens Identification1Activity when the
 * header was chosen, or posts a confirmation for the selected user. A successful reply is copied
 * into the user_info preferences, may seed a Summary and a daily Goal for the member, and picks
 * the next screen; a progress dialog held in a field covers each request.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.PersonalInfoVerifyAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.dao.GoalDao;
import velravo.vhs.healthrun.dao.SummaryDao;
import velravo.vhs.healthrun.entity.Goal;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.fragment.TabHomeActivity;
import velravo.vhs.healthrun.util.CommonUtils;
import velravo.vhs.healthrun.util.DateUtils;
import velravo.vhs.healthrun.util.HttpUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoVerify1Activity extends Activity implements View.OnClickListener {

	/**
	 * Icon inside the list header; tapping it runs allNo, and the adapter also receives it through
	 * setCheckedIcon.
	 */
	private ImageView allNoImage;
	private PersonalInfoVerifyAdapter userAdapter;
	private ListView listView;
	
	/**
	 * Read from the launching intent and sent unchanged in the lookup request; identifyType is
	 * sent only when objectType is "1".
	 */
	private String objectType;
	private String identifyType;
	private String identifyNum;
	
	/**
	 * Holds the dialog only while a request is running; dismissProgress sets it back to null.
	 */
	protected ProgressDialog progressDialog = null;
	
	private SummaryDao summaryDao;
	private GoalDao goalDao;

	/**
	 * Working values for the goal estimate in handleConfirmResponse. When birth has fewer than
	 * four characters, age is not assigned and keeps its previous value, which is 0 on a fresh
	 * activity.
	 */
	private int age,heightCm,basalMetabolism,calorieGoal,stepGoal;
	private float weightKg,distanceGoal;
	private String height,weight,sex,birth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalinfo_verify1);
		// Registered with the App singleton here and removed again in onDestroy, so the two calls
		// must stay paired.
		App.getInstance().addActivity(this);
		
		initViews();
		// initViews must run first, because requestUsers reads the intent extras it stores and
		// onUsersLoaded fills the adapter it creates.
		loadUsers();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}
	
	private void initViews() {
		objectType = this.getIntent().getStringExtra("objectType");
		identifyType = this.getIntent().getStringExtra("identifyType");
		identifyNum = this.getIntent().getStringExtra("identifyNum");
		
		//加载列表数据
		listView = (ListView) findViewById(R.id.listView);
		
		// The header takes list position 0, so adapter rows begin at position 1 in the ListView.
		View headerView = LayoutInflater.from(this).inflate(R.layout.personalinfoverifynotme_list_item, null);
		listView.addHeaderView(headerView);
		
		allNoImage = (ImageView) headerView.findViewById(R.id.btnImgnotme);
		allNoImage.setOnClickListener(this);
		
		userAdapter = new PersonalInfoVerifyAdapter(this);
		userAdapter.setCheckedIcon(allNoImage);
		listView.setAdapter(userAdapter);
	}
	
	private void loadUsers(){
		showProgress();
		// The network call runs in doInBackground off the UI thread; onPostExecute returns to the
		// UI thread, where views and the dialog may be touched.
		new AsyncTask<Void, Void, JSONObject>(){
			protected JSONObject doInBackground(Void... params) {
				return requestUsers(params);
			}
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				onUsersLoaded(result);
			}
		}.execute();
	}
	
	/**
	 * Returns null when HttpUtil.post gives no body or the body is not valid JSON. The caller
	 * treats both cases the same way.
	 */
	protected JSONObject requestUsers(Void... params) {
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("objectType", objectType));
		postParams.add(new BasicNameValuePair("account", identifyNum));
		if("1".equals(objectType)){
			postParams.add(new BasicNameValuePair("userIdType", identifyType));
		}
		
		String url = "https://api.service.example/japi/identity/partner/findPartnerUser";
		String responseStr = HttpUtil.post(AppConfig.connectTimeout,AppConfig.connectTimeout, url, postParams);
		JSONObject jsonObject = null;
		if(responseStr!=null){
			try {
				jsonObject = new JSONObject(responseStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return jsonObject;
	}
	
	protected void onUsersLoaded(JSONObject result){
		dismissProgress();
		
		// A null result only closes the dialog; the list stays empty and no message is shown.
		if(result != null){
			parseUserList(result);
		}
	}
	
	/**
	 * Only two outcomes act: an "OK" status fills the list, and a "FAIL" status with errorCode "2"
	 * shows a toast and closes the screen. Any other status, or any exception such as "result" not
	 * being an array, leaves the screen unchanged because the catch is empty.
	 */
	private void parseUserList(JSONObject jsonObject){
		try {
			if(jsonObject.has("status") && "OK".equals(jsonObject.getString("status"))){
				if(jsonObject.has("result") && jsonObject.getJSONArray("result") != null){
					JSONArray jsonArray = jsonObject.getJSONArray("result");
					List<Map<String,String>> listItems = new ArrayList<Map<String,String>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						
						Map<String,String> itemUser = new HashMap<String, String>();
						
						// Every row map gets all five keys, with an empty string for any field
						// missing from the server, so the adapter never finds a key absent.
						if(object.has("userId")){
							itemUser.put("userId", object.getString("userId"));
						}else{
							itemUser.put("userId", "");
						}
						
						if(object.has("name")){
							itemUser.put("name", object.getString("name"));
						}else{
							itemUser.put("name", "");
						}
						
						if(object.has("cardNo")){
							itemUser.put("cardNo", object.getString("cardNo"));
						}else{
							itemUser.put("cardNo", "");
						}
						
						if(object.has("email")){
							itemUser.put("email", object.getString("email"));
						}else{
							itemUser.put("email", "");
						}
						
						if(object.has("orgId")){
							itemUser.put("orgId", object.getString("orgId"));
						}else{
							itemUser.put("orgId", "");
						}
						
						listItems.add(itemUser);
					}
					
					// The whole batch goes to the adapter at once; notifyDataSetChanged then
					// redraws the list on the UI thread.
					userAdapter.addItems(listItems);
					userAdapter.notifyDataSetChanged();
				}
			}else if(jsonObject.has("status") && "FAIL".equals(jsonObject.getString("status"))){
				if(jsonObject.has("errorCode") && "2".equals(jsonObject.getString("errorCode"))){
					Toast.makeText(this,"证件不在EUIF",Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		} catch (Exception e) {}
	}
	
	public void showProgress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(3);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.show();
	}
	
	/**
	 * Marks the "not me" choice by turning off adapter selection, which makes next take the
	 * Identification1Activity route. It also shows the header icon as checked and, when the
	 * adapter exposes the last selected row's text and icon, restores both to the unselected look.
	 */
	public void allNo(View v) {
		userAdapter.setSelectable(false);
		allNoImage.setImageResource(R.drawable.btn_ck_yes);
		if(userAdapter.getSelectedText()!=null && userAdapter.getSelectedIcon()!=null){
			userAdapter.getSelectedText().setTextColor(getResources().getColor(R.color.pinfoverity_title_color));
			userAdapter.getSelectedIcon().setImageResource(R.drawable.btn_ck_no);
		}
	}
	
	public void dismissProgress() {
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	public void back(View view) {
		finish();
	}
	
	/**
	 * Chooses between the "not me" route and confirming the selected record; with neither, a toast
	 * asks the user to choose.
	 */
	public void next(View view) {
		if(!userAdapter.isSelectable()){
			//您不是想要验证的对象
			Intent intent = new Intent();
			intent.setClass(this, Identification1Activity.class);
			startActivity(intent);
		}else{
			if(userAdapter.getSelectedUserId() == null){
				Toast.makeText(this,"请选择用户",Toast.LENGTH_SHORT).show();
			}else{
				showProgress();
				new AsyncTask<Void, Void, JSONObject>(){
					protected JSONObject doInBackground(Void... params) {
						return confirmAccount(params);
					}
					protected void onPostExecute(JSONObject result) {
						super.onPostExecute(result);
						onConfirmed(result);
					}
				}.execute();
			}
		}
	}
	
	/**
	 * Builds the confirmation request from the stored mobile (empty string if none), the selected
	 * user and org ids, and device, OS and app version data. Any exception, including a failed
	 * package lookup, is printed and null is returned.
	 */
	protected JSONObject confirmAccount(Void... params) {
		try {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			SharedPreferences preference = this.getSharedPreferences("user_info", MODE_PRIVATE);
			postParams.add(new BasicNameValuePair("mobile", preference.getString("mobile", "")));
			postParams.add(new BasicNameValuePair("euifUserId", userAdapter.getSelectedUserId()));
			postParams.add(new BasicNameValuePair("device", "Android"));
			String brand = Build.BRAND + "_" + Build.MODEL;
			postParams.add(new BasicNameValuePair("brand", brand));
			String osVersion = Build.VERSION.RELEASE + "";
			postParams.add(new BasicNameValuePair("osVersion", osVersion));
			PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			postParams.add(new BasicNameValuePair("appVersion", info.versionName));
			postParams.add(new BasicNameValuePair("orgId", userAdapter.getSelectedOrgId()));
			
			String url = "https://api.service.example/japi/identity/partner/confirmAccount";
			String responseStr = HttpUtil.post(AppConfig.connectTimeout,AppConfig.connectTimeout, url, postParams);
			JSONObject jsonObject = null;
			if(responseStr!=null){
				try {
					jsonObject = new JSONObject(responseStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return jsonObject;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	protected void onConfirmed(JSONObject result){
		dismissProgress();
		
		if(result != null){
			handleConfirmResponse(result);
		}
	}
	
	/**
	 * On "FAIL", errorCodes "1", "2" and "3" each show their own toast; other codes do nothing.
	 * Otherwise, when "result" is present, its profile is stored and navigation follows. A missing
	 * "profile" object, or any other exception, is caught below and no screen is opened.
	 */
	private void handleConfirmResponse(JSONObject jsonObject){
		try {
			if(jsonObject.has("status") && "FAIL".equals(jsonObject.getString("status"))){
				if("1".equals(jsonObject.getString("errorCode"))){
					Toast.makeText(this, "健康示例账户不存在", Toast.LENGTH_SHORT).show();
				}else if("2".equals(jsonObject.getString("errorCode"))){
					Toast.makeText(this, "EUIF用户不存在", Toast.LENGTH_SHORT).show();
				}else if("3".equals(jsonObject.getString("errorCode"))){
					Toast.makeText(this, "EUIF用户已被使用", Toast.LENGTH_SHORT).show();
				}
			}else if(jsonObject.has("result")){
				JSONObject result = jsonObject.getJSONObject("result");
				JSONObject profile = result.getJSONObject("profile");

				SharedPreferences userinfo = this.getSharedPreferences("user_info", MODE_PRIVATE);
				SharedPreferences.Editor editor = userinfo.edit();
				editor.putString("euifUserId", userAdapter.getSelectedUserId());
				
				if(result.has("token")){
					editor.putString("token", result.getString("token"));
				}

				if(profile.has("memberId")){
					editor.putString("member_id", profile.getString("memberId"));
				}
				if(profile.has("userType")){
					editor.putString("user_type", profile.getString("userType"));
				}
				if(profile.has("photoUrl")){
					editor.putString("photo", profile.getString("photoUrl"));
				}
				if(profile.has("companyId")){
					editor.putString("company_id", profile.getString("companyId"));
				}
				//用户等级，用户分类和角色
				if(profile.has("gradLevel")){
					editor.putString("level", profile.getString("gradLevel"));
				}
				if(profile.has("rank2Name")){
					editor.putString("rank2", profile.getString("rank2Name"));
				}
				if(profile.has("rank3Name")){
					editor.putString("rank3", profile.getString("rank3Name"));
				}
				if(profile.has("rank4Name")){
					editor.putString("rank4", profile.getString("rank4Name"));
				}
				// level and rank2 to rank4 are written as an empty string when absent, so a value
				// kept from an earlier account is overwritten instead of kept.
				if(!profile.has("gradLevel")){
					editor.putString("level", "");
				}
				editor.putString("nickname", profile.optString("nickname", ""));
				editor.putString("height", profile.optString("height", ""));
				editor.putString("weight", profile.optString("weight", ""));
				editor.putString("birth", profile.optString("birth", ""));
				editor.putString("sign", profile.optString("sign", ""));
				editor.putString("mobile", profile.optString("mobile", ""));
				editor.putString("email", profile.optString("email", ""));
				editor.putString("sex", profile.optString("sex", ""));
				editor.putString("jobTitle", profile.optString("jobTitle", ""));
				editor.putString("rank", profile.optString("rank", ""));
				if(!profile.has("rank2Name")){
					editor.putString("rank2", "");
				}
				if(!profile.has("rank3Name")){
					editor.putString("rank3", "");
				}
				if(!profile.has("rank4Name")){
					editor.putString("rank4", "");
				}
				// apply updates the in-memory preferences at once, so the height and weight reads
				// below already see the values just written.
				editor.apply();
				
				SharedPreferences login_info = this.getSharedPreferences("login_info", MODE_PRIVATE);
				String password = login_info.getString("login_password", "");
				
				Intent intent = new Intent();

				// Members with both height and weight stored go home, after seeding data on their
				// first sign-in. Members without them go to PersonalInfoFirst1Activity. In both
				// cases a weak saved password sends them to LoginModifyPwd1Activity instead.
				if( !"".equals(userinfo.getString("height", "")) && !"".equals(userinfo.getString("weight", "")) ){
					String member_id = userinfo.getString("member_id", "");
					sex = userinfo.getString("sex", "");
					height = userinfo.getString("height", "");
					weight = userinfo.getString("weight", "");
					birth = userinfo.getString("birth", "");
					
					summaryDao = SummaryDao.getInstance(this);
					// Seeding happens only when no Summary row exists for this member, so a later
					// sign-in does not reset the stored progress or goals.
					if(summaryDao.countSummary(member_id)==0){
						Summary summary = new Summary();
						summary.setMember_id(member_id);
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
						
						goalDao = GoalDao.getInstance(this);
						
						Goal goal = new Goal();
						goal.setYmd(DateUtils.getToday());
						goal.setMember_id(member_id);
						goal.setMode("1");
						
						// 根据性别、身高、体重和年龄估算基础代谢及每日目标
						if(birth != null && birth.length() >= 4){
							// Age is the current year minus the first four characters of birth, so
							// birth must begin with the year.
							age = Integer.valueOf(DateUtils.getCurrentYear()) - Integer.valueOf(birth.substring(0, 4));
						}
						
						if(weight == null || weight.length()==0){
							weightKg = 70;
						}else {
							weightKg = Float.valueOf(weight);
						}
						if(height == null || height.length()==0){
							heightCm = 170;
						}else {
							// Integer.valueOf throws on a height such as "170.5"; the outer catch
							// then stops the method before any screen is opened.
							heightCm = Integer.valueOf(height);
						}
						if(sex!=null && sex.equals("1")){
							// Example with sex "1", 70 kg, 170 cm and age 30: 66 + 959 + 850 - 204
							// = 1671. For any other sex value with the same inputs: 655 + 672 +
							// 306 - 141 = 1492.
							basalMetabolism = (int) (66 + 13.7 * weightKg + 5 * heightCm - 6.8 * age);
						}else {
							basalMetabolism = (int) (655 + 9.6 * weightKg + 1.8 * heightCm - 4.7 * age);
						}
						// With the 1671 example: 2100 - 1838.1 = 261.9, truncated to 261. Results
						// under 100 are raised to 100.
						calorieGoal = (int) (30 * weightKg - basalMetabolism * 1.1);
						if(calorieGoal<100){
							calorieGoal = 100;
						}
						// With the 1671 example: 261 / 63.498 ≈ 4.110, rounded half-up to two
						// places, gives 4.11.
						distanceGoal = new BigDecimal(calorieGoal / (0.038 * basalMetabolism)).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
						// With the 1671 example: 230000 * 261 = 60,030,000, divided by 0.042 *
						// 1671 * 170 ≈ 11,930.9, gives about 5031 steps.
						stepGoal = (int) (230000 * calorieGoal / (0.042 * basalMetabolism * heightCm));
						
						goal.setCalorie(calorieGoal);
						goal.setDistance(distanceGoal);
						goal.setStep(stepGoal);
						goal.setSlim_month(0);
						goal.setSlim_weight(0);
						
						goalDao.insertGoal(goal);
					}
					
					// Reads the password saved in login_info; CommonUtils.isWeakPassword decides
					// whether the password-change screen comes first.
					if(password != null && CommonUtils.isWeakPassword(password, this)){
						intent.setClass(this, LoginModifyPwd1Activity.class);
					}else{
						intent.setClass(this, TabHomeActivity.class);
					}
					this.startActivity(intent);
				}else {
					if (password != null && CommonUtils.isWeakPassword(password, this)) {
						intent.setClass(this, LoginModifyPwd1Activity.class);
					}else{
						intent.setClass(this, PersonalInfoFirst1Activity.class);
					}
					this.startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the header icon is handled here; any other view id is ignored.
		switch(v.getId()){
		case R.id.btnImgnotme:
			this.allNo(null);
			break;
		default:
				break;
		}
	}
}
