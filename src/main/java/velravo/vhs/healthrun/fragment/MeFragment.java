/*
 * Profile tab fragment: it shows the signed-in member's avatar, nickname, signature, honor and
 * score totals, daily calorie goal, last sport date and experience level. The view is built once
 * in onCreateView, and onStart re-reads user_info preferences and the Summary, Goal and ActionLst
 * DAOs each time the fragment becomes visible, so edits made on other screens show on return. Row
 * clicks open the related settings or history activities. Logoff clears stored credentials, device
 * info and chat tokens, stops the accelerometer service and closes all activities. A Handler turns
 * error messages into undo-bar notices.
 */
package velravo.vhs.healthrun.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.taltator.vhealth.company.coodoo.AccelerometerService;
import com.taltator.vhealth.company.rongcloud.DemoContext;

import java.text.SimpleDateFormat;
import java.util.Date;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.activity.SportHistoryActivity;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.dao.ActionLstDao;
import velravo.vhs.healthrun.dao.GoalDao;
import velravo.vhs.healthrun.dao.SummaryDao;
import velravo.vhs.healthrun.step.StepCounter;
import velravo.vhs.healthrun.util.DateUtils;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.PreferenceStore;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.entity.Goal;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.me.ModifyPersonalInformationActivity;
import velravo.vhs.healthrun.me.SettingActivity;
import velravo.vhs.healthrun.me.SportMedalActivity;
import velravo.vhs.healthrun.me.SportRecordActivity;
import velravo.vhs.healthrun.me.SportTargetActivity;
import velravo.vhs.healthrun.msgshow.UndoBarController;

public class MeFragment extends Fragment implements View.OnClickListener, UndoBarController.UndoListener {
    private static final TagLogger settingsHolder = LoggerProvider.getLogger();

    private RelativeLayout headPortraitLayout;
    private RelativeLayout targetLayout;
    private RelativeLayout historyLayout;
    private RelativeLayout recordLayout;
    private RelativeLayout medalLayout;
    private RelativeLayout settingLayout;

    private ImageView headPortraitView;
    private ProgressBar rankProgressBar;

    private TextView honorView;
    private TextView scoreView;
    private TextView targetView;
    private TextView historyView;
    private TextView nicknameView;
    private TextView signView;
    private TextView lowLevelView;
    private TextView highLevelView;
    private TextView levelTitleView;

    private Button logoffButton;
    private Button closeButton;

    private DisplayImageOptions avatarOptions;
    private ProgressBar progressBar;
    private String avatarBaseUrl;
    private String memberId;
    private String photo;
    private String sex;

    private SimpleDateFormat dateFormat;

    /**
     * Whole days between now and the last sport start, computed in onStart from the two
     * millisecond fields below.
     */
    private long daysSinceLastSport;
    private long nowMillis;
    private long lastSportMillis;

    private String lastSportTime;
    private int honorNum;
    private int score;
    private int rank;
    private int experience;
    /**
     * Daily calorie goal read from the member's Goal record, shown in the target row.
     */
    private int calorieGoal;

    String deviceInfo;

    private int statusCode;

    private SummaryDao summaryService;
    private GoalDao goalService;
    private ActionLstDao historyService;

    /**
     * user_info preferences, opened in onCreateView; onStart and logoff both depend on it being
     * set first.
     */
    private SharedPreferences userPrefs;

    private ScrollView scrollView;

    private LinearLayout contentLayout;

    String sdKey;

    private String scoreUrl;

