/*
 * Runs the assessment home screen: it reads user and language settings, fetches registration data,
 * and then shows either the start button with its rules, help and report entries, or a finished
 * notice when today falls outside the assessment window. Network callbacks and asset loading post
 * results to a main-thread Handler, and the Handler drives the next step. Code 102 stores the
 * registration data and refreshes the view, while LOAD_SUCCESS after a start tap chooses between
 * the guide, the first work-pressure test and the repeat test. Shared state lives in the private
 * "Asessment_1" preferences and in PreferenceUtils keys prefixed with the user id.
 */
package agree.agree.vhs.healthrun.activity;

import agree.agree.vhs.healthrun.api.CallBack;
import agree.agree.vhs.healthrun.api.UserApiClient;
import agree.agree.vhs.healthrun.bean.AssennmentScoreInfo;
import agree.agree.vhs.healthrun.bean.DialogEvenBusBean;
import agree.agree.vhs.healthrun.bean.QuestionMessageBean;
import agree.agree.vhs.healthrun.bean.RegisterInfo;
import agree.agree.vhs.healthrun.bean.ReqInfoBean;
import agree.agree.vhs.healthrun.utils.AnswerDealUtils;
import agree.agree.vhs.healthrun.utils.DensityUtils;
import agree.agree.vhs.healthrun.utils.DialogUtils;
import agree.agree.vhs.healthrun.utils.FilesUtils;
import agree.agree.vhs.healthrun.utils.GetUserId;
import agree.agree.vhs.healthrun.utils.PreferenceUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import velravo.vhs.healthrun.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TestHomeActivity extends FragmentActivity {
    /**
     * Result codes for loading the question asset; 102 and 104 in the Handler are the registration
     * success and failure codes sent by initData.
     */
    private static final int LOAD_SUCCESS = 100;
    private static final int LOAD_FAIL = 101;

    /**
     * isForeign value that selects English; any other value, including a missing one, selects
     * Chinese.
     */
    private static final String IS_FOREIGN = "1";
    /**
     * Question text read from assets; it stays null until the start button loads it, and onResume
     * refreshes the view only once it is set.
     */
    private String assestFile;
    Button mBtnBack;
    TextView mTestStart;
    LinearLayout mTestGuizeLayout;
    LinearLayout mTestBagnzhuLayout;
    LinearLayout mTestBaogaoLayout;
    TextView mTvAhfFinish;
    LinearLayout mTestLayout;
    private String userId;
    private String isForeign;
    /**
     * True when the Chinese questions and locale are in use, that is, when the stored isForeign is
     * not "1".
     */
    private boolean isShowCh;

    private RegisterInfo registerInfo;
    private String userName;
    private Dialog dialogHome;
    /**
     * Set in onDestroy so that late registration callbacks return without touching the finished
     * activity.
     */
    private boolean destroyed;
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SUCCESS:
                    judgeIsFrist();
                    break;
                case LOAD_FAIL:
                    Toast.makeText(TestHomeActivity.this, getResources().getString(R.string.agree_test_home_load_fail), Toast.LENGTH_SHORT).show();
                    break;
                // Registration succeeded: the data is kept for the date check and the button text,
                // then the view is refreshed.
                case 102:
                    registerInfo = (RegisterInfo) msg.obj;
                    //日期判断

                    initView();
                    break;
                case 104:
                    Toast.makeText(TestHomeActivity.this, getResources().getString(R.string.agree_test_home_registerInfo_fail), Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Value sent with the first pressure test request; it is whatever was last passed to setNum.
     */
    private int num;
    /**
     * Work-pressure percentile from the first test, rounded to the nearest whole number.
     */
    private int pressureNum;

    /**
     * Reads the installed versionName and returns an empty string if the package lookup fails.
     */
    private String getVersion() {
        //获取包管理器
        PackageManager pm = getPackageManager();
        //获取包信息
        PackageInfo packageInfo = null;
        String versionName = "";
        try {
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
            //返回版本号
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Compares dotted versions part by part, padding the shorter one with zeros and returning -1,
     * 0 or 1; for example "1.10" against "1.9" compares 10 with 9 and returns 1, and "1.2" against
     * "1.2.0" returns 0.
     */
    public static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseVersionPart(x[i]) : 0;
            int q = i < y.length ? parseVersionPart(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    /**
     * Parses one version part after trimming spaces, so " 3" gives 3, while "3a" or an empty part
     * gives 0.
     */
    private static int parseVersionPart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 初始化完成按钮的状态
     * true 有完成状态
     * false 全部没完成，进行第一次测评
     */
    private boolean initCompleteBtn() {
        // When no score has assessment id 1, completion is judged locally: all eight answers, keys
        // userId+"2answer" through userId+"9answer", must be stored, and any one left at the
        // default "-1" means not complete.
        if (isFromCatch()) {
            for (int i = 0; i < 8; i++) {
                String anInt = PreferenceUtils.getString(this, userId + (i + 2) + "answer", "-1");
                if ("-1".equals(anInt)) return false;
            }

        } else {
            // A score with assessment id 1 counts as completed without checking local answers.
            return true;
        }
        return true;
    }

    /**
     * Requests the registration data for this user while the loading dialog shows; the callbacks
     * do nothing once the activity is destroyed.
     */
    private void initData() {
        ReqInfoBean reqInfoBean = new ReqInfoBean();
        reqInfoBean.setUserId(userId);
        // The request language is the inverse of isForeign: "0" sends "1", and any other value
        // sends "0".
        reqInfoBean.setLanguage(isForeign.equals("0") ? "1" : "0");
        // Each callback path dismisses the dialog unless the activity is already destroyed, in
        // which case onDestroy has dismissed it.
        dialogHome.show();
        UserApiClient.getRegisterDate(this, reqInfoBean, new CallBack<RegisterInfo>() {
            @Override
            public void onError(String code, String msg) {
                if (destroyed) {
                    return;
                }
                Message obtain = Message.obtain();
                obtain.what = 104;
                handler.sendMessage(obtain);
                dialogHome.dismiss();
            }

            @Override
            public void onSuccess(RegisterInfo result) {
                if (destroyed) {
                    return;
                }
                // When no version was saved yet the default "---" is read, so a first run normally
                // clears the stored answers once.
                String happinessVersion = PreferenceUtils.getString(TestHomeActivity.this, "happinessVersion", "---");
                //清除SharedPreferences
                if (!happinessVersion.equals(result.getHappinessVersion())) {
                    //清空xml里面值
                    sp.edit().clear().commit();
                    PreferenceUtils.clear(TestHomeActivity.this);
                    PreferenceUtils.putString(TestHomeActivity.this,"happinessVersion",result.getHappinessVersion());
                    // recreate restarts the activity, so onCreate and initData run again; on that
                    // pass the saved version matches and the flow goes on to the app version
                    // check.
                    recreate();
                    dialogHome.dismiss();
                    return;
                }
                // Versions are compared part by part; local "1.2" against server "1.3" shows the
                // update prompt instead of the home view.
                if (compareVersion(getVersion(), result.getAppVersion()) < 0) {
                    // An older installed app gets the full-screen update dialog instead of the
                    // home view, and its button closes this activity.
                    tiShiUpdate();
                } else {
                    Message obtain = Message.obtain();
                    if (result != null) {
                        obtain.what = 102;
                        obtain.obj = result;
                    } else {
                        obtain.what = 103;
                    }
                    handler.sendMessage(obtain);
                }
                dialogHome.dismiss();
            }


        });
    }

    /**
     * Takes the user id, language flag and user name from the launching intent and fills defaults
     * for missing extras. It saves the user id and language to sp, so onCreate can read the
     * language back; sp must already be assigned.
     */
    private void initIntent() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        isForeign = intent.getStringExtra("isForeign");
        userName = intent.getStringExtra("userName");
        edit = sp.edit();
        if (userId == null) {
            userId = "test_user_9";
        }
        if (isForeign == null) {
            isForeign = "0";
        }
        if(userName == null){
            userName = "测试用户";
        }
        edit.putString("userId", userId);
        edit.putString("isForeign", isForeign);
        edit.apply();
    }

    /**
     * Refreshes the home view from registerInfo, so it must run only after registration data has
     * arrived.
     */
    private void initView() {
        dialogHome.show();
        // A date of "0" switches the finish notice to its not-started text; its visibility is
        // still decided by isOutTime.
        if (registerInfo.getDate().equals("0")) {
            mTvAhfFinish.setText(R.string.agree_my_heart_weikaishi);
        }
        // Outside the assessment window the finish notice replaces the start button and menu;
        // INVISIBLE keeps their space in the layout.
        if (isOutTime()) {
            mTvAhfFinish.setVisibility(View.VISIBLE);
            mTestStart.setVisibility(View.INVISIBLE);
            mTestLayout.setVisibility(View.INVISIBLE);
        } else {
            mTestStart.setVisibility(View.VISIBLE);
            mTestLayout.setVisibility(View.VISIBLE);
            mTvAhfFinish.setVisibility(View.INVISIBLE);
        }
        if (initCompleteBtn()) {
            mTestStart.setText(R.string.agree_test_home_complete_btn);
        } else {
            mTestStart.setText(R.string.agree_test_home_start_btn);
        }
        dialogHome.dismiss();
    }

    private boolean isForeign(String string) {
        return IS_FOREIGN.equals(string);
    }

    /**
     * Returns false as soon as any score has assessment id 1, and true for an empty list or when
     * none matches.
     */
    private boolean isFromCatch() {
        for (int i = 0; i < registerInfo.getAssennmentScore().size(); i++) {
            if (registerInfo.getAssennmentScore().get(i).getAssessmentId() == 1) {
                return false;
            }
        }
        return true;
    }


    /**
     * 判断当前项目是否是首次工作压力的测试还是指定内容的测试
     */
    private void judgeIsFrist() {
        // Guards against a start tap before registration data has arrived.
        if (registerInfo == null) return;
        // Any existing score means a repeat test, which is shown at once.
        if (!registerInfo.getAssennmentScore().isEmpty()) {
            seCondStartTest(assestFile, registerInfo.getAssennmentScore(), userId);
        } else {
            // Both flags are stored per user by prefixing the user id to the key; isFirstCome is
            // set only after a first pressure result arrives, so until then the first test is
            // offered again.
            boolean isGuideOne = PreferenceUtils.getBoolean(this, userId + "isGuideOne", false);
            if (isGuideOne) {
                boolean isFirstCome = PreferenceUtils.getBoolean(this, userId + "isFirstCome", false);
                if (isFirstCome) {
                    seCondStartTest(assestFile, registerInfo.getAssennmentScore(), userId);
                } else {
                    fristStartTest();
                }
            } else {
                // The flag is stored before the guide opens, so the guide appears once per user,
                // and the first test dialog follows 500 ms later through the Handler.
                PreferenceUtils.putBoolean(this, userId + "isGuideOne", true);
                startActivity(new Intent(this, GuideCTActivity.class));
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        fristStartTest();
                    }
                }, 500);
            }
        }

    }

    /**
     * LOAD JSON文件
     */
    private void loadChinaJson() {
        // Picks the question file for the current language and reports through the Handler:
        // LOAD_SUCCESS leads to judgeIsFrist and LOAD_FAIL to a toast. The stored isShowEn is kept
        // as the opposite of isShowCh.
        Message obtain = Message.obtain();
        SharedPreferences.Editor edit = this.sp.edit();
        if (assestFile != null) {
            // The stored isShowEn differs from isShowCh when the loaded text already matches the
            // current language, for example isShowCh true with isShowEn false, so the text is
            // reused without reading assets.
            if (this.sp.getBoolean("isShowEn", false) != isShowCh) {
                obtain.what = LOAD_SUCCESS;
            } else {
                if (isShowCh) {
                    assestFile = FilesUtils.getAssestFile(getApplicationContext(), "ChinaJsondata_Ch.txt");
                    edit.putBoolean("isShowEn", false);
                } else {
                    assestFile = FilesUtils.getAssestFile(getApplicationContext(), "ChinaJsondata_En.txt");
                    edit.putBoolean("isShowEn", true);
                }
                // commit writes synchronously, so the flag is stored before the message is
                // handled.
                edit.commit();
                if (assestFile != null) {
                    obtain.what = LOAD_SUCCESS;
                } else {
                    obtain.what = LOAD_FAIL;
                }
            }
        } else {
            if (isShowCh) {
                assestFile = FilesUtils.getAssestFile(getApplicationContext(), "ChinaJsondata_Ch.txt");
                edit.putBoolean("isShowEn", false);
            } else {
                assestFile = FilesUtils.getAssestFile(getApplicationContext(), "ChinaJsondata_En.txt");
                edit.putBoolean("isShowEn", true);
            }
            edit.commit();
            if (assestFile != null) {
                obtain.what = LOAD_SUCCESS;
            } else {
                obtain.what = LOAD_FAIL;
            }
        }

        // The result is sent rather than handled here, so judgeIsFrist runs after the click
        // handler returns.
        handler.sendMessage(obtain);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The private preferences file is "Asessment_1"; it is assigned first because initIntent
        // edits it.
        sp = getSharedPreferences("Asessment_"+1, Activity.MODE_PRIVATE);
        initIntent();
        // From here on the user id comes from GetUserId, and that value is used in every per-user
        // key and request; sp keeps the value initIntent wrote.
        userId = GetUserId.getUserId(this);
        // The locale is switched before setContentView so the layout and its strings inflate in
        // the chosen language.
        checkLanguage(isForeign(sp.getString("isForeign", "")));
        isShowCh = !isForeign(sp.getString("isForeign", ""));
        setContentView(R.layout.agree_activity_test_home);
        // Binding must follow setContentView; it fills the view fields and routes their clicks to
        // onClick.
        ButterKnife.bind(this);
        // The loading dialog is created before initData, which shows it at once.
        dialogHome = DialogUtils.showLoading(this);
        initData();
        // Registration enables onReceiveEvent, and onDestroy unregisters it.
        EventBus.getDefault().register(this);//注册EventBus
    }

    @Override
    protected void onDestroy() {
        // Set first so that callbacks arriving during teardown return early.
        destroyed = true;
        if (dialogHome != null && dialogHome.isShowing()) {
            dialogHome.dismiss();
        }
        super.onDestroy();
        // Makes the start button clickable again after seCondStartTest disabled it.
        mTestStart.setClickable(true);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any posted DialogEvenBusBean reopens the repeat test dialog; with the default thread mode it
     * runs on the posting thread.
     */
    @Subscribe
    public void onReceiveEvent(DialogEvenBusBean dialogEvenBusBean) {
        seCondStartTest(assestFile, registerInfo.getAssennmentScore(), userId);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The view is refreshed on resume only after the start button has loaded the questions.
        if (assestFile != null) {
            initView();
        }
    }


    /**
     * 二次或多次测试
     */
    private void seCondStartTest(String data, List<AssennmentScoreInfo> assennmentScore, String userId) {
        // The start button is handed to the dialog and then made unclickable, so repeated taps
        // cannot open more dialogs.
        DialogUtils.enterpriseHappiness(this, data, assennmentScore, userId, mTestStart);
        mTestStart.setClickable(false);
    }

    /**
     * 跳转更新
     */
    private void tiShiUpdate() {
        // Builds a full-screen update prompt whose only button dismisses the dialog and closes
        // this activity.
        AlertDialog dlg = new AlertDialog.Builder(this).create();
        View view = getLayoutInflater().inflate(R.layout.agree_activity_my_heart_dialog_common_title, null);
        TextView tvYes = (TextView) view.findViewById(R.id.common_dialog_yes);
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                finish();
            }
        });
        // Size, background and content are set after show(), so the custom view replaces the
        // content the dialog builds when it is first shown.
        dlg.show();
        WindowManager.LayoutParams layoutParams = dlg.getWindow().getAttributes();
        layoutParams.width = DensityUtils.getScreenWidth(this);
        // The height is the screen height minus the status bar, so the dialog fills the area below
        // it.
        layoutParams.height = DensityUtils.getScreenHeight(this) - DensityUtils.getStatusHight(this);
        dlg.getWindow().setAttributes(layoutParams);
        dlg.getWindow().setBackgroundDrawableResource(R.color.agree_trans);
        dlg.getWindow().setContentView(view);
        dlg.setCanceledOnTouchOutside(false);
    }

    /**
     * EAP工作压力指数
     */
    private void workPressureDialog(int eapScore) {
        // Continuing from the pressure score dialog goes straight to the repeat test dialog.
        DialogUtils.workPressureDialog(this, eapScore, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                seCondStartTest(assestFile, registerInfo.getAssennmentScore(), userId);
            }
        });
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    /**
     * 拨打帮助电话弹框
     */
    private void telPhoneDialog() {
        // Confirming starts a phone call with ACTION_CALL to the fixed help number.
        DialogUtils.telPhoneDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + "021-55501234");
                intent.setData(data);
                startActivity(intent);
            }
        });
    }

    /**
     * 首次进行工作压力测试
     */
    public void fristStartTest() {
        // Confirming the first test sends the answers for assessment 9 with the current num and,
        // on success, shows the pressure score.
        DialogUtils.pressureTestDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot send the request twice.
                v.setEnabled(false);
                int num = getNum();
                dialogHome.show();
                AnswerDealUtils answerDealUtils = new AnswerDealUtils();
                ReqInfoBean reqInfoBean = answerDealUtils.getDate(getApplicationContext(),9,num,TestHomeActivity.this.userId);
                UserApiClient.getQuestionMessageDate(getApplicationContext(), reqInfoBean, new CallBack<QuestionMessageBean>() {
                    @Override
                    public void onError(String code, String msg) {
                        // On error only the loading dialog is closed; the confirm button stays
                        // disabled.
                        dialogHome.dismiss();
                        super.onError(code, msg);
                    }

                    @Override
                    public void onSuccess(QuestionMessageBean result) {
                        // Adding 0.5 before truncating rounds to the nearest integer: 72.5 becomes
                        // 73 and 72.4 becomes 72.
                        pressureNum = (int) (result.dimension02.get(0).scorePercentile + 0.5);
                        dialogHome.dismiss();
                        workPressureDialog(pressureNum);
                        // Marking isFirstCome sends later starts to the repeat test instead of
                        // this one.
                        PreferenceUtils.putBoolean(TestHomeActivity.this, userId + "isFirstCome", true);
                    }


                });
            }
        });
    }

    /**
     * Returns true when today is before the start date or after the end date; both end days count
     * as inside, and any unparsable date counts as inside.
     */
    public boolean isOutTime() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd日");
        // Formatting with a trailing 日 and splitting on it leaves bare yyyy-MM-dd text, which
        // parses back to midnight today, the same way the start and end dates parse.
        String[] format = sf.format(new Date(System.currentTimeMillis())).split("日");
        Date date = null;
        Date from = null;
        Date to = null;
        SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date = sf1.parse(format[0]);
            from = sf1.parse(registerInfo.getStartDate());
            to = sf1.parse(registerInfo.getEndDate());
        } catch (ParseException e) {
            return false;
        }
        //如果不在指定时间范围内，isOut为true
        return date.getTime() / 1000 < from.getTime() / 1000 || date.getTime() / 1000 > to.getTime() / 1000;
    }

    @Override
    public void onBackPressed() {
        // Re-enables the start button before leaving on back press.
        mTestStart.setEnabled(true);
        super.onBackPressed();
    }

    /**
     * 转换语言
     */
    public void checkLanguage(boolean isEngLish) {

        // Changes the locale in the app's Resources configuration, US English for true and Chinese
        // for China otherwise, which affects resources loaded afterwards.
        if (isEngLish) {
            Resources resources = getResources();//获得res资源对象
            Configuration config = resources.getConfiguration();//获得设置对象
            DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
            config.locale = Locale.US; //英语
            resources.updateConfiguration(config, dm);
        } else {
            Resources resources = getResources();//获得res资源对象
            Configuration config = resources.getConfiguration();//获得设置对象
            DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
            config.locale = Locale.CHINA; //中文
            resources.updateConfiguration(config, dm);
        }

    }

    /**
     * Click target for the five views wired by the binder; the start button only loads the
     * question file, and the rest of that flow continues through the Handler.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.test_start:
                loadChinaJson();
                break;
            case R.id.test_guize_layout:
                // Passes registerInfo, which is null until registration data arrives.
                DialogUtils.evaluationRulesDialog(this,registerInfo);
                break;
            case R.id.test_bagnzhu_layout:
                telPhoneDialog();
                break;
            case R.id.test_baogao_layout:
                Intent intent = new Intent(TestHomeActivity.this, TestReportActivity.class);
                // The report screen receives the user name from the intent or its default.
                intent.putExtra("userName", userName);
                startActivity(intent);
                break;
        }
    }
}
