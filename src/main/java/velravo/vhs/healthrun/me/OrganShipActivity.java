/*
 * Lets the user pick an organization through up to five nested levels, then confirms the account
 * with the server and opens the next screen. All rows start hidden. loadOrgList fetches the
 * children of a parent id off the UI thread, and parseOrgList fills that level's parallel id and
 * name lists, showing the row only when the list is non-empty. Tapping a row opens a wheel popup:
 * OK stores the chosen id, clears every deeper level and fetches the next one, while Cancel writes
 * back the id saved when the popup opened. next() posts the deepest chosen id, and
 * handleLoginResult saves the returned profile, seeds local summary and goal records the first
 * time, and starts the follow-up activity.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.dao.SummaryDao;
import velravo.vhs.healthrun.dao.GoalDao;
import velravo.vhs.healthrun.util.CommonUtils;
import velravo.vhs.healthrun.util.DateUtils;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.entity.Goal;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.fragment.TabHomeActivity;
import velravo.vhs.healthrun.wheel.WheelView2;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组织架构设置页面
 */
public class OrganShipActivity extends Activity implements View.OnClickListener {
	/**
	 * One row per organization level. All five start GONE, and a row is shown only once its
	 * level's list comes back non-empty.
	 */
	private LinearLayout layoutLevel1;
	private LinearLayout layoutLevel2;
	private LinearLayout layoutLevel3;
	private LinearLayout layoutLevel4;
	private LinearLayout layoutLevel5;
	/**
	 * Separator views above and below rows 2 to 5, shown and hidden together with their row; level
	 * 1 has none.
	 */
	private View level2Line1;
	private View level3Line1;
	private View level4Line1;
	private View level5Line1;
	private View level2Line2;
	private View level3Line2;
	private View level4Line2;
	private View level5Line2;
	/**
	 * Row labels are reset to the level's prompt string when its list loads, and overwritten with
	 * the chosen name on OK.
	 */
	private TextView organLevel1Text;
	private TextView organLevel2Text;
	private TextView organLevel3Text;
	private TextView organLevel4Text;
	private TextView organLevel5Text;
	
	// 选中的组织
	private String selectedOrgLevel1;
	private String selectedOrgLevel2;
	private String selectedOrgLevel3;
	private String selectedOrgLevel4;
	private String selectedOrgLevel5;
	// 组织id列表
	private List<String> level1OrgIds;
	/**
	 * Each id list is parallel to the matching name list below: index i in both refers to the same
	 * org, which confirmSelection relies on when it maps the wheel index to an id. Each stays null
	 * until that level's first successful load.
	 */
	private List<String> level2OrgIds;
	private List<String> level3OrgIds;
	private List<String> level4OrgIds;
	private List<String> level5OrgIds;
	// 组织名称列表
	private List<String> level1OrgNames;
	private List<String> level2OrgNames;
	private List<String> level3OrgNames;
	private List<String> level4OrgNames;
	private List<String> level5OrgNames;
	// 当前弹出的组织的层级
	private int currentLevel = 1;
	// 列表滚动的序号
	private int selectedIndex = 0;
	// 列表选中的文本
	private String selectedText = "";
	
	// 弹出前该层级已选中的组织id，取消时恢复
	private String pendingOrgName;
	
	/**
	 * Non-null only while the picker is open; showOrganPopup checks this so that it never opens a
	 * second one.
	 */
	private PopupWindow organPopup;
	
