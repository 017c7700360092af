/*
 * Signs a user in against a remote identity service and routes them to the next screen. onCreate
 * restores saved credentials, cached profile values and a persisted device id, and skips straight
 * to the guide or home screen when enough of these is cached. Otherwise the login button checks
 * the inputs, locks the controls and calls requestLogin. requestLogin posts the form from a
 * background thread, parses the JSON reply into this activity's fields and the "user_info" and
 * "login_info" preferences, then sends a numeric code to handler. handler runs on the main thread,
 * unlocks the controls, and either shows a message or opens the next activity, seeding default
 * local summary and goal rows on a first successful sign-in.
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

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
import velravo.vhs.healthrun.util.PreferenceStore;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.entity.Goal;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.fragment.TabHomeActivity;
import velravo.vhs.healthrun.invate.RegistorFirstPage;
import velravo.vhs.healthrun.me.FindBackPwdActivity;
import velravo.vhs.healthrun.me.Identification1Activity;
import velravo.vhs.healthrun.me.Identification2Activity;
import velravo.vhs.healthrun.me.LoginModifyPwd1Activity;
import velravo.vhs.healthrun.me.PersonalInfoFirst1Activity;
import velravo.vhs.healthrun.me.PersonalInfoVerify1Activity;
import velravo.vhs.healthrun.me.PersonalInfoVerify2Activity;
import velravo.vhs.healthrun.widget.ClearEditText;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 用于显示登录主界面的Activity
 */
public class LoginActivity extends Activity implements OnClickListener {

    private static final TagLogger logger = LoggerProvider.getLogger();

    private ClearEditText usernameInput; // 用户名输入框
    private ClearEditText passwordInput; // 用户密码输入框
    private Button loginButton;  // 登录按钮
    private RelativeLayout registLayout, forgetPwdLayout; // 注册和找回密码布局
    private LinearLayout hideImmLayout; // 隐藏键盘布局
    private TextView accountLabel; // 账号标签

    /**
     * Both are filled from "login_info" in onCreate, then overwritten from the two inputs when the
     * login button is pressed. The worker thread posts them, and handler later checks password for
     * weakness and passes loginName on as identifyNum.
     */
    private String loginName; // 登录名称
    private String password; // 登录密码
    /**
     * Preferences named "login_info". They hold login_name, login_password and deviceId. onCreate
     * opens them, and requestLogin's success path writes to them, so onCreate must run before any
     * login request.
     */
    private SharedPreferences loginPrefs; // 用于登录
    private ProgressBar progressBar; // 显示进度条
    /**
     * Assigned in onCreate. requestLogin declares a local variable of the same name and posts to
     * that local, not to this field.
     */
    private String loginUrl; // 登录URL
    /**
     * Copied from deviceId at the end of onCreate. requestLogin only logs it.
     */
    private String token; // 令牌
    /**
     * Loaded from, or generated into, "login_info" by onCreate. After a successful login it is
     * also registered as the push alias.
     */
    private String deviceId; // 设备号码

    // 用户信息
    private String nickname, photoUrl, sex, height, weight, birth, sign, mobile, email;
    /**
     * These profile fields are written by the requestLogin worker thread before it sends message
     * 1. handler reads height, weight, birth, sex and memberId only after that message arrives, so
     * the message hand-off orders the write before the read.
     */
    private String skin, rank, vcareLogo, menuList;
    private String menuStatus, call, healthtestPrefix, healthtestKey, meetingStatus;
    private String companyId, companyName, companyLogo, companyBanner, jobTitle, rank2, rank3, rank4;
    private String rank2Name, rank3Name, rank4Name, name, level, userType;
    private SharedPreferences userPrefs; // 用于存储用户数据
    /**
     * Key used for the Summary and Goal rows that handler case 1 creates on the local database.
     */
    private String memberId;
    /**
     * Read from "user_info" in onCreate. Only cachedMemberId, cachedWeight and cachedHeight take
     * part in the auto-login check; the others are loaded but not consulted.
     */
    private String cachedMemberId, cachedNickname, cachedBirth, cachedWeight, cachedHeight, cachedSex;

    // 表与类的对象
    private GoalDao goalDao;
    private SummaryDao summaryDao;
    
    /**
     * Scratch values for the default daily goal. They are set and read only inside handler case 1,
     * even though they are fields.
     */
    private int age, step, calorie, bmr, heightCm;
	private float weightKg, distance;