    /**
     * Message handler bound to the thread that creates the fragment; what 103 and 104 each hide
     * the progress spinner and show an undo bar with a fixed text, and every other code is
     * ignored.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 103:
                    progressBar.setVisibility(View.GONE);
                    UndoBarController.showUndoBar(getActivity(), "服务器发生错误", MeFragment.this, 1);
                    break;
                case 104:
                    progressBar.setVisibility(View.GONE);
                    UndoBarController.showUndoBar(getActivity(), "用戶名不存在", MeFragment.this, 1);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Each row id maps to one activity launch; the close and logoff buttons are handled at the
        // end of the switch.
        switch (v.getId()) {
            case R.id.layout_head_portrait_me:
                Intent headPortraitIntent = new Intent();
                headPortraitIntent.setClass(getActivity(), ModifyPersonalInformationActivity.class);
                startActivity(headPortraitIntent);
                break;
            case R.id.layout_target_me:
                Intent targetIntent = new Intent();
                targetIntent.setClass(getActivity(), SportTargetActivity.class);
                startActivity(targetIntent);
                break;
            case R.id.layout_history_me:
                Intent historyIntent = new Intent();
                // Tells SportHistoryActivity that it was opened from this profile page rather than
                // from the step screen.
                historyIntent.putExtra("isFromStep", false);
                historyIntent.setClass(getActivity(), SportHistoryActivity.class);
                startActivity(historyIntent);
                break;
            case R.id.layout_record_me:
                Intent recordIntent = new Intent();
                recordIntent.setClass(getActivity(), SportRecordActivity.class);
                startActivity(recordIntent);
                break;
            case R.id.layout_medal_me:
                Intent honorIntent = new Intent();
                honorIntent.setClass(getActivity(), SportMedalActivity.class);
                startActivity(honorIntent);
                break;
            case R.id.layout_setting_me:
                Intent settingIntent = new Intent();
                settingIntent.setClass(getActivity(), SettingActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.btn_close_me:
                // Finishes only the hosting activity, unlike logoff, which closes every activity
                // through App.
                getActivity().finish();
                break;
            case R.id.btn_logoff_me:
                // Substitutes the literal placeholder app_name inside the configured exit message
                // with the localized app name before showing the confirmation dialog.
                String confirmMsg = AppConfig.exitConfirmMsg.replace("app_name", getResources().getString(R.string.app_name));
                new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(confirmMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Logoff runs only on the positive button; it blanks the saved
                                // password and credit number and resets store points to 0, while
                                // leaving other login_info keys in place.
                                Editor loginInfoEdit = getActivity().getSharedPreferences("login_info", 0).edit();
                                loginInfoEdit.putString("login_password", "");
                                loginInfoEdit.putString("credit_number", "");
                                loginInfoEdit.putInt("store_points", 0);
                                // commit writes synchronously, so the cleared credentials are on
                                // disk before finishAllActivities runs below.
                                loginInfoEdit.commit();
                                // Clears every key in user_info, including member_id, so the next
                                // onStart reads empty defaults.
                                Editor userEdit = userPrefs.edit();
                                userEdit.clear();
                                userEdit.commit();

                                //清除上一個计步帐户
                                StepCounter.getInstance(getActivity()).onLogoff();

                                // Device info is wiped completely; apply is enough here because
                                // nothing later in this handler reads it.
                                Editor deviceInfoEdit = getActivity().getSharedPreferences("user_device_info", 0).edit();
                                deviceInfoEdit.clear();
                                deviceInfoEdit.apply();

                                //停止加速度传感器服务
                                getActivity().stopService(new Intent(getActivity(), AccelerometerService.class));

                                //清除融云token
                                PreferenceStore.setRongcloudToken("");
                                //删除上次登录的融云账号
                                if (DemoContext.getInstance() != null) {
                                    // The stored chat user is deleted only when the DemoContext
                                    // singleton exists; otherwise only the token above is cleared.
                                    DemoContext.getInstance().deleteRongCloudUser();
                                }

                                // Last step: it closes every activity after all stored state has
                                // been reset.
                                App.getInstance().finishAllActivities();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button only dismisses the dialog and leaves every stored
                        // value untouched.
                        dialog.dismiss();
                    }
                }).show();
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the profile layout, looks up all views, wires the click listeners and builds
        // the image options; populating the data is left to onStart.
        View root = inflater.inflate(R.layout.activity_me, container, false);
        super.onCreate(savedInstanceState);

        userPrefs = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Read here for the SD key below; onStart reads it again, since logoff or a new login may
        // change it.
        memberId = userPrefs.getString("member_id", "");

        //初始化布局与方法
        headPortraitLayout = (RelativeLayout) root.findViewById(R.id.layout_head_portrait_me);
        headPortraitView = (ImageView) root.findViewById(R.id.iv_head_portrait_me);
        targetLayout = (RelativeLayout) root.findViewById(R.id.layout_target_me);
        historyLayout = (RelativeLayout) root.findViewById(R.id.layout_history_me);
        recordLayout = (RelativeLayout) root.findViewById(R.id.layout_record_me);
        medalLayout = (RelativeLayout) root.findViewById(R.id.layout_medal_me);
        settingLayout = (RelativeLayout) root.findViewById(R.id.layout_setting_me);
        contentLayout = (LinearLayout)root.findViewById(R.id.ll_content);
        scrollView = (ScrollView)root.findViewById(R.id.scrollView);

        logoffButton = (Button) root.findViewById(R.id.btn_logoff_me);
        closeButton = (Button) root.findViewById(R.id.btn_close_me);
        progressBar = (ProgressBar) root.findViewById(R.id.pb_me);
        statusCode = -3;

        headPortraitLayout.setOnClickListener(this);
        targetLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        medalLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);

        closeButton.setOnClickListener(this);
        logoffButton.setOnClickListener(this);


        rankProgressBar = (ProgressBar) root.findViewById(R.id.pb_rank_me);
        // The level progress bar shows a percentage, so onStart scales experience inside the
        // current band to 0..100.
        rankProgressBar.setMax(100);

        lowLevelView = (TextView) root.findViewById(R.id.tv_low_level_me);
        highLevelView = (TextView) root.findViewById(R.id.tv_high_level_me);
        levelTitleView = (TextView) root.findViewById(R.id.tv_title_me);
        honorView = (TextView) root.findViewById(R.id.tv_honor_me);
        scoreView = (TextView) root.findViewById(R.id.tv_score_me);
        targetView = (TextView) root.findViewById(R.id.tv_target_me);
        historyView = (TextView) root.findViewById(R.id.tv_history_me);

        nicknameView = (TextView) root.findViewById(R.id.tv_nickname);
        signView = (TextView) root.findViewById(R.id.tv_sign);

        // Avatar base address; a relative photo name is appended to it after the member id in
        // onStart.
        avatarBaseUrl = "http://health.example/VHS-RUN/uploads/member/";
        scoreUrl = "http://health.example/japi/actionLst/signGetScore";

        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(contentLayout.getHeight() > scrollView.getHeight()) {
                }
            }
        }, 100);

        // Avatar loading shows the male portrait while loading, for an empty URI and on failure,
        // caches in memory and on disk, and decodes as RGB_565 to halve bitmap memory compared
        // with ARGB_8888.
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.portrait_male)
                .showImageForEmptyUri(R.drawable.portrait_male)
                .showImageOnFail(R.drawable.portrait_male)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Per-member preference key, formed by prefixing the member id with SD; an empty member id
        // gives just SD.
        sdKey = "SD" + memberId;
        String lastSd = userPrefs.getString(sdKey, "");
        deviceInfo = DateUtils.getToday();

        return root;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so the Baidu statistics SDK records how long the
        // profile page stays visible.
        com.baidu.mobstat.StatService.onPageEnd(getActivity(), getString(R.string.me));
    }

    @Override
    public void onResume() {
        super.onResume();
        com.baidu.mobstat.StatService.onPageStart(getActivity(), getString(R.string.me));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skips the refresh while the fragment is detached, because everything below needs an
        // Activity context.
        if (getActivity() == null) {
            return;
        }
        memberId = userPrefs.getString("member_id", "");
        photo = userPrefs.getString("photo", "");
        String nickname = userPrefs.getString("nickname", "");
        String sign = userPrefs.getString("sign", "");
        // Sex defaults to 1, which selects the male default portrait below.
        sex = userPrefs.getString("sex", "1");


        // A null, empty or literal "null" photo falls back to a bundled portrait chosen by sex: 1
        // selects the male one and any other value the female one.
        if ((photo == null) || photo.length() == 0 || photo.equals("null")) {
            if(sex.equals("1")) {
                headPortraitView.setImageResource(R.drawable.portrait_male);
            } else {
                headPortraitView.setImageResource(R.drawable.portrait_female);
            }
        } else {
            // A photo containing http is used as a full URL; otherwise it becomes base + memberId
            // + "/" + photo, for example base/42/a.jpg when the member id is 42 and the photo is
            // a.jpg.
            if(photo.contains("http")) {
                App.getInstance().displayImage(photo, headPortraitView, avatarOptions);
            } else {
                App.getInstance().displayImage(avatarBaseUrl + memberId + "/" + photo, headPortraitView, avatarOptions);
            }

        }
        nicknameView.setText(nickname);
        // An empty or null signature shows a prompt text instead of a blank line.
        if (TextUtils.isEmpty(sign)) {
            signView.setText("您还未设置个性签名呦！");
        } else {
            signView.setText(sign);
        }

        summaryService = SummaryDao.getInstance(getActivity());
        // The summary is looked up by the member id just re-read from preferences; the rank and
        // experience fields are cached for the level display below.
        Summary summary = summaryService.getSummary(memberId);
        rank = summary.getRank();
        score = summary.getScore();
        experience = summary.getExperience();
        honorNum = summary.getHonor_num();

        honorView.setText(honorNum + "");
        scoreView.setText(score + "");

        goalService = GoalDao.getInstance(getActivity());
        Goal goal = goalService.getGoal(memberId);
        calorieGoal = goal.getCalorie();
        targetView.setText("每天运动消耗" + calorieGoal + "千卡");

        historyService = ActionLstDao.getInstance(getActivity());
        // A null start time means the member has no recorded sport, and a first-step prompt is
        // shown.
        lastSportTime = historyService.getLatestStartTime(memberId);
        if (lastSportTime == null) {
            historyView.setText("迈出第一步吧");
        } else {
            // Parses the stored start time in yyyy-MM-dd HH:mm:ss form; a parse failure is only
            // printed, and the millisecond fields keep their earlier values.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                lastSportMillis = dateFormat.parse(lastSportTime).getTime();
                nowMillis = new Date().getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Integer division by 86,400,000 ms counts only full days: 30 hours gives 1 and 20
            // hours gives 0.
            daysSinceLastSport = (nowMillis - lastSportMillis) / (1000 * 60 * 60 * 24);
            // Any gap under 24 hours is reported as today, even when the sport started on the
            // previous calendar date.
            if (daysSinceLastSport < 1) {
                historyView.setText("最近一次运动是今天");
            } else {
                // Shows the first 10 characters, which is the yyyy-MM-dd part of the stored time.
                historyView.setText("最近一次运动是" + lastSportTime.substring(0, 10));
            }
        }

        // Ten experience bands with inclusive upper bounds of 300, 1000, 3000, 6000, 12000, 20000,
        // 30000, 45000 and 60000; each sets the title, the current and next level labels and the
        // progress within the band. Negative experience matches no branch and leaves the views
        // unchanged.
        if (0 <= experience && experience <= 300) {
            levelTitleView.setText(getResources().getString(R.string.lv1));
            lowLevelView.setText("LV1");
            highLevelView.setText("LV2");
            // In the first band, experience maps straight onto 0..300; for example 150 * 100 / 300
            // gives 50.
            rankProgressBar.setProgress(experience * 100 / 300);
        } else if (300 < experience && experience <= 1000) {
            levelTitleView.setText(getResources().getString(R.string.lv2));
            lowLevelView.setText("LV2");
            highLevelView.setText("LV3");
            // Integer math truncates: experience 500 gives (500 - 300) * 100 / 700 = 28.
            rankProgressBar.setProgress((experience - 300) * 100 / 700);
        } else if (1000 < experience && experience <= 3000) {
            levelTitleView.setText(getResources().getString(R.string.lv3));
            lowLevelView.setText("LV3");
            highLevelView.setText("LV4");
            rankProgressBar.setProgress((experience - 1000) * 100 / 2000);
        } else if (3000 < experience && experience <= 6000) {
            levelTitleView.setText(getResources().getString(R.string.lv4));
            lowLevelView.setText("LV4");
            highLevelView.setText("LV5");
            rankProgressBar.setProgress((experience - 3000) * 100 / 3000);
        } else if (6000 < experience && experience <= 12000) {
            levelTitleView.setText(getResources().getString(R.string.lv5));
            lowLevelView.setText("LV5");
            highLevelView.setText("LV6");
            rankProgressBar.setProgress((experience - 6000) * 100 / 6000);
        } else if (12000 < experience && experience <= 20000) {
            levelTitleView.setText(getResources().getString(R.string.lv6));
            lowLevelView.setText("LV6");
            highLevelView.setText("LV7");
            rankProgressBar.setProgress((experience - 12000) * 100 / 8000);
        } else if (20000 < experience && experience <= 30000) {
            levelTitleView.setText(getResources().getString(R.string.lv7));
            lowLevelView.setText("LV7");
            highLevelView.setText("LV8");
            rankProgressBar.setProgress((experience - 20000) * 100 / 10000);
        } else if (30000 < experience && experience <= 45000) {
            levelTitleView.setText(getResources().getString(R.string.lv8));
            lowLevelView.setText("LV8");
            highLevelView.setText("LV9");
            rankProgressBar.setProgress((experience - 30000) * 100 / 15000);
        } else if (45000 < experience && experience <= 60000) {
            levelTitleView.setText(getResources().getString(R.string.lv9));
            lowLevelView.setText("LV9");
            highLevelView.setText("LV10");
            rankProgressBar.setProgress((experience - 45000) * 100 / 15000);
        } else if (60000 < experience) {
            levelTitleView.setText(getResources().getString(R.string.lv10));
            lowLevelView.setText("LV10");
            highLevelView.setText("");
            rankProgressBar.setProgress(100);
        }
    }

    /**
     * Required by UndoBarController.UndoListener; the undo bars shown by the handler trigger no
     * action here.
     */
    @Override
    public void onUndo(Parcelable token) {
    }


}