	// 统计相关
	private String sex;
	/**
	 * Profile values copied from preferences and the goal figures derived from them in
	 * handleLoginResult; only that method fills them.
	 */
	private String heightText;
	private String weightText;
	private String birthText;
	private SummaryDao summaryDao;
	private GoalDao goalDao;
	private int heightValue;
	private float weightValue;
	private int age;
	private int basalMetabolism;
	private int calorieGoal;
	private float distanceGoal;
	private int stepGoal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organ_ship);
		
		// Registers with the App's activity list; onDestroy removes it again so the list does not
		// keep a destroyed activity.
		App.getInstance().addActivity(this);
		
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}
	
	private void initViews() {
		layoutLevel1 = (LinearLayout) findViewById(R.id.layout1);
		layoutLevel2 = (LinearLayout) findViewById(R.id.layout2);
		layoutLevel3 = (LinearLayout) findViewById(R.id.layout3);
		layoutLevel4 = (LinearLayout) findViewById(R.id.layout4);
		layoutLevel5 = (LinearLayout) findViewById(R.id.layout5);
		// Rows and separators start hidden so that only the levels the server actually returns
		// become visible.
		layoutLevel1.setVisibility(View.GONE);
		layoutLevel2.setVisibility(View.GONE);
		layoutLevel3.setVisibility(View.GONE);
		layoutLevel4.setVisibility(View.GONE);
		layoutLevel5.setVisibility(View.GONE);
		level2Line1 = findViewById(R.id.line21);
		level3Line1 = findViewById(R.id.line31);
		level4Line1 = findViewById(R.id.line41);
		level5Line1 = findViewById(R.id.line51);
		level2Line2 = findViewById(R.id.line22);
		level3Line2 = findViewById(R.id.line32);
		level4Line2 = findViewById(R.id.line42);
		level5Line2 = findViewById(R.id.line52);
		level2Line1.setVisibility(View.GONE);
		level3Line1.setVisibility(View.GONE);
		level4Line1.setVisibility(View.GONE);
		level5Line1.setVisibility(View.GONE);
		level2Line2.setVisibility(View.GONE);
		level3Line2.setVisibility(View.GONE);
		level4Line2.setVisibility(View.GONE);
		level5Line2.setVisibility(View.GONE);
		organLevel1Text = (TextView) findViewById(R.id.organLevel1Text);
		organLevel2Text = (TextView) findViewById(R.id.organLevel2Text);
		organLevel3Text = (TextView) findViewById(R.id.organLevel3Text);
		organLevel4Text = (TextView) findViewById(R.id.organLevel4Text);
		organLevel5Text = (TextView) findViewById(R.id.organLevel5Text);
		
		// Level 1 has no parent, so an empty parent id is sent to fetch the top of the tree.
		loadOrgList(1, "");
	}
	
	/**
	 * 点击一级组织
	 * @param v
	 */
	public void ckOrganLevel1(View v) {
		showOrganPopup(1);
	}
	
	/**
	 * 点击二级组织
	 * @param v
	 */
	public void ckOrganLevel2(View v) {
		// A deeper row opens only after the level above has an id, because that row's list is
		// fetched with that id as parent.
		if(selectedOrgLevel1 != null && !"".equals(selectedOrgLevel1)) {
			showOrganPopup(2);
		}
	}
	
	/**
	 * 点击三级组织
	 * @param v
	 */
	public void ckOrganLevel3(View v) {
		if(selectedOrgLevel2 != null && !"".equals(selectedOrgLevel2)) {
			showOrganPopup(3);
		}
	}
	
	/**
	 * 点击四级组织
	 * @param v
	 */
	public void ckOrganLevel4(View v) {
		if(selectedOrgLevel3 != null && !"".equals(selectedOrgLevel3)) {
			showOrganPopup(4);
		}
	}
	
	/**
	 * 点击五级组织
	 * @param v
	 */
	public void ckOrganLevel5(View v) {
		if(selectedOrgLevel4 != null && !"".equals(selectedOrgLevel4)) {
			showOrganPopup(5);
		}
	}
	
	/**
	 * 加载组织列表
	 * @param level
	 * @param parentOrgId
	 */
	private void loadOrgList(final int level, String parentOrgId) {
		// Records the level being loaded. showOrganPopup sets currentLevel again when it opens, so
		// confirm and cancel act on the level of the open picker.
		currentLevel = level;
		new AsyncTask<Object,Object,JSONObject>() {
			@Override
			protected JSONObject doInBackground(Object... param) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// execute passes (level, parentOrgId), so index 1 holds the parent id.
				params.add(new BasicNameValuePair("parentOrgId", (String)param[1]));
				String response = HttpUtil.post(
						AppConfig.connectTimeout,
						AppConfig.connectTimeout,
						"https://api.example/japi/identity/partner/findOrgInfo",
						params);
				// A null response or an unparsable body yields null, and onPostExecute then does
				// nothing, leaving the level's row hidden and its lists as they were.
				if(response != null) {
					try {
						return new JSONObject(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if(result != null) {
					// onPostExecute runs on the UI thread, which parseOrgList needs because it
					// changes view visibility.
					parseOrgList(level, result);
				}
			}
		}.execute(level, parentOrgId);
	}
	
	/**
	 * 解析组织列表
	 * @param level
	 * @param result
	 */
	private void parseOrgList(
			int level,
			JSONObject result
			) {
		try {
			// Any status other than "OK", or a missing "result" array, leaves the level's rows and
			// lists untouched.
			if(result.has("status") && "OK".equals(result.getString("status"))) {
				if(result.has("result") && result.getJSONArray("result") != null) {
					JSONArray array = result.getJSONArray("result");
					// For the given level, the row and its separators are shown only when the
					// array is non-empty. Fresh lists then replace the old ones, so reloading a
					// level after a new parent choice never mixes in children of the previous
					// parent.
					if(level == 1) {
						if(array.length() > 0) {
							layoutLevel1.setVisibility(View.VISIBLE);
							organLevel1Text.setText(getResources().getString(R.string.organ_level_1));
						}else {
							layoutLevel1.setVisibility(View.GONE);
						}
						level1OrgIds = new ArrayList<String>();
						level1OrgNames = new ArrayList<String>();
					}else if(level == 2) {
						if(array.length() > 0) {
							layoutLevel2.setVisibility(View.VISIBLE);
							level2Line1.setVisibility(View.VISIBLE);
							level2Line2.setVisibility(View.VISIBLE);
							organLevel2Text.setText(getResources().getString(R.string.organ_level_2));
						}else {
							layoutLevel2.setVisibility(View.GONE);
							level2Line1.setVisibility(View.GONE);
							level2Line2.setVisibility(View.GONE);
						}
						level2OrgIds = new ArrayList<String>();
						level2OrgNames = new ArrayList<String>();
					}else if(level == 3) {
						if(array.length() > 0) {
							layoutLevel3.setVisibility(View.VISIBLE);
							level3Line1.setVisibility(View.VISIBLE);
							level3Line2.setVisibility(View.VISIBLE);
							organLevel3Text.setText(getResources().getString(R.string.organ_level_3));
						}else {
							layoutLevel3.setVisibility(View.GONE);
							level3Line1.setVisibility(View.GONE);
							level3Line2.setVisibility(View.GONE);
						}
						level3OrgIds = new ArrayList<String>();
						level3OrgNames = new ArrayList<String>();
					}else if(level == 4) {
						if(array.length() > 0) {
							layoutLevel4.setVisibility(View.VISIBLE);
							level4Line1.setVisibility(View.VISIBLE);
							level4Line2.setVisibility(View.VISIBLE);
							organLevel4Text.setText(getResources().getString(R.string.organ_level_4));
						}else {
							layoutLevel4.setVisibility(View.GONE);
							level4Line1.setVisibility(View.GONE);
							level4Line2.setVisibility(View.GONE);
						}
						level4OrgIds = new ArrayList<String>();
						level4OrgNames = new ArrayList<String>();
					}else if(level == 5) {
						if(array.length() > 0) {
							layoutLevel5.setVisibility(View.VISIBLE);
							level5Line1.setVisibility(View.VISIBLE);
							level5Line2.setVisibility(View.VISIBLE);
							organLevel5Text.setText(getResources().getString(R.string.organ_level_5));
						}else {
							layoutLevel5.setVisibility(View.GONE);
							level5Line1.setVisibility(View.GONE);
							level5Line2.setVisibility(View.GONE);
						}
						level5OrgIds = new ArrayList<String>();
						level5OrgNames = new ArrayList<String>();
					}
					
					// An entry lacking orgId or orgName is skipped in both lists, keeping ids and
					// names index-aligned. For example, entries [A, one with no name, C] give ids
					// [A, C] and the names of A and C.
					for(int i=0; i<array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						if(obj.has("orgId") && obj.getString("orgId") != null && obj.has("orgName") && obj.getString("orgName") != null) {
							if(level == 1) {
								level1OrgIds.add(obj.getString("orgId"));
								level1OrgNames.add(obj.getString("orgName"));
							}else if(level == 2) {
								level2OrgIds.add(obj.getString("orgId"));
								level2OrgNames.add(obj.getString("orgName"));
							}else if(level == 3) {
								level3OrgIds.add(obj.getString("orgId"));
								level3OrgNames.add(obj.getString("orgName"));
							}else if(level == 4) {
								level4OrgIds.add(obj.getString("orgId"));
								level4OrgNames.add(obj.getString("orgName"));
							}else if(level == 5) {
								level5OrgIds.add(obj.getString("orgId"));
								level5OrgNames.add(obj.getString("orgName"));
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// A JSON error stops filling partway and is only logged, so the lists keep the entries
			// added before it.
			e.printStackTrace();
		}
	}
	
	/**
	 * 点击上一步
	 * @param v
	 */
	public void back(View v) {
		// Returns to the previous screen without sending anything; all selections on this page are
		// discarded with it.
		finish();
	}
	
	/**
	 * 点击下一步
	 * @param v
	 */
	public void next(View v) {
		// The confirm request does network I/O, so it runs in the background and its result is
		// handled in onPostExecute.
		new AsyncTask<Void,Object,JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... param) {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// 获取用户的个人信息
					SharedPreferences spfs = getSharedPreferences("user_info",0);
					// Mobile is sent as "" when none was stored; euifUserId is always sent empty.
					params.add(new BasicNameValuePair("mobile", spfs.getString("mobile", "")));
					params.add(new BasicNameValuePair("euifUserId", ""));
					params.add(new BasicNameValuePair("device", "Android"));
					
					// Brand and model are joined with an underscore, e.g. brand "abc" and model
					// "x1" give "abc_x1".
					String model = Build.BRAND + "_" + Build.MODEL;
					params.add(new BasicNameValuePair("brand", model));
					String osVersion = "" + android.os.Build.VERSION.RELEASE;
					params.add(new BasicNameValuePair("osVersion", osVersion));
					// If this lookup throws, the outer catch logs it, the request is not sent and
					// null is returned.
					PackageInfo pinfo = getPackageManager().getPackageInfo(
							getPackageName(), PackageManager.GET_CONFIGURATIONS);
					params.add(new BasicNameValuePair("appVersion",
							pinfo.versionName));

					// Sends the deepest chosen org, or "" if none was picked.
					params.add(new BasicNameValuePair("orgId",getSelectedOrgId()));
					
					String response = HttpUtil.post(
							AppConfig.connectTimeout,
							AppConfig.connectTimeout,
							"https://api.example/japi/identity/partner/confirmAccount",
							params);
					if(response != null) {
						try {
							return new JSONObject(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// A failed or unparsable request is dropped without a message, and the user stays
				// on this page.
				if(result != null) {
					handleLoginResult(result);
				}
			}
			
		}.execute();
	}
	
	/**
	 * 获取选中的组织id
	 * @return
	 */
	private String getSelectedOrgId() {
		// Checks from the deepest level up. Confirming a level nulls every deeper one, so the
		// first non-null id is the end of the current path: with levels 1 and 2 chosen it returns
		// the level 2 id.
		if(selectedOrgLevel5 != null) {
			return selectedOrgLevel5;
		}else if(selectedOrgLevel4 != null) {
			return selectedOrgLevel4;
		}else if(selectedOrgLevel3 != null) {
			return selectedOrgLevel3;
		}else if(selectedOrgLevel2 != null) {
			return selectedOrgLevel2;
		}else if(selectedOrgLevel1 != null) {
			return selectedOrgLevel1;
		}else {
			return "";
		}
	}
	
	/**
	 * 处理登录/注册后的结果
	 */
	private void handleLoginResult(JSONObject result) {
		try {
			// Without a "result" key nothing is saved and no screen is started. A "result" lacking
			// "profile" throws, and that is only logged.
			if(result.has("result")) {
				JSONObject r = result.getJSONObject("result");
				JSONObject user = r.getJSONObject("profile");
				SharedPreferences spfs = getSharedPreferences("user_info",0);
				Editor ediotr = spfs.edit();
				
				// Profile keys that are present overwrite the stored ones. token, member_id,
				// user_type, photo and company_id keep their old values when absent.
				if(r.has("token")) {
					ediotr.putString("token", r.getString("token"));
				}
				if(user.has("memberId")) {
					ediotr.putString("member_id", user.getString("memberId"));
				}
				if(user.has("userType")) {
					ediotr.putString("user_type", user.getString("userType"));
				}
				if(user.has("photoUrl")) {
					ediotr.putString("photo", user.getString("photoUrl"));
				}
				if(user.has("companyId")) {
					ediotr.putString("company_id", user.getString("companyId"));
				}
				if(user.has("gradLevel")) {
					ediotr.putString("level", user.getString("gradLevel"));
				}
				if(user.has("rank2Name")) {
					ediotr.putString("rank2", user.getString("rank2Name"));
				}
				if(user.has("rank3Name")) {
					ediotr.putString("rank3", user.getString("rank3Name"));
				}
				if(user.has("rank4Name")) {
					ediotr.putString("rank4", user.getString("rank4Name"));
				}
				if(user.has("nickname")) {
					ediotr.putString("nickname", user.getString("nickname"));
				}
				if(user.has("height")) {
					ediotr.putString("height", user.getString("height"));
				}
				if(user.has("weight")) {
					ediotr.putString("weight", user.getString("weight"));
				}
				if(user.has("birth")) {
					ediotr.putString("birth", user.getString("birth"));
				}
				if(user.has("sign")) {
					ediotr.putString("sign", user.getString("sign"));
				}
				if(user.has("mobile")) {
					ediotr.putString("mobile", user.getString("mobile"));
				}
				if(user.has("email")) {
					ediotr.putString("email", user.getString("email"));
				}
				if(user.has("sex")) {
					ediotr.putString("sex", user.getString("sex"));
				}
				if(user.has("jobTitle")) {
					ediotr.putString("jobTitle", user.getString("jobTitle"));
				}
				if(user.has("rank")) {
					ediotr.putString("rank", user.getString("rank"));
				}
				// Absent profile fields are written as "", so these keys do not keep values left
				// from an earlier account.
				if(!user.has("gradLevel")) {
					ediotr.putString("level", "");
				}
				if(!user.has("nickname")) {
					ediotr.putString("nickname", "");
				}
				if(!user.has("height")) {
					ediotr.putString("height", "");
				}
				if(!user.has("weight")) {
					ediotr.putString("weight", "");
				}
				if(!user.has("birth")) {
					ediotr.putString("birth", "");
				}
				if(!user.has("sign")) {
					ediotr.putString("sign", "");
				}
				if(!user.has("mobile")) {
					ediotr.putString("mobile", "");
				}
				if(!user.has("email")) {
					ediotr.putString("email", "");
				}
				if(!user.has("sex")) {
					ediotr.putString("sex", "");
				}
				if(!user.has("jobTitle")) {
					ediotr.putString("jobTitle", "");
				}
				if(!user.has("rank")) {
					ediotr.putString("rank", "");
				}
				if(!user.has("rank2Name")) {
					ediotr.putString("rank2", "");
				}
				if(!user.has("rank3Name")) {
					ediotr.putString("rank3", "");
				}
				if(!user.has("rank4Name")) {
					ediotr.putString("rank4", "");
				}
				
				// apply() updates the in-memory preferences at once, so the reads below through
				// the same spfs already see the values just put.
				ediotr.apply();
				
				// 判断是否需要补全用户信息，身高或体重为空就证明没有填写
				SharedPreferences spfs_login_info = this.getSharedPreferences("login_info", 0);
				String pwd = spfs_login_info.getString("login_password", "");
				
				Intent intent = new Intent();
				// The profile counts as complete only when both height and weight are non-empty;
				// otherwise the user is sent to fill it in.
				if(!"".equals(spfs.getString("height", "")) && !"".equals(spfs.getString("weight", ""))) {
					// 不需要补全
					String memberId = spfs.getString("member_id", "");
					sex = spfs.getString("sex", "");
					heightText = spfs.getString("height", "");
					weightText = spfs.getString("weight", "");
					birthText = spfs.getString("birth", "");
					summaryDao = SummaryDao.getInstance(OrganShipActivity.this);
					// Summary and goal rows are created only when countSummary reports none for
					// this member, so a repeat sign-in keeps the existing ones.
					if(summaryDao.countSummary(memberId) == 0) {
						// New members start at rank 1 with score 50 and experience 50, zero
						// totals, and zero-filled honor strings of eight and nine characters.
						Summary summary = new Summary();
						summary.setMember_id(memberId);
						summary.setRank(1);
						summary.setScore(50);
						summary.setExperience(50);
						summary.setHonor_num(0);
						summary.setHonor_action_times("00000000");
						summary.setHonor_action_distance("000000000");
						summary.setDistance(0f);
						summary.setSeconds(0);
						summary.setCalorie(0);
						summary.setStep(0);
						summary.setTimes(0);
						summary.setVoice("1");
						summaryDao.insertSummary(summary);
						
						goalDao = GoalDao.getInstance(OrganShipActivity.this);
						Goal goal = new Goal();
						goal.setYmd(DateUtils.getToday());
						goal.setMember_id(memberId);
						goal.setMode("1");
						// 生成年龄
						if(birthText != null && birthText.length() >= 4) {
							age = Integer.valueOf(DateUtils.getCurrentYear()) - Integer.valueOf(birthText.substring(0, 4));
						}
						// 生成体重
						if(weightText == null || weightText.length() == 0) {
							weightValue = 70;
						}else {
							weightValue = Float.valueOf(weightText);
						}
						// 生成身高
						if(heightText == null || heightText.length() == 0) {
							heightValue = 170;
						}else {
							heightValue = Integer.valueOf(heightText);
						}
						// 生成基础代谢
						if(sex != null && sex.equals("1")) {
							basalMetabolism = (int)(13.7 * weightValue + 5 * heightValue - 6.8 * age + 66);
						}else {
							basalMetabolism = (int)(9.6 * weightValue + 1.8 * heightValue - 4.7 * age + 655);
						}
						// 生成每日热量
						calorieGoal = (int)(30 * weightValue - basalMetabolism * 1.1);
						if(calorieGoal < 100) {
							calorieGoal = 100;
						}
						// 生成步行距离
						BigDecimal distance = new BigDecimal((float)calorieGoal / (basalMetabolism * 0.038));
						distanceGoal = distance.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
						// 生成步数
						stepGoal = (int)(calorieGoal * 230000 / (basalMetabolism * heightValue * 0.042));
						goal.setCalorie(calorieGoal);
						goal.setDistance(distanceGoal);
						goal.setStep(stepGoal);
						goal.setSlim_month(0);
						goal.setSlim_weight(0);
						goalDao.insertGoal(goal);
					}
					
					// In both branches, a weak stored password sends the user to change it before
					// the home or profile screen.
					if(pwd != null && CommonUtils.isWeakPassword(pwd, this)) {
						// 弱密码
						intent.setClass(this, LoginModifyPwd1Activity.class);
					}else {
						intent.setClass(this, TabHomeActivity.class);
					}
				}
				else {
					// 需要补全用户信息
					if(pwd != null && CommonUtils.isWeakPassword(pwd, this)) {
						// 弱密码
						intent.setClass(this, LoginModifyPwd1Activity.class);
					}else {
						intent.setClass(this, PersonalInfoFirst1Activity.class);
					}
				}
				// The next activity is started, but this page is not finished, so it stays on the
				// back stack.
				startActivity(intent);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showOrganPopup(int level) {
		// showOrganPopup does nothing while a picker is open; only OK or Cancel, through
		// dismissPopup, clears organPopup.
		if(organPopup == null) {
			this.currentLevel = level;
			View v = getLayoutInflater().inflate(R.layout.popup_organ, null);
			organPopup = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			organPopup.setOutsideTouchable(false);
			// Full screen and not closed by outside touches, so the popup closes only through OK
			// or Cancel.
			organPopup.showAtLocation(v, Gravity.CENTER,0,0);
			
			v.findViewById(R.id.okBtn).setOnClickListener(this);
			v.findViewById(R.id.cancelBtn).setOnClickListener(this);
			WheelView2 organWV = (WheelView2) v.findViewById(R.id.organWV);
			
			// 4 is the same offset subtracted from the wheel id in onSelected below.
			organWV.setOffset(4);
			if(level == 1) {
				organWV.setItems(level1OrgNames);
				// Saves the level's current id before any change so that Cancel can write it back.
				pendingOrgName = selectedOrgLevel1;
			}else if(level == 2) {
				organWV.setItems(level2OrgNames);
				pendingOrgName = selectedOrgLevel2;
			}else if(level == 3) {
				organWV.setItems(level3OrgNames);
				pendingOrgName = selectedOrgLevel3;
			}else if(level == 4) {
				organWV.setItems(level4OrgNames);
				pendingOrgName = selectedOrgLevel4;
			}else if(level == 5) {
				organWV.setItems(level5OrgNames);
				pendingOrgName = selectedOrgLevel5;
			}
			organWV.setSeletion(0);
			organWV.setOnWheelViewListener(new WheelView2.OnWheelViewListener() {
				@Override
				public void onSelected(int seletedId, String txt) {
					// Turns the wheel id into a list index by removing the offset, e.g. id 6
					// becomes index 2. confirmSelection uses that index for both the id and name
					// lists.
					selectedIndex = seletedId - 4;
					selectedText = txt;
				}
			});
			
			// Defaults to the first entry so that OK without scrolling picks index 0. With an
			// empty or null list the previous index and text stay, and confirmSelection's bounds
			// check then rejects them.
			if(level == 1) {
				if(level1OrgNames != null && level1OrgNames.size() > 0) {
					selectedIndex = 0;
					selectedText = level1OrgNames.get(0);
				}
			}else if(level == 2) {
				if(level2OrgNames != null && level2OrgNames.size() > 0) {
					selectedIndex = 0;
					selectedText = level2OrgNames.get(0);
				}
			}else if(level == 3) {
				if(level3OrgNames != null && level3OrgNames.size() > 0) {
					selectedIndex = 0;
					selectedText = level3OrgNames.get(0);
				}
			}else if(level == 4) {
				if(level4OrgNames != null && level4OrgNames.size() > 0) {
					selectedIndex = 0;
					selectedText = level4OrgNames.get(0);
				}
			}else if(level == 5) {
				if(level5OrgNames != null && level5OrgNames.size() > 0) {
					selectedIndex = 0;
					selectedText = level5OrgNames.get(0);
				}
			}
		}
	}
	
	private void dismissPopup() {
		// Nulling the field is what lets showOrganPopup open a new picker later.
		if(organPopup != null) {
			organPopup.dismiss();
			organPopup = null;
		}
	}
	
	private void cancelSelection() {
		// Writes the id saved at popup open back into the level of the open picker.
		if(currentLevel == 1) {
			selectedOrgLevel1 = pendingOrgName;
		}else if(currentLevel == 2) {
			selectedOrgLevel2 = pendingOrgName;
		}else if(currentLevel == 3) {
			selectedOrgLevel3 = pendingOrgName;
		}else if(currentLevel == 4) {
			selectedOrgLevel4 = pendingOrgName;
		}else if(currentLevel == 5) {
			selectedOrgLevel5 = pendingOrgName;
		}
	}
	
	/**
	 * 当前层级以下的组织信息重置
	 * @param currentLevel
	 */
	private void resetLevelsFrom(int currentLevel) {
		// Clears the ids of every level below the given one and hides their rows and separators;
		// the given level's own id is kept. Level 5 has nothing below, so it changes nothing.
		if(currentLevel == 1) {
			selectedOrgLevel2 = null;
			selectedOrgLevel3 = null;
			selectedOrgLevel4 = null;
			selectedOrgLevel5 = null;
			layoutLevel2.setVisibility(View.GONE);
			layoutLevel3.setVisibility(View.GONE);
			layoutLevel4.setVisibility(View.GONE);
			layoutLevel5.setVisibility(View.GONE);
			level2Line1.setVisibility(View.GONE);
			level3Line1.setVisibility(View.GONE);
			level4Line1.setVisibility(View.GONE);
			level5Line1.setVisibility(View.GONE);
			level2Line2.setVisibility(View.GONE);
			level3Line2.setVisibility(View.GONE);
			level4Line2.setVisibility(View.GONE);
			level5Line2.setVisibility(View.GONE);
		}else if(currentLevel == 2) {
			selectedOrgLevel3 = null;
			selectedOrgLevel4 = null;
			selectedOrgLevel5 = null;
			layoutLevel3.setVisibility(View.GONE);
			layoutLevel4.setVisibility(View.GONE);
			layoutLevel5.setVisibility(View.GONE);
			layoutLevel3.setVisibility(View.GONE);
			layoutLevel4.setVisibility(View.GONE);
			layoutLevel5.setVisibility(View.GONE);
			level3Line1.setVisibility(View.GONE);
			level4Line1.setVisibility(View.GONE);
			level5Line1.setVisibility(View.GONE);
			level3Line2.setVisibility(View.GONE);
			level4Line2.setVisibility(View.GONE);
			level5Line2.setVisibility(View.GONE);
		}else if(currentLevel == 3) {
			selectedOrgLevel4 = null;
			selectedOrgLevel5 = null;
			layoutLevel4.setVisibility(View.GONE);
			layoutLevel5.setVisibility(View.GONE);
			layoutLevel4.setVisibility(View.GONE);
			layoutLevel5.setVisibility(View.GONE);
			level4Line1.setVisibility(View.GONE);
			level5Line1.setVisibility(View.GONE);
			level4Line2.setVisibility(View.GONE);
			level5Line2.setVisibility(View.GONE);
		}else if(currentLevel == 4) {
			selectedOrgLevel5 = null;
			layoutLevel5.setVisibility(View.GONE);
			layoutLevel5.setVisibility(View.GONE);
			level5Line1.setVisibility(View.GONE);
			level5Line2.setVisibility(View.GONE);
		}
	}
	
	private void confirmSelection() {
		// Deeper levels are cleared before the new choice is applied, even when the bounds check
		// below fails, so confirming at a level always drops the path beneath it.
		resetLevelsFrom(currentLevel);
		switch (currentLevel) {
		case 1:
			// Accepts only an index inside the list. The id is read with the same index because
			// the id and name lists are filled together.
			if(level1OrgNames != null && level1OrgNames.size() >= 1 && selectedIndex < level1OrgNames.size()) {
				selectedOrgLevel1 = level1OrgIds.get(selectedIndex);
				organLevel1Text.setText(selectedText);
				// Loads the children of the chosen org; the next row appears only if that request
				// returns a non-empty list.
				loadOrgList(2, selectedOrgLevel1);
			}
			break;
		case 2:
			if(level2OrgNames != null && level2OrgNames.size() >= 1 && selectedIndex < level2OrgNames.size()) {
				selectedOrgLevel2 = level2OrgIds.get(selectedIndex);
				organLevel2Text.setText(selectedText);
				loadOrgList(3, selectedOrgLevel2);
			}
			break;
		case 3:
			if(level3OrgNames != null && level3OrgNames.size() >= 1 && selectedIndex < level3OrgNames.size()) {
				selectedOrgLevel3 = level3OrgIds.get(selectedIndex);
				organLevel3Text.setText(selectedText);
				loadOrgList(4, selectedOrgLevel3);
			}
			break;
		case 4:
			if(level4OrgNames != null && level4OrgNames.size() >= 1 && selectedIndex < level4OrgNames.size()) {
				selectedOrgLevel4 = level4OrgIds.get(selectedIndex);
				organLevel4Text.setText(selectedText);
				loadOrgList(5, selectedOrgLevel4);
			}
			break;
		case 5:
			// Level 5 is the deepest, so nothing further is loaded after it.
			if(level5OrgNames != null && level5OrgNames.size() >= 1 && selectedIndex < level5OrgNames.size()) {
				selectedOrgLevel5 = level5OrgIds.get(selectedIndex);
				organLevel5Text.setText(selectedText);
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The selection is applied or restored before the popup is dismissed, while currentLevel
		// still names the open picker's level.
		case R.id.okBtn:
			confirmSelection();
			dismissPopup();
			break;
		case R.id.cancelBtn:
			cancelSelection();
			dismissPopup();
			break;
		}
	}
}
