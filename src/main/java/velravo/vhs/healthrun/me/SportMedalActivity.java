/*
 * Shows the signed-in member's sport medals: eight medals for activity count and sixteen for
 * distance, plus how many of each are earned. onCreate binds the views into two index-ordered
 * arrays and reads member_id from the user_info preferences. It then loads that member's Summary
 * on a worker thread. When a summary exists, the thread posts message 1. messageHandler then runs
 * on the main thread, lights medals from two flag strings and from the total distance, and writes
 * both counts. The summary, flag strings and counters are fields shared between the thread and the
 * handler.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.dao.SummaryDao;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.TagLogger;

/**
 * Description:运动徽章界面<br/>
 */
public class SportMedalActivity extends Activity {
    private static final TagLogger logger = LoggerProvider.getLogger();
    private SharedPreferences prefs;
    private Button backButton;// 返回按钮
    private ImageView timesMedal1;
    private ImageView timesMedal2;
    private ImageView timesMedal3;
    private ImageView timesMedal4;
    private ImageView timesMedal5;
    private ImageView timesMedal6;
    private ImageView timesMedal7;
    private ImageView timesMedal8;
    private ImageView distanceMedal1;
    private ImageView distanceMedal2;
    private ImageView distanceMedal3;
    private ImageView distanceMedal4;
    private ImageView distanceMedal5;
    private ImageView distanceMedal6;
    private ImageView distanceMedal7;
    private ImageView distanceMedal8;
    private ImageView distanceMedal9;
    private ImageView distanceMedal10;
    private ImageView distanceMedal11;
    private ImageView distanceMedal12;
    private ImageView distanceMedal13;
    private ImageView distanceMedal14;
    private ImageView distanceMedal15;
    private ImageView distanceMedal16;
    /**
     * Index i holds the medal lit by character i of the times flag string, so the order of this
     * array must match that string's layout.
     */
    private ImageView[] timesMedals;
    /**
     * Indexes 0–8 follow characters of the distance flag string. Indexes 9–15 are lit only by the
     * total-distance thresholds in the handler.
     */
    private ImageView[] distanceMedals;
    private Button ruleButton;// 规则按钮
    private TextView timesNumberView;
    private TextView distanceNumberView;
    private String memberId;   //用户的唯一标识
    private SummaryDao summaryDao;
    /**
     * Written by the worker thread and read by messageHandler only after message 1 has arrived.
     */
    private Summary summary; //运动汇总表中的
    /**
     * Flag strings with one character per medal; only the character "1" counts as earned.
     */
    private String honorTimes; //次数字符串
    private String honorDistance;  //距离字符串
    private float distance;
    /**
     * Running totals shown in the two number views. They start at zero and the handler adds to
     * them while handling message 1, which is posted at most once per onCreate.
     */
    private int timesCount = 0; //次数量
    private int distanceCount = 0;  //距离量
    /**
     * Lengths of the two flag strings, used as the loop bounds in the handler.
     */
    private int timesLength = 0;
    private int distanceLength = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_medal);
        App.getInstance().addActivity(this);

        backButton = (Button) findViewById(R.id.btn_back_sport_medal);
        ruleButton = (Button) findViewById(R.id.btn_rule);
        timesNumberView = (TextView) findViewById(R.id.tv_sport_times_medal_number);
        distanceNumberView = (TextView) findViewById(R.id.tv_sport_distance_medal_number);

        timesMedal1 = (ImageView) findViewById(R.id.sport_times_medal_1);
        timesMedal2 = (ImageView) findViewById(R.id.sport_times_medal_2);
        timesMedal3 = (ImageView) findViewById(R.id.sport_times_medal_3);
        timesMedal4 = (ImageView) findViewById(R.id.sport_times_medal_4);
        timesMedal5 = (ImageView) findViewById(R.id.sport_times_medal_5);
        timesMedal6 = (ImageView) findViewById(R.id.sport_times_medal_6);
        timesMedal7 = (ImageView) findViewById(R.id.sport_times_medal_7);
        timesMedal8 = (ImageView) findViewById(R.id.sport_times_medal_8);
        timesMedals = new ImageView[]{timesMedal1, timesMedal2, timesMedal3,
                timesMedal4, timesMedal5, timesMedal6, timesMedal7,
                timesMedal8};


        distanceMedal1 = (ImageView) findViewById(R.id.sport_distance_medal_1);
        distanceMedal2 = (ImageView) findViewById(R.id.sport_distance_medal_2);
        distanceMedal3 = (ImageView) findViewById(R.id.sport_distance_medal_3);
        distanceMedal4 = (ImageView) findViewById(R.id.sport_distance_medal_4);
        distanceMedal5 = (ImageView) findViewById(R.id.sport_distance_medal_5);
        distanceMedal6 = (ImageView) findViewById(R.id.sport_distance_medal_6);
        distanceMedal7 = (ImageView) findViewById(R.id.sport_distance_medal_7);
        distanceMedal8 = (ImageView) findViewById(R.id.sport_distance_medal_8);
        distanceMedal9 = (ImageView) findViewById(R.id.sport_distance_medal_9);
        distanceMedal10 = (ImageView) findViewById(R.id.sport_distance_medal_10);
        distanceMedal11 = (ImageView) findViewById(R.id.sport_distance_medal_11);
        distanceMedal12 = (ImageView) findViewById(R.id.sport_distance_medal_12);
        distanceMedal13 = (ImageView) findViewById(R.id.sport_distance_medal_13);
        distanceMedal14 = (ImageView) findViewById(R.id.sport_distance_medal_14);
        distanceMedal15 = (ImageView) findViewById(R.id.sport_distance_medal_15);
        distanceMedal16 = (ImageView) findViewById(R.id.sport_distance_medal_16);
        distanceMedals = new ImageView[]{distanceMedal1, distanceMedal2,
                distanceMedal3, distanceMedal4, distanceMedal5,
                distanceMedal6, distanceMedal7, distanceMedal8,
                distanceMedal9, distanceMedal10, distanceMedal11,
                distanceMedal12, distanceMedal13, distanceMedal14,
                distanceMedal15, distanceMedal16};


        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens the rule screen on top; this screen stays underneath and is shown again when the
        // rule screen finishes.
        ruleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SportMedalActivity.this, SportMedalRuleActivity.class);
                startActivity(intent);
            }
        });

        //获取用户信息数据
        prefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // When no member id is stored, the empty default is still passed on to getSummary.
        memberId = prefs.getString("member_id", "");
        distance = 0;
        // The summary query runs off the main thread. Views are only touched later in
        // messageHandler.
        new Thread(new Runnable() {      //开启线程将里程碑的次数和距离赋值
            @Override
            public void run() {
                summaryDao = SummaryDao.getInstance(SportMedalActivity.this);  //获取汇总表的信息
                summary = new Summary();
                summary = summaryDao.getSummary(memberId);
                // When no summary is found, no message is sent, so the medals keep their layout
                // images and the number views keep their layout text.
                if (summary != null) {
                    Message message = Message.obtain();
                    message.what = 1;
                    messageHandler.sendMessage(message);
                }

            }
        }).start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getInstance().removeActivity(this);
    }


    /**
     * Created with the no-argument constructor during field initialization, so it is bound to the
     * Looper of the thread building the activity, the main thread, which is what allows it to
     * update views.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (summary != null) {
                        honorTimes = summary.getHonor_action_times();
                        honorDistance = summary.getHonor_action_distance();
                        distance = summary.getDistance();
                    }
                    // Only honorTimes is tested. When it is null, both strings are replaced by
                    // strings of '0' characters, eight and nine long, which light nothing.
                    if (honorTimes == null) {   //运动表没有用户数据时默认为0
                        honorTimes = "00000000";
                        honorDistance = "000000000";
                        timesLength = honorTimes.length();
                        distanceLength = honorDistance.length();
                    } else {       //运动表有用户数据时取其长度
                        timesLength = honorTimes.length();
                        distanceLength = honorDistance.length();
                    }
                    // Walks every character: each "1" adds to timesCount, and positions 0–7 also
                    // swap in the matching earned drawable. For example, "10100000" lights the
                    // first and third medals and counts 2. A "1" beyond position 7 is counted but
                    // lights no view, since the switch has no case for it.
                    for (int i = 0; i < timesLength; i++) { //次数长度为就是8个运动里程碑
                        if (honorTimes.substring(i, i + 1).equals("1")) {  //从第0个位置开始截取长度为1的与1相比
                            timesCount++;  //次数量++
                            switch (i) {
                                case 0:
                                    timesMedals[i].setImageDrawable(getResources().getDrawable(R.drawable.sport_times_medal1));
                                    break;
                                case 1:
                                    timesMedals[i].setImageDrawable(getResources().getDrawable(R.drawable.sport_times_medal2));
                                    break;
                                case 2:
                                    timesMedals[i].setImageDrawable(getResources().getDrawable(R.drawable.sport_times_medal3));
                                    break;
                                case 3:
                                    timesMedals[i].setImageDrawable(getResources().getDrawable(R.drawable.sport_times_medal4));
                                    break;
                                case 4:
                                    timesMedals[i].setImageDrawable(getResources().getDrawable(R.drawable.sport_times_medal5));
                                    break;
                                case 5:
                                    timesMedals[i].setImageDrawable(getResources().getDrawable(R.drawable.sport_times_medal6));
                                    break;
                                case 6:
                                    timesMedals[i].setImageDrawable(getResources().getDrawable(R.drawable.sport_times_medal7));
                                    break;
                                case 7:
                                    timesMedals[i].setImageDrawable(getResources().getDrawable(R.drawable.sport_times_medal8));
                                    break;
                            }
                        }
                    }

                    // Same walk for the distance flags, with cases for positions 0–8. For example,
                    // "110000000" lights the first two distance medals and sets distanceCount to
                    // 2.
                    for (int i = 0; i < distanceLength; i++) {
                        if (honorDistance.substring(i, i + 1).equals("1")) {
                            distanceCount++;
                            switch (i) {
                                case 0:
                                    distanceMedals[i].setImageDrawable(getResources().getDrawable(R.drawable.sport_distance_medal1));
                                    break;
                                case 1:
                                    distanceMedals[i].setImageDrawable(getResources().getDrawable(R.drawable.sport_distance_medal2));
                                    break;
                                case 2:
                                    distanceMedals[i].setImageDrawable(getResources().getDrawable(R.drawable.sport_distance_medal3));
                                    break;
                                case 3:
                                    distanceMedals[i].setImageDrawable(getResources().getDrawable(R.drawable.sport_distance_medal4));
                                    break;
                                case 4:
                                    distanceMedals[i].setImageDrawable(getResources().getDrawable(R.drawable.sport_distance_medal5));
                                    break;
                                case 5:
                                    distanceMedals[i].setImageDrawable(getResources().getDrawable(R.drawable.sport_distance_medal6));
                                    break;
                                case 6:
                                    distanceMedals[i].setImageDrawable(getResources().getDrawable(R.drawable.sport_distance_medal7));
                                    break;
                                case 7:
                                    distanceMedals[i].setImageDrawable(getResources().getDrawable(R.drawable.sport_distance_medal8));
                                    break;
                                case 8:
                                    distanceMedals[i].setImageDrawable(getResources().getDrawable(R.drawable.sport_distance_medal9));
                                    break;
                            }
                        }
                    }

                    // Logs the total distance read from the summary, or 0 when none was read.
                    logger.infoIfEnabled("all_distance  : -->"+distance);
                    // Thresholds run from 2000 to 8000 in steps of 1000. They are independent
                    // checks, so every lower threshold passed also lights its medal at indexes
                    // 9–15 and adds one. A distance above 1000 but below 2000 lights none. For
                    // example, 4500 passes 2000, 3000 and 4000, lighting indexes 9, 10 and 11 and
                    // adding 3 to distanceCount.
                    if (distance > 1000) {     //汇总距离超过1000后按档位点亮徽章 量++

                        if (distance >= 2000) {
                            distanceMedals[9].setImageDrawable(getResources().getDrawable(R.drawable.sport_distance_medal10));
                            distanceCount++;
                        }
                        if (distance >= 3000) {
                            distanceMedals[10].setImageDrawable(getResources().getDrawable(R.drawable.sport_distance_medal11));
                            distanceCount++;
                        }
                        if (distance >= 4000) {
                            distanceMedals[11].setImageDrawable(getResources().getDrawable(R.drawable.sport_distance_medal12));
                            distanceCount++;
                        }
                        if (distance >= 5000) {
                            distanceMedals[12].setImageDrawable(getResources().getDrawable(R.drawable.sport_distance_medal13));
                            distanceCount++;
                        }
                        if (distance >= 6000) {
                            distanceMedals[13].setImageDrawable(getResources().getDrawable(R.drawable.sport_distance_medal14));
                            distanceCount++;
                        }
                        if (distance >= 7000) {
                            distanceMedals[14].setImageDrawable(getResources().getDrawable(R.drawable.sport_distance_medal15));
                            distanceCount++;
                        }
                        if (distance >= 8000) {
                            distanceMedals[15].setImageDrawable(getResources().getDrawable(R.drawable.sport_distance_medal16));
                            distanceCount++;
                        }
                    }

                    // Concatenating with an empty string turns the integer counts into text for
                    // setText.
                    timesNumberView.setText(timesCount + "");  //将总数据给了次数
                    distanceNumberView.setText(distanceCount + "");  //将总量数据给了距离
                    break;
            }

        }

    };


}
