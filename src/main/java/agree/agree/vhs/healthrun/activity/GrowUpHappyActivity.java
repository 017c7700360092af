/*
 * Shows the result of a finished questionnaire: score, percentile bar, time used, influencing
 * factors, needs and an attitude status. onCreate reads preferences, then initData takes the
 * answers and scores from the launching Intent, fills the immediate views and buckets answers by
 * option score. A worker thread reads a JSON asset and posts it to handler, which parses it, calls
 * reFactory to build the factor and need texts from the buckets or dimension lists, and picks the
 * status from the CH1 and CH2 answers. Closing the screen posts an EventBus event.
 */
package agree.agree.vhs.healthrun.activity;

import agree.agree.vhs.healthrun.bean.AllEntity;
import agree.agree.vhs.healthrun.bean.AnswerEntity;
import agree.agree.vhs.healthrun.bean.DialogEvenBusBean;
import agree.agree.vhs.healthrun.bean.DimensionIdBean;
import agree.agree.vhs.healthrun.utils.DialogUtils;
import agree.agree.vhs.healthrun.utils.FilesUtils;
import agree.agree.vhs.healthrun.view.HorizontalProgressBarWithNumber;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 成长与快乐结果界面
 */
public class GrowUpHappyActivity extends FragmentActivity {

    /**
     * Views assigned by the binder during ButterKnife.bind. They are package-visible so the binder
     * can set them, and they are null again after unbind.
     */
    TextView mTvGoupTitle;
    TextView mGrowUpNum;
    TextView mGrowUpMoreFriend;
    HorizontalProgressBarWithNumber mGrowUpPeogress;
    TextView mGrowUpYinsu;
    TextView mGrowUpXuyao;
    TextView mGrowUpYongshi;
    TextView mGrowUpYouxiao;
    TextView mGrowUpStatus;
    /**
     * Values taken from the launching Intent in initData; a missing extra defaults to 0.
     */
    private double scoreOriginal;
    private long time;
    private int questionNumber;
    private float averageTime;
    private int assessmentId;
    private double scorePercentile;
    private List<AnswerEntity> answerEntities;
    private List<DimensionIdBean> dimensionID02;
    private SharedPreferences.Editor edit;
    private SharedPreferences sp;
    /**
     * Read once in onCreate from the Asessment_1 preferences. It picks the English or Chinese
     * asset file and the English or Chinese name field everywhere text is built.
     */
    private boolean isShowEn;
    private String chinaJson;
    /**
     * Message codes that myRunnable posts to handler.
     */
    private static final int LOAD_SUCCESS = 100;
    private static final int LOAD_FAIL = 101;
    /**
     * Option scores the user gave to the CH1 and CH2 questions, compared in handler to choose the
     * status text.
     */
    private int ch1Score;
    private int ch2Score;
    /**
     * Filled by reFactory and then formatted into the yinsu and xuyao texts. handler appends a
     * placeholder if either is still empty.
     */
    private StringBuffer stringBufferFactory;
    private StringBuffer stringBufferNeed;
    private AllEntity allEntity;
    /**
     * Question ids of the CH1 and CH2 questions found in the parsed JSON; 0 means none was found.
     */
    private int ch1 = 0;
    private int ch2 = 0;
    /**
     * Dimension ids filled by processDimension02 for question type 8, then matched against fwArr
     * dimension ids in reFactory.
     */
    private ArrayList<String> aboveSeventyIds = new ArrayList<>();
    private ArrayList<String> belowThirtyIds = new ArrayList<>();
    /**
     * Answers grouped by selected option score in initData. A score of 3, or any score other than
     * 5, 4, 2 or 1, goes into none of these lists.
     */
    private ArrayList<AnswerEntity> answerEntitiesScore5 = new ArrayList<>();
    private ArrayList<AnswerEntity> answerEntitiesScore4 = new ArrayList<>();
    private ArrayList<AnswerEntity> answerEntitiesScore2 = new ArrayList<>();
    private ArrayList<AnswerEntity> answerEntitiesScore1 = new ArrayList<>();
    private String questionType;