    /**
     * 用于处理通过服务器认证后的结果
     */
    private Handler handler = new Handler() {

        // The Handler is built with the no-argument constructor in a field initializer, so it
        // binds to the looper of the thread that creates the activity, the main thread.
        // handleMessage therefore runs on the UI thread and may touch views that the worker thread
        // must not.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 1 and 2 mean success and a failed request. Codes 101 to 111 are 100 plus the
            // server error code that requestLogin reads. Each branch hides the progress bar and
            // re-enables the three controls that onClick disabled before starting the request.
            switch (msg.what) {
                case 1:
                    // 登录成功
                    progressBar.setVisibility(View.GONE);
                    loginButton.setEnabled(true);
                    registLayout.setEnabled(true);
                    forgetPwdLayout.setEnabled(true);

                    // 向极光推送注册设备别名
                    JPushInterface.setAlias(getApplicationContext(), deviceId, null);
                    // Java scopes this declaration to the whole switch block. Cases 101, 102, 104
                    // and 105 assign this same variable rather than declaring their own, so it
                    // must stay declared here or move above the switch.
                    Intent intent = new Intent();
                    // 判断身高是否为空
                    if (height == null || height.length() < 1) {
                        if (password != null && CommonUtils.isWeakPassword(password, LoginActivity.this)) {
                            // 若为弱口令，跳转至密码更改页面
                            intent.putExtra("IS_OLD_USER", false);
                            intent.setClass(LoginActivity.this, LoginModifyPwd1Activity.class);
                            intent.putExtra("identifyNum", loginName);
                        } else {
                            // 跳转至个人信息填写页面
                            intent.setClass(LoginActivity.this, PersonalInfoFirst1Activity.class);
                        }
                    } else {
                        // Rows are seeded only when no summary exists yet for memberId, so later
                        // logins on the same device do not add duplicates. The goal row is
                        // inserted only together with the summary, so a device that already has a
                        // summary gets no new goal here.
                        summaryDao = SummaryDao.getInstance(LoginActivity.this);
                        // 判断汇总记录是否存在
                        if (summaryDao.countSummary(memberId) == 0) {
                            // 若汇总记录不存在，将默认汇总写入数据库
                            Summary summary = new Summary();
                            summary.setMember_id(memberId); // 用户账号
                            summary.setRank(1); // 级别
                            summary.setScore(50); // 总分
                            summary.setExperience(50); // 经验值
                            summary.setHonor_num(0); // 荣誉数量
                            summary.setHonor_action_times("00000000"); // 荣誉行动次数
                            summary.setHonor_action_distance("000000000"); // 荣誉行动距离
                            summary.setDistance(0); // 员工的总的运动距离
                            summary.setSeconds(0); // 员工的总共运动的时间
                            summary.setCalorie(0); // 员工的总共消耗的热量
                            summary.setStep(0); // 员工的总共的步数
                            summary.setTimes(0); // 员工的总共运动的次数
                            summary.setVoice("1"); // 语音播报设置
                            summaryDao.insertSummary(summary); // 将汇总写入到表
                            // 将goal写入数据库
                            goalDao = GoalDao.getInstance(LoginActivity.this);
                            Goal goal = new Goal();
                            goal.setYmd(DateUtils.getToday()); // 日期为今天
                            goal.setMember_id(memberId); // 用户账号
                            goal.setMode("1");
                            // 计算用户的默认目标
                            age = 30;
                            try {
                                if (birth != null && !birth.trim().equals("")) {
                                    age = Integer.valueOf(DateUtils.getCurrentYear())
                                            - Integer.valueOf(birth.substring(0, 4));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Unlike birth, these parses sit outside any try block. weight must
                            // parse as a float and height as an int, or handleMessage throws.
                            if (weight != null && weight.length() != 0) {
                                weightKg = Float.valueOf(weight); // 体重
                            } else {
                                weightKg = 70;
                            }
                            if (height != null && height.length() != 0) {
                                heightCm = Integer.valueOf(height); // 身高
                            } else {
                            	heightCm = 170;
                            }
                            // Only sex "1" takes the male formula; every other value takes the
                            // female one. requestLogin stores "1" when the server omits sex.
                            // Worked example for a male, 70 kg, 170 cm, age 30: 13.7*70 + 5*170 -
                            // 6.8*30 + 66 = 959 + 850 - 204 + 66 = 1671.
                            if (sex != null && sex.equals("1")) {
                                // male
                                bmr = (int) (13.7 * weightKg + 5.0 * heightCm - 6.8 * age + 66);
                                logger.infoIfEnabled("TimeUtil.getStringNowYear()为"+DateUtils.getCurrentYear());
                        		logger.infoIfEnabled("birth为"+birth);
                        		logger.infoIfEnabled("weight_number为"+weightKg);
                        		logger.infoIfEnabled("height_number为"+heightCm);
                        		logger.infoIfEnabled("age为"+age);
                        		logger.infoIfEnabled("BMR为"+bmr);
                            } else {
                            	// female
                            	bmr = (int) (9.6*weightKg + 1.8*heightCm - 4.7*age + 655);
                            	logger.infoIfEnabled("TimeUtil.getStringNowYear()为"+DateUtils.getCurrentYear());
                        		logger.infoIfEnabled("birth为"+ birth);
                        		logger.infoIfEnabled("weight_number为"+ weightKg);
                        		logger.infoIfEnabled("height_number为"+ heightCm);
                        		logger.infoIfEnabled("age为"+ age);
                        		logger.infoIfEnabled("BMR为"+ bmr);
                            }
                            // The cast truncates the value. Male example: 30*70 - 1671*1.1 = 2100
                            // - 1838.1 = 261.9, giving 261. Female example: 2100 - 1641.2 = 458.8,
                            // giving 458. A lighter male of 50 kg, 160 cm and age 30 has bmr 1347,
                            // and 1500 - 1481.7 = 18.3 gives 18, which the floor below raises to
                            // 100.
                            calorie = (int) (30*weightKg - bmr*1.1);
                            if(calorie<100){
                            	calorie=100;
                            }
                            logger.infoIfEnabled("calorie为"+ calorie);
                            // bmr*0.038 is a double, so the division is floating point. The
                            // quotient is then rounded half-up to two decimals. Male example: 261
                            // / (1671*0.038 = 63.498) = 4.110..., stored as 4.11.
                            BigDecimal bigDecimal = new BigDecimal((calorie)/(bmr*0.038));
                            distance = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue(); // 利用公式计算默认距离
                            // 230000*calorie is multiplied in int arithmetic before the double
                            // division, so it stays exact only while calorie is at most 9336. Male
                            // example: 230000*261 = 60,030,000, divided by 1671*170*0.042 =
                            // 11930.94, gives 5031.45, truncated to 5031.
                            step = (int) (230000*calorie/(bmr*heightCm*0.042)); // 利用公式计算默认步数
                            logger.infoIfEnabled("step为"+ step);
                            // 数据库
                            goal.setCalorie(calorie); // 设置默认卡路里
                            goal.setDistance(distance); // 设置默认距离
                            goal.setStep(step); // 设置默认步数
                            goal.setSlim_month(0);
                            goal.setSlim_weight(0);
                            goalDao.insertGoal(goal); // 将目标保存到数据库
                        }
                        // 验证密码是否是弱口令
                        if (password != null && CommonUtils.isWeakPassword(password, LoginActivity.this)) {
                            // 若为弱口令，跳转至密码更改页面
                            intent.putExtra("IS_OLD_USER", true);
                            intent.setClass(LoginActivity.this, LoginModifyPwd1Activity.class);
                            intent.putExtra("identifyNum", loginName);
                        } else {
                            // 跳转页面至主页面
                        	 if (!PreferenceStore.isAgreementRead(LoginActivity.this)) {
                                 intent.setClass(LoginActivity.this, GuideActivity.class);
                             } else {
                                 intent.setClass(LoginActivity.this, TabHomeActivity.class);
                             }
                        }
                    }
                    // Every branch of case 1 lands here. Finishing removes the login screen, so
                    // Back from the next screen does not return to it.
                    startActivity(intent);
                    LoginActivity.this.finish();
                    break;
                // requestLogin sends this both when HttpUtil.post returns null and for any
                // exception, including JSON parse errors and a failed package lookup.
                case 2:
                    // 登录失败
                    Toast.makeText(LoginActivity.this, AppConfig.loginFailMsg, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    loginButton.setEnabled(true);
                    registLayout.setEnabled(true);
                    forgetPwdLayout.setEnabled(true);
                    break;
                case 3:
                    // 用户名不存在
                    Toast.makeText(LoginActivity.this, AppConfig.accountMissingMsg, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    loginButton.setEnabled(true);
                    registLayout.setEnabled(true);
                    forgetPwdLayout.setEnabled(true);
                    // Each failure case moves focus to the field the message concerns: username
                    // for account problems, password for a wrong password.
                    usernameInput.requestFocus();
                    break;
                case 4:
                    // 密码错误
                    Toast.makeText(LoginActivity.this, AppConfig.passwordWrongMsg, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    loginButton.setEnabled(true);
                    registLayout.setEnabled(true);
                    forgetPwdLayout.setEnabled(true);
                    passwordInput.requestFocus();
                    break;
                case 5:
                    // 无登录权限
                    Toast.makeText(LoginActivity.this, AppConfig.noPermissionMsg, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    loginButton.setEnabled(true);
                    registLayout.setEnabled(true);
                    forgetPwdLayout.setEnabled(true);
                    usernameInput.requestFocus();
                    break;
                case 6:
                    // 登录重复
                    Toast.makeText(LoginActivity.this, "对不起，该账号已在另一手机上登录，不能重复登录", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    loginButton.setEnabled(true);
                    registLayout.setEnabled(true);
                    forgetPwdLayout.setEnabled(true);
                    usernameInput.requestFocus();
                    break;
                // Unlike case 1, none of the cases from 101 onward finishes this activity. After a
                // launched screen closes, the login form shows again with its controls already
                // re-enabled.
                case 101:
                    // 跳转至身份识别页面
                    progressBar.setVisibility(View.GONE);
                    loginButton.setEnabled(true);
                    registLayout.setEnabled(true);
                    forgetPwdLayout.setEnabled(true);
                    usernameInput.requestFocus();
                    intent = new Intent();
                    intent.setClass(LoginActivity.this, Identification1Activity.class);
                    startActivity(intent);
                    break;
                case 102:
                    // 跳转至个人信息验证页面
                    progressBar.setVisibility(View.GONE);
                    loginButton.setEnabled(true);
                    registLayout.setEnabled(true);
                    forgetPwdLayout.setEnabled(true);
                    usernameInput.requestFocus();
                    intent = new Intent();
                    intent.setClass(LoginActivity.this, PersonalInfoVerify1Activity.class);
                    // The verification screen receives objectType "0", an empty identifyType and
                    // the typed login name. Case 104 sends the same extras to the second
                    // verification activity.
                    intent.putExtra("objectType", "0");
                    intent.putExtra("identifyType", "");
                    intent.putExtra("identifyNum", loginName);
                    startActivity(intent);
                    break;
                case 103:
                    // 账号或密码错误
                    progressBar.setVisibility(View.GONE);
                    loginButton.setEnabled(true);
                    registLayout.setEnabled(true);
                    forgetPwdLayout.setEnabled(true);
                    usernameInput.requestFocus();
                    Toast.makeText(LoginActivity.this, "账号或密码错误", Toast.LENGTH_SHORT).show();
                    break;
                case 104:
                    // 跳转至个人信息验证页面
                    progressBar.setVisibility(View.GONE);
                    loginButton.setEnabled(true);
                    registLayout.setEnabled(true);
                    forgetPwdLayout.setEnabled(true);
                    usernameInput.requestFocus();
                    intent = new Intent();
                    intent.setClass(LoginActivity.this, PersonalInfoVerify2Activity.class);
                    intent.putExtra("objectType", "0");
                    intent.putExtra("identifyType", "");
                    intent.putExtra("identifyNum", loginName);
                    startActivity(intent);
                    break;
                case 105:
                    // 跳转至身份识别页面
                    progressBar.setVisibility(View.GONE);
                    loginButton.setEnabled(true);
                    registLayout.setEnabled(true);
                    forgetPwdLayout.setEnabled(true);
                    usernameInput.requestFocus();
                    intent = new Intent();
                    intent.setClass(LoginActivity.this, Identification2Activity.class);
                    startActivity(intent);
                    break;
                case 106:
                    // 用户已离职
                    progressBar.setVisibility(View.GONE);
                    loginButton.setEnabled(true);
                    registLayout.setEnabled(true);
                    forgetPwdLayout.setEnabled(true);
                    usernameInput.requestFocus();
                    Toast.makeText(LoginActivity.this, "用户已离职", Toast.LENGTH_SHORT).show();
                    break;
                case 107:
                    // 尝试登录过于频繁
                    progressBar.setVisibility(View.GONE);
                    loginButton.setEnabled(true);
                    registLayout.setEnabled(true);
                    forgetPwdLayout.setEnabled(true);
                    usernameInput.requestFocus();
                    Toast.makeText(LoginActivity.this, "尝试登录过于频繁", Toast.LENGTH_SHORT).show();
                    break;
                case 108:
                    // 账号或密码不正确
                    progressBar.setVisibility(View.GONE);
                    loginButton.setEnabled(true);
                    registLayout.setEnabled(true);
                    forgetPwdLayout.setEnabled(true);
                    usernameInput.requestFocus();
                    Toast.makeText(LoginActivity.this, "账号或密码错误", Toast.LENGTH_SHORT).show();
                    break;
                case 109:
                    // 账户已离职
                    progressBar.setVisibility(View.GONE);
                    loginButton.setEnabled(true);
                    registLayout.setEnabled(true);
                    forgetPwdLayout.setEnabled(true);
                    usernameInput.requestFocus();
                    Toast.makeText(LoginActivity.this, "账户已离职", Toast.LENGTH_SHORT).show();
                    break;
                case 110:
                    // 尝试登录过于频繁
                    progressBar.setVisibility(View.GONE);
                    loginButton.setEnabled(true);
                    registLayout.setEnabled(true);
                    forgetPwdLayout.setEnabled(true);
                    usernameInput.requestFocus();
                    Toast.makeText(LoginActivity.this, "尝试登录过于频繁", Toast.LENGTH_SHORT).show();
                    break;
                case 111:
                    // 非境外用户
                    progressBar.setVisibility(View.GONE);
                    loginButton.setEnabled(true);
                    registLayout.setEnabled(true);
                    forgetPwdLayout.setEnabled(true);
                    usernameInput.requestFocus();
                    Toast.makeText(LoginActivity.this, "非境外用户，不能登录", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 通过服务器验证用户是否存在
     */
    private void requestLogin() {
        // The request runs on a new thread because Android forbids network calls on the main
        // thread. Every outcome goes back through handler.sendMessage, because views may be
        // changed only on the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The form carries loginPassword, device, brand as BRAND_MODEL, osVersion and
                    // appVersion. The branch below adds either loginMemberId or loginMobile.
                    List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
                    requestParams.add(new BasicNameValuePair("loginPassword", password));
                    requestParams.add(new BasicNameValuePair("device", "Android"));
                    String brand = android.os.Build.BRAND + "_" + android.os.Build.MODEL;
                    requestParams.add(new BasicNameValuePair("brand", brand));
                    String osVersion = "" + android.os.Build.VERSION.RELEASE;
                    requestParams.add(new BasicNameValuePair("osVersion", osVersion));
                    // getPackageInfo throws a checked exception when the package name is not
                    // found. The outer catch turns that into message 2.
                    PackageInfo pkInfo = getPackageManager().getPackageInfo(getPackageName(),
                            PackageManager.GET_CONFIGURATIONS);
                    requestParams.add(new BasicNameValuePair("appVersion", pkInfo.versionName));
                    logger.infoIfEnabled("token为" + token);
                    logger.infoIfEnabled("brand为" + android.os.Build.BRAND + "_" + android.os.Build.MODEL);
                    String returnJson = null;
                    String loginUrl;
                    // 判断登录类型，是境外还是非境外
                    if (getString(R.string.account_id).equals(accountLabel.getText().toString())) {
                        // 境外
                        requestParams.add(new BasicNameValuePair("loginMemberId", loginName));
                        loginUrl = "https://healthrun.example/japi/identity/partner/foreignLogin";
                    } else {
                        // 非境外
                        requestParams.add(new BasicNameValuePair("loginMobile", loginName));
                        loginUrl = "https://healthrun.example/japi/identity/partner/login";
                    }
                    // 通过服务器验证登录
                    returnJson = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, loginUrl,
                            requestParams);
                    if (returnJson != null) {
                        logger.infoIfEnabled("return from server is " + returnJson);
                        JSONObject jsonObject = new JSONObject(returnJson);
                        // 判断是否出错
                        String status = jsonObject.getString("status");
                        if ("FAIL".equals(status)) {
                            // 输入的登录名和密码存储方便验证
                            SharedPreferences.Editor loginInfoEditor = getSharedPreferences("login_info",
                                    Context.MODE_PRIVATE).edit();
                            loginInfoEditor.putString("mobile", loginName);
                            loginInfoEditor.putString("login_password", password);
                            loginInfoEditor.apply();
                            SharedPreferences.Editor userInfoEditor = getSharedPreferences("user_info",
                                    Context.MODE_PRIVATE).edit();
                            userInfoEditor.putString("mobile", loginName);
                            userInfoEditor.apply();
                            // 获取错误代码
                            String errorCode = jsonObject.getString("errorCode");
                            // The foreign endpoint reuses codes 1 to 4 for different meanings, so
                            // they are shifted to 8 to 11 before dispatch. For example, foreign
                            // "2" becomes "9" and then message 109. Codes outside 1 to 4 pass
                            // through unchanged, so foreign "5" still becomes message 105.
                            if ("https://healthrun.example/japi/identity/partner/foreignLogin".equals(loginUrl)) {
                                // 境外登录接口的错误代码映射
                                switch (errorCode) {
                                    case "1":
                                        errorCode = "8";
                                        break;
                                    case "2":
                                        errorCode = "9";
                                        break;
                                    case "3":
                                        errorCode = "10";
                                        break;
                                    case "4":
                                        errorCode = "11";
                                        break;
                                }
                            }
                            // Each error code from 1 to 11 becomes message what = 100 + code. For
                            // example, "7" becomes 107, shown as too many login attempts.
                            if ("1".equals(errorCode)) {
                                // 通知主线程处理
                                Message msg = Message.obtain();
                                msg.what = 101;
                                handler.sendMessage(msg);
                            } else if ("2".equals(errorCode)) {
                                // 备份用户名密码
                                SharedPreferences.Editor userInfoEditor2 = getSharedPreferences("user_info",
                                        Context.MODE_PRIVATE).edit();
                                userInfoEditor2.putString("mobile", loginName);
                                userInfoEditor2.putString("login_password", password);
                                userInfoEditor2.apply();
                                // 通知主线程处理
                                Message msg = Message.obtain();
                                msg.what = 102;
                                handler.sendMessage(msg);
                            } else if ("3".equals(errorCode)) {
                                // 账号或密码不正确
                                // 通知主线程处理
                                Message msg = Message.obtain();
                                msg.what = 103;
                                handler.sendMessage(msg);
                            } else if ("4".equals(errorCode)) {
                                // 通知主线程处理
                                Message msg = Message.obtain();
                                msg.what = 104;
                                handler.sendMessage(msg);
                            } else if ("5".equals(errorCode)) {
                                // 通知主线程处理
                                Message msg = Message.obtain();
                                msg.what = 105;
                                handler.sendMessage(msg);
                            } else if ("6".equals(errorCode)) {
                                // 用户已离职
                                // 通知主线程处理
                                Message msg = Message.obtain();
                                msg.what = 106;
                                handler.sendMessage(msg);
                            } else if ("7".equals(errorCode)) {
                                // 尝试登录过于频繁
                                // 通知主线程处理
                                Message msg = Message.obtain();
                                msg.what = 107;
                                handler.sendMessage(msg);
                            } else if ("8".equals(errorCode)) {
                                // 账号或密码不正确，境外
                                // 通知主线程处理
                                Message msg = Message.obtain();
                                msg.what = 108;
                                handler.sendMessage(msg);
                            } else if ("9".equals(errorCode)) {
                                // 账户已离职
                                // 通知主线程处理
                                Message msg = Message.obtain();
                                msg.what = 109;
                                handler.sendMessage(msg);
                            } else if ("10".equals(errorCode)) {
                                // 尝试登录过于频繁，境外
                                // 通知主线程处理
                                Message msg = Message.obtain();
                                msg.what = 110;
                                handler.sendMessage(msg);
                            } else if ("11".equals(errorCode)) {
                                // 非境外用户
                                // 通知主线程处理
                                Message msg = Message.obtain();
                                msg.what = 111;
                                handler.sendMessage(msg);
                            }
                        } else {
                            // A successful reply must contain result.profile. getJSONObject throws
                            // when "profile" is absent, and the catch block then sends message 2.
                            JSONObject result = jsonObject.has("result") ? jsonObject.getJSONObject("result") : null;
                            if (null != result) {
                                JSONObject jsonResult = result.getJSONObject("profile");
                                if (jsonResult.has("memberId")) {
                                    memberId = jsonResult.getString("memberId");
                                }
                                if (jsonResult.has("userType")) {
                                    userType = jsonResult.getString("userType");
                                }
                                if (jsonResult.has("nickname")) {
                                    nickname = jsonResult.getString("nickname");
                                }
                                if (jsonResult.has("photoUrl")) {
                                    photoUrl = jsonResult.getString("photoUrl");
                                }
                                // Sex falls back to "1" when the key is absent, which selects the
                                // male formula in handler case 1.
                                if (jsonResult.has("sex")) {
                                    sex = jsonResult.getString("sex");
                                    if (null == sex) {
                                        sex = "1";
                                    }
                                } else {
                                    sex = "1";
                                }
                                if (jsonResult.has("height")) {
                                    height = jsonResult.getString("height");
                                }
                                if (jsonResult.has("weight")) {
                                    weight = jsonResult.getString("weight");
                                }
                                if (jsonResult.has("birth")) {
                                    birth = jsonResult.getString("birth");
                                }
                                if (jsonResult.has("sign")) {
                                    sign = jsonResult.getString("sign");
                                }
                                if (jsonResult.has("mobile")) {
                                    mobile = jsonResult.getString("mobile");
                                }
                                if (jsonResult.has("email")) {
                                    email = jsonResult.getString("email");
                                }
                                if (jsonResult.has("jobTitle")) {
                                    jobTitle = jsonResult.getString("jobTitle");
                                }
                                if (jsonResult.has("companyId")) {
                                    companyId = jsonResult.getString("companyId");
                                }
                                if (jsonResult.has("rank")) {
                                    rank = jsonResult.getString("rank");
                                }
                                if (jsonResult.has("gradLevel")) {
                                    level = jsonResult.getString("gradLevel");
                                }
                                // These fields are not read from the reply. They are reset on
                                // every successful login, so values from an earlier reply in the
                                // same activity are not written again.
                                companyName = "";
                                companyLogo = "";
                                companyBanner = "";
                                rank2 = "";
                                rank2Name = "";
                                rank3 = "";
                                rank3Name = "";
                                rank4 = "";
                                rank4Name = "";
                                name = "";
                                if (jsonResult.has("name")) {
                                    name = jsonResult.getString("name");
                                }
                                skin = "";
                                vcareLogo = "";
                                menuList = "";
                                menuStatus = "";
                                call = "";
                                healthtestPrefix = "YOUR_HEALTHTEST_PREFIX";
                                healthtestKey = "YOUR_HEALTHTEST_KEY";
                                meetingStatus = "0";
                                // 保存登录名和密码
                                SharedPreferences.Editor editor = loginPrefs.edit();
                                editor.putString("login_name", loginName);
                                editor.putString("login_password", password);
                                editor.putString("deviceId", deviceId);
                                editor.commit();
                                // 保存基本用户信息
                                SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                                SharedPreferences.Editor userInfoEditor = userInfo.edit();
                                userInfoEditor.putString("company_id", companyId);
                                userInfoEditor.putString("company_name", companyName);
                                userInfoEditor.putString("company_logo", companyLogo);
                                userInfoEditor.putString("company_banner", companyBanner);
                                userInfoEditor.putString("rank2", rank2);
                                userInfoEditor.putString("rank2_name", rank2Name);
                                userInfoEditor.putString("rank3", rank3);
                                userInfoEditor.putString("rank3_name", rank3Name);
                                userInfoEditor.putString("rank4", rank4);
                                userInfoEditor.putString("rank4_name", rank4Name);
                                userInfoEditor.putString("name", name);
                                userInfoEditor.putString("rank", rank);
                                userInfoEditor.putString("job_title", jobTitle);
                                userInfoEditor.putString("member_id", memberId);
                                userInfoEditor.putString("user_type", userType);
                                userInfoEditor.putString("nickname", nickname);
                                userInfoEditor.putString("photo", photoUrl);
                                userInfoEditor.putString("sex", sex);
                                userInfoEditor.putString("height", height);
                                userInfoEditor.putString("weight", weight);
                                userInfoEditor.putString("birth", birth);
                                userInfoEditor.putString("sign", sign);
                                userInfoEditor.putString("mobile", mobile);
                                userInfoEditor.putString("email", email);
                                userInfoEditor.putString("skin", skin);
                                userInfoEditor.putString("rank", rank);
                                userInfoEditor.putString("level", level);
                                userInfoEditor.putString("vcare_logo", vcareLogo);
                                userInfoEditor.putString("menu_list", menuList);
                                userInfoEditor.putString("meeting_status", meetingStatus);
                                userInfoEditor.putString("menu_status", menuStatus);
                                userInfoEditor.putString("call", call);
                                userInfoEditor.putString("healthtest_prefix", healthtestPrefix);
                                userInfoEditor.putString("healthtest_key", healthtestKey);
                                if (jsonResult.has("isForeign")) {
                                    userInfoEditor.putString("isForeign", jsonResult.getString("isForeign"));
                                } else {
                                    userInfoEditor.putString("isForeign", "0");
                                }
                                userInfoEditor.apply();
                                SharedPreferences.Editor masterUserInfoEditor = getSharedPreferences("login_info",
                                        Context.MODE_PRIVATE).edit();
                                masterUserInfoEditor.apply();
                                // 通知主线程处理
                                Message msg = Message.obtain();
                                msg.what = 1; // 成功
                                handler.sendMessage(msg);
                            }
                        }
                    } else {
                        // A null body from HttpUtil.post is reported the same way as an exception:
                        // message 2.
                        logger.infoIfEnabled("login return from server is null ");
                        // 提交数据失败
                        Message msg = Message.obtain();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 提交数据失败
                    Message msg = Message.obtain();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 生成设备ID
     * 
     * @param context
     * @return String
     */
    @SuppressWarnings("static-access")
    public String generateDeviceId(Context context) {
        // Builds an id from the colon-free Wi-Fi MAC, the build serial and the current time in
        // milliseconds, joined by underscores. It also assigns the result to the deviceId field as
        // a side effect.
        WifiManager wifi = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String wifiMac = info.getMacAddress();
        // 读取SerialNumber
        String SerialNumber = android.os.Build.SERIAL;
        long currentTimeMillis = System.currentTimeMillis();
        // 去掉MAC地址中的冒号
        wifiMac = replaceAll(wifiMac, ":", "");
        if (wifiMac == null || wifiMac.equals("") || wifiMac.length() != 12) {
            wifiMac = "000000000000";
        }
        if (SerialNumber == null || SerialNumber.equals("")) {
            SerialNumber = "0000000000000000";
        }
        // With a 12-character MAC, a 16-character serial and a 13-digit time, the id is 12 + 1 +
        // 16 + 1 + 13 = 43 characters. That exceeds 40, so only the first 39 are kept, dropping
        // the last four time digits. An id of exactly 40 is kept whole.
        deviceId = wifiMac + "_" + SerialNumber + "_" + currentTimeMillis;
        // 如果长度超过40，则取前39位字符串
        if (deviceId.length() > 40) {
            deviceId = deviceId.substring(0, 39);
        }
        logger.infoIfEnabled("deviceId为" + deviceId);
        logger.infoIfEnabled("wifiMac为" + info.getMacAddress() + replaceAll(wifiMac, ":", ""));
        logger.infoIfEnabled("SerialNumber为" + android.os.Build.SERIAL);
        logger.infoIfEnabled("currentTimeMillis为" + currentTimeMillis);
        logger.infoIfEnabled("Brand为" + android.os.Build.BRAND);
        logger.infoIfEnabled("Model为" + android.os.Build.MODEL);
        logger.infoIfEnabled("Device为" + android.os.Build.DEVICE);
        logger.infoIfEnabled("ID为" + android.os.Build.ID);
        return deviceId;
    }

    /**
     * 替换字符串中所有出现的子串
     * 
     * @param str
     *            原str值
     * @param old
     *            想要被替换的值
     * @param n
     *            替换用的新值
     * @return 返回替换后的字符串
     */
    public String replaceAll(String str, String old, String n) {
        // Returns null for a null input and the same string when old does not occur. Matches are
        // found left to right and do not overlap. For example, replaceAll("aa:bb:cc", ":", "")
        // copies "aa", skips to index 3, copies "bb", skips to 6, then appends the tail "cc",
        // giving "aabbcc". replaceAll("aaa", "aa", "b") gives "ba".
        if (str == null) {
            return null;
        }
        int i = str.indexOf(old, 0);
        if (i < 0) {
            return str;
        }
        char[] charArray = str.toCharArray();
        char[] nArray = n.toCharArray();
        int oLength = old.length();
        StringBuffer newBuffer = new StringBuffer(charArray.length);
        // 把charArray从0到i添加到newBuffer，再拼接新值
        newBuffer.append(charArray, 0, i).append(nArray);
        // 下一次从index0开始查找
        int index0 = i + oLength;
        // 每次i位为子串起始位，i+oLength为结束位
        while ((i = str.indexOf(old, index0)) > 0) {
            newBuffer.append(charArray, index0, i - index0).append(nArray);
            index0 = i + oLength;
        }
        // 把最后一段以index0为首加到后面
        newBuffer.append(charArray, index0, charArray.length - index0);
        return newBuffer.toString();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. onCreate registers this activity as the listener for these four
        // views only.
        switch (v.getId()) {
            case R.id.layout_login_for_hide_imm:
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Tapping the background layout dismisses the soft keyboard.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.layout_regist_login:
                // 启动注册界面
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegistorFirstPage.class);
                startActivity(intent);
                break;
            case R.id.layout_forget_password_login:
                // 找回密码
                Intent intent2 = new Intent();
                intent2.setClass(LoginActivity.this, FindBackPwdActivity.class);
                startActivity(intent2);
                break;
            case R.id.btn_login:
                // 判断当前网络状态
                if (NetworkUtil.isNetworkAvailable(LoginActivity.this)) {
                    loginName = usernameInput.getText().toString();
                    password = passwordInput.getText().toString();
                    // 用于判断用户输入的合法性
                    if (loginName == null || "".equals(loginName)) {
                        Toast.makeText(LoginActivity.this, AppConfig.accountEmptyMsg, Toast.LENGTH_SHORT).show();
                        usernameInput.requestFocus();
                    } else if (password == null || "".equals(password)) {
                        Toast.makeText(LoginActivity.this, AppConfig.passwordEmptyMsg, Toast.LENGTH_SHORT).show();
                        passwordInput.requestFocus();
                    } else {
                        // The button and both links are disabled before the worker starts, so a
                        // second tap cannot start a parallel request. Every handler case
                        // re-enables them.
                        progressBar.setVisibility(View.VISIBLE);
                        loginButton.setEnabled(false);
                        registLayout.setEnabled(false);
                        forgetPwdLayout.setEnabled(false);
                        requestLogin();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, AppConfig.netErrorHint, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_login);
        accountLabel = (TextView) findViewById(R.id.accountLabel);
        TextView loginTypeText = (TextView) findViewById(R.id.loginType);
        // The login-type text is underlined so that it reads as a link.
        loginTypeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // 设置点击事件监听
        loginTypeText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView textView = (TextView) v;
                // Switches between the two login types. When the text equals login_type_china, it
                // becomes login_type_foreign and the label shows account_id; otherwise both
                // revert. requestLogin later reads only the label.
                if (getString(R.string.login_type_china).equals(textView.getText().toString())) {
                    // 境外
                    textView.setText(getString(R.string.login_type_foreign));
                    accountLabel.setText(getString(R.string.account_id));
                } else {
                    // 国内
                    textView.setText(getString(R.string.login_type_china));
                    accountLabel.setText(getString(R.string.account_mobile));
                }
            }
        });
        // 读取存储的登录名和密码
        loginPrefs = getSharedPreferences("login_info", Context.MODE_PRIVATE);
        loginName = loginPrefs.getString("login_name", "");
        password = loginPrefs.getString("login_password", "");
        // 读取本地保存的用户基本信息
        userPrefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        cachedMemberId = userPrefs.getString("member_id", "");
        cachedNickname = userPrefs.getString("nickname", "");
        cachedBirth = userPrefs.getString("birth", "");
        cachedWeight = userPrefs.getString("weight", "");
        cachedHeight = userPrefs.getString("height", "");
        cachedSex = userPrefs.getString("sex", "");
        // 若本地有用户信息的缓存，则无需登录
        if (loginName.length() > 0 && password.length() > 0 && cachedMemberId.length() > 0
                && cachedWeight.length() > 0 && cachedHeight.length() > 0) {
            if (!PreferenceStore.isAgreementRead(LoginActivity.this)) {
                startActivity(new Intent(LoginActivity.this, GuideActivity.class));
                LoginActivity.this.finish();
            } else {
                Intent intentTabHomeActivity = new Intent();
                intentTabHomeActivity.setClass(LoginActivity.this, TabHomeActivity.class);
                startActivity(intentTabHomeActivity);
                LoginActivity.this.finish();
            }
        }
        logger.infoIfEnabled("oncreate");
        // 添加到Application的管理列表中
        App.getInstance().addActivity(LoginActivity.this);

        loginButton = (Button) findViewById(R.id.btn_login);
        progressBar = (ProgressBar) findViewById(R.id.pb_login);
        registLayout = (RelativeLayout) findViewById(R.id.layout_regist_login);
        forgetPwdLayout = (RelativeLayout) findViewById(R.id.layout_forget_password_login);
        usernameInput = (ClearEditText) findViewById(R.id.et_username_login);
        passwordInput = (ClearEditText) findViewById(R.id.et_password_login);
        hideImmLayout = (LinearLayout) findViewById(R.id.layout_login_for_hide_imm);
        // 设置监听事件
        hideImmLayout.setOnClickListener(this);
        registLayout.setOnClickListener(this);
        forgetPwdLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // 设置相应的登录路由
        loginUrl = "https://healthrun.example/index.php?m=Interface&a=vertifyLogin";
        hideImmLayout.setBackgroundResource(R.drawable.login_bg);
        // 生成设备号，唯一识别
        deviceId = loginPrefs.getString("deviceId", "");
        SharedPreferences.Editor editor;
        if (deviceId.equals("") || deviceId == null || deviceId.contains("-")
                || deviceId.length() > 40) {
            // 生成deviceId
            deviceId = generateDeviceId(this.getApplicationContext());
            // 如果长度超过40，则取前39位字符串
            if (deviceId.length() > 40) {
                deviceId = deviceId.substring(0, 39);
            }
            editor = loginPrefs.edit();
            editor.putString("deviceId", deviceId);
            editor.commit();
        }
        // token与设备号相同
        token = deviceId;
        // Saved credentials are copied into the inputs, so a single tap on the login button
        // resubmits them.
        if (!loginName.equals("")) {
            usernameInput.setText(loginName);
        }
        if (!password.equals("")) {
            passwordInput.setText(password);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 从Application的管理列表中移除
        App.getInstance().removeActivity(LoginActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The push service is told when this screen pauses, paired with the onResume call below.
        JPushInterface.onPause(LoginActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(LoginActivity.this);
    }

}