    /**
     * Both the back button and grow_up_know close the screen. The binder attaches this handler to
     * only those two ids.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
            case R.id.grow_up_know:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agree_activity_grow_up_happy);
        ButterKnife.bind(this);

        // Preferences and both buffers must be ready before initData, because the background load
        // and handler both read isShowEn and append to the buffers.
        sp = getSharedPreferences("Asessment_1", MODE_PRIVATE);
        isShowEn = sp.getBoolean("isShowEn", false);
        stringBufferFactory = new StringBuffer("");
        stringBufferNeed = new StringBuffer("");

        initData();

    }

    /**
     * Fills the score, time and percentile views at once, then starts the asset load whose result
     * fills the remaining views later on handler. For question type 8 the dimension lists are
     * built first, so they are ready when reFactory runs.
     */
    private void initData() {
        Intent intent = getIntent();
        String questionnaireName = intent.getStringExtra("questionnaireName");
        answerEntities = (List<AnswerEntity>) intent.getSerializableExtra("answerEntities");
        scorePercentile = intent.getDoubleExtra("scorePercentile", 0);
        scoreOriginal = intent.getDoubleExtra("scoreOriginal", 0);
        time = intent.getLongExtra("time", 0);
        questionNumber = intent.getIntExtra("questionNumber", 0);
        questionType = intent.getStringExtra("questionType");

        if ("8".equals(questionType)) {
            dimensionID02 = (List<DimensionIdBean>) intent.getSerializableExtra("DimensionIdBeans");
            processDimension02(dimensionID02);
        }

        // 平均用时，保留两位小数
        averageTime = (float) time / questionNumber;
        // Multiplying by 100, casting to int and dividing by 100f truncates instead of rounding: 2
        // seconds over 3 questions gives 0.6666, then 66, then 0.66.
        averageTime = ((int) (averageTime * 100)) / 100f;
        mGrowUpYongshi.setText(getResources().getString(R.string.agree_growup_happy_time) + time + getResources().getString(R.string.agree_growup_happy_time_second) + getResources().getString(R.string.agree_growup_happy_time_averageTime) + averageTime + getResources().getString(R.string.agree_growup_happy_time_second_question));
        // The same change1Data result of scorePercentile drives both the bar, after parsing to
        // float, and the percentage in the text below.
        mGrowUpPeogress.setProgressF(Float.valueOf(DialogUtils.change1Data(scorePercentile)));
        mGrowUpMoreFriend.setText(getResources().getString(R.string.agree_grow_up_happy) + " " + questionnaireName + " " + getResources().getString(R.string.agree_grow_up_happy_more) + " " + DialogUtils.change1Data(scorePercentile) + "% " + getResources().getString(R.string.agree_grow_up_happy_user));
        mTvGoupTitle.setText(questionnaireName);
        // The raw score is shown as a whole number by truncating the double, so 37.8 shows as 37.
        mGrowUpNum.setText((int) scoreOriginal + "");
        // The first answer's assessment id selects which assessment block of the JSON handler
        // searches for the CH1 and CH2 questions.
        assessmentId = answerEntities.get(0).assessmentId;

        // reFactory reads the score 5 and 4 buckets for the factor text and the score 2 and 1
        // buckets for the need text.
        for (AnswerEntity entity : answerEntities) {
            if (5 == entity.options.score) {
                answerEntitiesScore5.add(entity);
            } else if (4 == entity.options.score) {
                answerEntitiesScore4.add(entity);

            } else if (2 == entity.options.score) {
                answerEntitiesScore2.add(entity);

            } else if (1 == entity.options.score) {
                answerEntitiesScore1.add(entity);

            }
        }


        //加载assets下的json数据
        loadChinaJson();

    }

    //加载json数据文件
    private void loadChinaJson() {
        // The asset is read on a new thread and its result comes back through handler, so every
        // view that depends on the JSON is filled after onCreate has returned.
        new Thread(myRunnable).start();

    }

    /**
     * Created on the thread that constructs the activity, so handleMessage runs on that thread's
     * looper and may update views. On LOAD_FAIL nothing further is shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_SUCCESS:
                    chinaJson = (String) msg.obj;
                    if (chinaJson != null && chinaJson.length() > 0) {
                        // allEntity and chinaJson must be set before reFactory runs, since it
                        // returns early when either is null.
                        allEntity = DialogUtils.praseJson(chinaJson);
                        List<AllEntity.FwArrBean> fwArr = allEntity.fwArr;
                        reFactory(fwArr);

                        // A placeholder is added so the formatted sentence never shows an empty
                        // slot when reFactory appended nothing.
                        if (stringBufferFactory.toString().equals("")) {
                            if (isShowEn) {
                                stringBufferFactory.append("NO Have");
                            } else {
                                stringBufferFactory.append("无");
                            }
                        }
                        if (stringBufferNeed.toString().equals("")) {
                            if (isShowEn) {
                                stringBufferNeed.append("No Have");
                            } else {
                                stringBufferNeed.append("无");
                            }

                        }

                        //影响因素字符串（关联参数）
                        String yinsu = String.format(getResources().getString(R.string.agree_grow_up_happy_yinsu), stringBufferFactory.toString());
                        String fwNeed = String.format(getResources().getString(R.string.agree_grow_up_happy_xuyao), stringBufferNeed.toString());


                        // Only the first questionnaire of the matching assessment is searched.
                        // When several question numbers contain CH1 or CH2, the last one seen
                        // wins.
                        for (AllEntity.AssessmentBean assessmentBean : allEntity.assessment) {
                            if (assessmentId == assessmentBean.assessmentId) {
                                List<AllEntity.AssessmentBean.QuestionBean> question = assessmentBean.Questionnaire.get(0).question;
                                for (AllEntity.AssessmentBean.QuestionBean questionBean : question) {
                                    if (questionBean.qNo.contains("CH1")) {
                                        ch1 = questionBean.id;
                                    }
                                    if (questionBean.qNo.contains("CH2")) {
                                        ch2 = questionBean.id;
                                    }
                                }
                            }
                        }

                        mGrowUpYinsu.setText(Html.fromHtml(yinsu));
                        mGrowUpXuyao.setText(Html.fromHtml(fwNeed));
                        //认真程度
                        if (ch1 == 0 && ch2 == 0) {
                            mGrowUpStatus.setText(getResources().getString(R.string.agree_my_heart_youxiao) + getResources().getString(R.string.agree_grow_up_happy_attitude_accepty));
                            return;
                        } else {
                            // Because of the else-if, an answer whose question id matches ch1 is
                            // never also checked against ch2.
                            for (AnswerEntity answerEntity : answerEntities) {
                                if (answerEntity.options.questionId == ch1) {
                                    ch1Score = answerEntity.options.score;
                                } else if (answerEntity.options.questionId == ch2) {
                                    ch2Score = answerEntity.options.score;
                                }
                            }
                        }
                        if (String.valueOf(ch1Score) != null && String.valueOf(ch2Score) != null) {
                            // The status needs a CH2 score below 4 and the two scores at most 1
                            // apart. A CH2 score of 3 then gives the accepty text and a CH2 score
                            // of 2 or less gives the ok text; every other case gives no_earnest.
                            // For example, CH1 4 with CH2 3 gives accepty, CH1 1 with CH2 2 gives
                            // ok, CH1 5 with CH2 3 (2 apart) gives no_earnest, and CH2 4 always
                            // gives no_earnest.
                            if (ch2Score < 4 && Math.abs(ch1Score - ch2Score) < 2) {
                                if (ch2Score == 3 && Math.abs(ch1Score - ch2Score) <= 1) {
                                    mGrowUpStatus.setText(getResources().getString(R.string.agree_my_heart_youxiao) + getResources().getString(R.string.agree_grow_up_happy_attitude_accepty));
                                } else if (ch2Score <= 2 && Math.abs(ch1Score - ch2Score) <= 1) {
                                    mGrowUpStatus.setText(getResources().getString(R.string.agree_my_heart_youxiao) + getResources().getString(R.string.agree_grow_up_happy_attitude_ok));
                                }
                            } else {
                                mGrowUpStatus.setText(getResources().getString(R.string.agree_my_heart_youxiao) + getResources().getString(R.string.agree_grow_up_happy_attitude_no_earnest));
                            }
                        }
                    }
                    break;
                case LOAD_FAIL:
                    break;
            }

        }
    };

    /**
     * Runs on the worker thread started by loadChinaJson. It reads the English or Chinese JSON
     * asset chosen by isShowEn and posts the text to handler, or posts LOAD_FAIL when the text is
     * null or empty.
     */
    private Runnable myRunnable = new Runnable() {
        private String assestFile;

        @Override
        public void run() {
            Message msg = Message.obtain();
            // The text is kept in the runnable's own field, so a later run of the same runnable
            // skips the read.
            if (assestFile == null) {
                if (isShowEn) {
                    assestFile = FilesUtils.getAssestFile(getApplicationContext(), "ChinaJsondata_En.txt");
                } else {
                    assestFile = FilesUtils.getAssestFile(getApplicationContext(), "ChinaJsondata_Ch.txt");
                }

            }
            if (assestFile != null && assestFile.length() > 0) {
                msg.what = LOAD_SUCCESS;
                msg.obj = assestFile;
            } else {
                msg.what = LOAD_FAIL;
                msg.obj = null;
            }
            handler.sendMessage(msg);

        }
    };

    /**
     * Chooses which dimension ids feed the factor and need texts for question type 8. With two or
     * fewer dimensions, each id goes into both lists. Otherwise each list keeps the ids in its
     * percentile range, and a list holding fewer than two is replaced after sorting by the two
     * highest (above) or two lowest (below). Example with a 80, b 20, c 50, d 10: above gets only
     * a, so after sorting to d, b, c, a it becomes a then c, while below gets b and d and is kept.
     */
    private void processDimension02(List<DimensionIdBean> dimensionID02) {
        if (dimensionID02.size() <= 2) {
            for (DimensionIdBean bean : dimensionID02) {
                aboveSeventyIds.add(bean.dimensionId);
                belowThirtyIds.add(bean.dimensionId);
            }
        } else {
            bubbleSortDimension02(dimensionID02);
            if (aboveSeventyIds.size()<2){
                aboveSeventyIds.clear();
                aboveSeventyIds.add(0,dimensionID02.get(dimensionID02.size() - 1).dimensionId);
                aboveSeventyIds.add(1,dimensionID02.get(dimensionID02.size() - 2).dimensionId);
            }
            if (belowThirtyIds.size()<2){
                belowThirtyIds.clear();
                belowThirtyIds.add(0,dimensionID02.get(0).dimensionId);
                belowThirtyIds.add(1,dimensionID02.get(1).dimensionId);
            }
        }
    }

    //冒泡排序  dimensionID02
    private void bubbleSortDimension02(List<DimensionIdBean> dimensionID02) {
        // Ids are first split into the range lists: a percentile from 70 up to but not including
        // 100 goes to aboveSeventyIds, and one above 0 and below 30 goes to belowThirtyIds. Values
        // of 0, 100 and 30 up to 70 land in neither.
        for (int i = 0; i < dimensionID02.size(); i++) {
            if (dimensionID02.get(i).scorePercentile >= 70 && dimensionID02.get(i).scorePercentile < 100) {
                aboveSeventyIds.add(dimensionID02.get(i).dimensionId);
            } else if (dimensionID02.get(i).scorePercentile > 0 && dimensionID02.get(i).scorePercentile < 30) {
                belowThirtyIds.add(dimensionID02.get(i).dimensionId);
            }
        }

        // The list is then sorted in place by ascending scorePercentile. Swapping copies
        // dimensionId and scorePercentile between adjacent beans instead of moving the beans, so
        // the caller's list is reordered but no other bean field is exchanged.
        for (int i = 0; i < dimensionID02.size(); i++) {
            for (int j = 0; j < dimensionID02.size() - 1 - i; j++) {
                if (dimensionID02.get(j).scorePercentile > dimensionID02.get(j + 1).scorePercentile) {
                    String temp = dimensionID02.get(j).dimensionId;
                    double score = dimensionID02.get(j).scorePercentile;
                    dimensionID02.get(j).dimensionId = dimensionID02.get(j + 1).dimensionId;
                    dimensionID02.get(j).scorePercentile = dimensionID02.get(j + 1).scorePercentile;

                    dimensionID02.get(j + 1).dimensionId = temp;
                    dimensionID02.get(j + 1).scorePercentile = score;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Posts a DialogEvenBusBean on the default EventBus each time this screen is destroyed, so
        // any subscriber is told the screen is gone.
        EventBus.getDefault().post(new DialogEvenBusBean());
    }

    /**
     * Appends factor names and need names into the two buffers. Question types other than 13, 14
     * and 8 append nothing, which leaves handler's placeholders. For 13 and 14 the factor names
     * come from score 5 answers when there is at least one, otherwise from score 4 answers. The
     * need names come from score 2 answers, otherwise from score 1 answers, and each name is
     * followed by a semicolon.
     */
    private void reFactory(List<AllEntity.FwArrBean> fwArr) {
        if ("13".equals(questionType) || "14".equals(questionType)) {
            if (allEntity == null || chinaJson == null || fwArr == null) {
                return;
            }
            if (answerEntities == null || answerEntities.size() <= 0) {
                return;
            }


            if (answerEntitiesScore5 != null && answerEntitiesScore5.size() > 0) {
                for (AnswerEntity answerEntity : answerEntitiesScore5) {
                    for (AllEntity.FwArrBean fwArrBean : fwArr) {
                        // An answer can match several fwArr entries with the same question id, and
                        // each match adds its name.
                        if (fwArrBean.questionId == answerEntity.options.questionId) {
                            if (isShowEn) {
                                stringBufferFactory.append(fwArrBean.wNameEn);
                                stringBufferFactory.append(";");
                            } else {
                                stringBufferFactory.append(fwArrBean.wName);
                                stringBufferFactory.append(";");
                            }

                        }
                    }
                }
            } else if (answerEntitiesScore4 != null) {
                for (AnswerEntity answerEntity : answerEntitiesScore4) {
                    for (AllEntity.FwArrBean fwArrBean : fwArr) {
                        if (fwArrBean.questionId == answerEntity.options.questionId) {
                            if (isShowEn) {
                                stringBufferFactory.append(fwArrBean.wNameEn);
                                stringBufferFactory.append(";");
                            } else {
                                stringBufferFactory.append(fwArrBean.wName);
                                stringBufferFactory.append(";");
                            }

                        }
                    }
                }
            } else {
                if (isShowEn) {
                    stringBufferFactory.append("NO Have");
                } else {
                    stringBufferFactory.append("无");
                }
            }


            if (answerEntitiesScore2 != null && answerEntitiesScore2.size() > 0) {
                for (AnswerEntity answerEntity : answerEntitiesScore2) {
                    for (AllEntity.FwArrBean fwArrBean : fwArr) {
                        if (answerEntity.options.questionId == fwArrBean.questionId) {
                            if (isShowEn) {
                                stringBufferNeed.append(fwArrBean.fNameEn);
                                stringBufferNeed.append(";");
                            } else {
                                stringBufferNeed.append(fwArrBean.fName);
                                stringBufferNeed.append(";");
                            }
                        }
                    }
                }
            } else if (answerEntitiesScore1 != null) {
                for (AnswerEntity answerEntity : answerEntitiesScore1) {
                    for (AllEntity.FwArrBean fwArrBean : fwArr) {
                        if (answerEntity.options.questionId == fwArrBean.questionId) {
                            if (isShowEn) {
                                stringBufferNeed.append(fwArrBean.fNameEn);
                                stringBufferNeed.append(";");
                            } else {
                                stringBufferNeed.append(fwArrBean.fName);
                                stringBufferNeed.append(";");
                            }
                        }
                    }
                }
            } else {
                if (isShowEn) {
                    stringBufferNeed.append("No Have");
                } else {
                    stringBufferNeed.append("无");
                }
            }


        } else if ("8".equals(questionType)) {
            // For type 8, entries are matched by dimension instead of by answer, and names appear
            // in fwArr order rather than sorted order. An empty above or below list skips both
            // texts.
            if (allEntity == null || chinaJson == null || fwArr == null) {
                return;
            }
            if (aboveSeventyIds.size() <= 0 || belowThirtyIds.size() <= 0) {
                return;
            }
            for (AllEntity.FwArrBean fwArrBean : fwArr) {
                for (String aboveSeventyId : aboveSeventyIds) {
                    // dimensionId is compared as text because the lists hold string ids.
                    if (aboveSeventyId.equals(String.valueOf(fwArrBean.dimensionId))) {
                        if (isShowEn) {
                            stringBufferFactory.append(fwArrBean.wNameEn);
                            stringBufferFactory.append(";");
                        } else {
                            stringBufferFactory.append(fwArrBean.wName);
                            stringBufferFactory.append(";");
                        }
                    }
                }
                for (String belowThirtyId : belowThirtyIds) {
                    if (belowThirtyId.equals(String.valueOf(fwArrBean.dimensionId))) {
                        if (isShowEn) {
                            stringBufferNeed.append(fwArrBean.fNameEn);
                            stringBufferNeed.append(";");
                        } else {
                            stringBufferNeed.append(fwArrBean.fName);
                            stringBufferNeed.append(";");
                        }
                    }
                }
            }


        }

    }
}
