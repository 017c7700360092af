/*
 * Runs one timed questionnaire. initData restores saved progress, builds or restores a shuffled
 * order of question ids, and renders the current item in one of three layouts chosen by question
 * type. Type "8" shows questions in pairs, each answered with a 'can' and a 'no can' letter.
 * Selections held in canAnswer and noCanAnswer become AnswerEntity objects through
 * packageOptionsToAnswerEntity and are saved to per-user files and SharedPreferences on each move.
 * On the last item httpPostDate submits the entities and opens GrowUpHappyActivity, while a
 * Handler runnable counts elapsed seconds into time.
 */
package agree.agree.vhs.healthrun.activity;

import agree.agree.vhs.healthrun.api.CallBack;
import agree.agree.vhs.healthrun.api.UserApiClient;
import agree.agree.vhs.healthrun.bean.AllEntity;
import agree.agree.vhs.healthrun.bean.AnswerDealUtil;
import agree.agree.vhs.healthrun.bean.AnswerEntity;
import agree.agree.vhs.healthrun.bean.DialogEvenBusBean;
import agree.agree.vhs.healthrun.bean.DimensionIdBean;
import agree.agree.vhs.healthrun.bean.OldRequEntity;
import agree.agree.vhs.healthrun.bean.QuestionMessageBean;
import agree.agree.vhs.healthrun.bean.ReqInfoBean;
import agree.agree.vhs.healthrun.utils.AnswerDealUtils;
import agree.agree.vhs.healthrun.utils.DialogUtils;
import agree.agree.vhs.healthrun.utils.FilesUtils;
import agree.agree.vhs.healthrun.utils.GetUserId;
import agree.agree.vhs.healthrun.utils.PreferenceUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import velravo.vhs.healthrun.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class AnswerActivity extends FragmentActivity {
    private static final String TAG = "AnswerActivity";
    /**
     * View fields are package-private so the binder in this package can fill them. They are null
     * until ButterKnife.bind runs in onCreate, and null again after unbind.
     */
    Button mBtnBack;
    TextView mCountDown;
    TextView mAnswerProgress;
    TextView mAnswerQuestion;
    TextView mAnswerQuestionA;
    TextView mAnswerQuestionB;
    TextView mAnswerQuestionC;
    TextView mAnswerCanA;
    TextView mAnswerCanB;
    TextView mAnswerCanC;
    TextView mAnswerNoCanA;
    TextView mAnswerNoCanB;
    TextView mAnswerNoCanC;
    TextView mAnswerLastQuestion;
    TextView mAnswerNextQuestion;
    LinearLayout mSubjectTypeOne;
    RadioGroup mRadioGroupTypeOne;
    LinearLayout mSubjectTypeTwo;
    LinearLayout mAnswerSubjectTypeThree;
    RadioGroup mRadioGroupTypeTwo;
    TextView mAnswerQuestionOne;
    TextView mAnswerQuestionTwo;
    TextView mAnswerUpDesc;
    TextView mAnswerDownDesc;
    RadioButton singleSelectionA;
    RadioButton singleSelectionB;
    RadioButton singleSelectionC;
    RadioButton singleSelectionD;
    RadioButton singleSelectionE;
    RadioButton iconA;
    RadioButton iconB;
    RadioButton iconC;
    RadioButton iconD;
    RadioButton iconE;
    TextView tvShow;

    /**
     * The three 'can' and three 'no can' cells, built in onCreate. answerClick compares its array
     * argument to these by reference to decide which selection string to update.
     */
    private TextView[] canAnswerTv;
    private TextView[] noCanAnswerTv;
    /**
     * Current selection letter, with "" meaning none. For pair questions canAnswer belongs to the
     * first question and noCanAnswer to the second. For other types only canAnswer is used; the
     * radio listeners set it through chooseAnswer, or showTv sets it when an earlier answer is
     * restored.
     */
    private String canAnswer = "";
    private String noCanAnswer = "";
    /**
     * Position of the shown item within mutexIdsList, not a question id. For pair questions it
     * counts pairs, so the item's answer slots are 2*n and 2*n+1.
     */
    private int currentQuestionSerialNumber1;//第一层:当前题目编号

    /**
     * One slot per question, not per pair. The list is created full of nulls so set(index) works.
     * A null slot marks an unanswered question, which getHaveCount relies on.
     */
    private List<AnswerEntity> answerEntities;
    /**
     * options belongs to questionBean; options1 belongs to the second question of a pair
     * (questionBean1).
     */
    private List<AllEntity.AssessmentBean.OptionsBean> options;
    private List<AllEntity.AssessmentBean.OptionsBean> options1;
    /**
     * oldResultForAnswer is built for non-pair questionnaires and resultForAnswer for pair ones.
     * Each is the payload passed to UserApiClient.getQuestionMessageDate.
     */
    private OldRequEntity.ReqInfoBean oldResultForAnswer;//第一层:App上传本次答题记录给服务器
    private ReqInfoBean resultForAnswer;
    private Dialog dialogHome;
    /**
     * Opened on the "Asessment_1" preferences file. Most keys are suffixed with userId and
     * assessmentId - 1 so users and assessments keep separate progress. The index keys written in
     * nextQuestionClick and lastQuestionClick carry no suffix.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    /**
     * One flag per displayed item, that is per pair for type "8". A true flag lifts the
     * three-second gate in nextQuestionClick and makes initData redisplay the stored answer. The
     * flags are saved as a JSON array under the isAnswer key.
     */
    private boolean[] isAnswer;//第一层：题目是否已经回答的标

    /**
     * questionBean is the shown question, or the first question of a pair, and questionBean1 is
     * the second question of a pair. initData creates fresh answerEntity/optionsBean objects for
     * each displayed item, and packageOptionsToAnswerEntity fills them.
     */
    private AllEntity.AssessmentBean assessmentBean;
    private AllEntity.AssessmentBean.QuestionBean questionBean;
    private AllEntity.AssessmentBean.QuestionBean questionBean1;
    private AnswerEntity answerEntity;
    private AnswerEntity answerEntity1;
    private AnswerEntity.OptionsBean optionsBean;
    private AnswerEntity.OptionsBean optionsBean1;

    /**
     * Becomes true once nextQuestionClick has moved forward past any item. While it is false,
     * initData always starts from the first position.
     */
    private boolean isHasAnswer;
    /**
     * Read from preferences by initIntentAndSP. It is true after a forward move, which makes the
     * nextQuestionSerialNumber1 key the resume point.
     */
    private boolean isFromNextAnswerActivity;//第一层：是否已经回答过存过题目

    private String userId;
    /**
     * Elapsed seconds across visits. initSwitch restores it from preferences and runnable advances
     * it. enterTime holds its value from when the current item was loaded and is the baseline for
     * the three-second gate.
     */
    private long time = 0;
    private long enterTime;
    /**
     * Type of the first question, read in onCreate. httpPostDate uses it to choose between the
     * pair and non-pair submission.
     */
    private String questionType = "";
    private String questionnaireName;
    private String questionName;
    private String questionTitle;
    /**
     * NextQuestionNumber1 and lastQuestionNumber1 are question ids taken from mutexIdsList; the
     * *SerialNumber1 fields are positions within it. After initData, next is normally current + 1,
     * but on the last item it stays equal to current.
     */
    private int NextQuestionNumber1;
    private int lastQuestionNumber1; //上一题题标
    private int nextQuestionSerialNumber1; //第一层：下一题的编号
    private int lastQuestionSerialNumber1; //第一层：上一题的编号
    private boolean isShowEn;
    /**
     * Answer letters per question, indexed the same way as answerEntities. They are saved to and
     * read from a per-user file through FilesUtils.
     */
    private String[] answer1;  //第一层:答案
    /**
     * When this is true as initData runs, initSwitch starts the timer and initIntentAndSP resumes
     * from the position saved by the back handlers. Navigation clears it before calling initData
     * again.
     */
    private boolean isFromEnterpriseHappiness;
    private long isAgainTime = 130L;
    /**
     * Question ids in shuffled display order. For pair questionnaires it holds only the id of the
     * first question of each pair. The list is saved serialized, so a resumed session keeps the
     * same order.
     */
    private ArrayList<Integer> mutexIdsList;
    /**
     * Runs runnable on the thread that created the activity, once per second.
     */
    Handler handler = new Handler();
    /**
     * Count and score handed in by the caller. They are read only on the user's first entry (see
     * onCreate) and otherwise stay 0; httpPostDate adds them to the stored totals.
     */
    private int getHasAnswerCount;
    private double getHasAnswerScroe;
    /**
     * Radio button ids in display order. An index into either array is passed to chooseAnswer, so
     * position 0 means "A" and position 4 means "E".
     */
    int[] radioGroupTypeTwo = new int[]{R.id.answer_radio_group_type_two_a, R.id.answer_radio_group_type_two_b,
            R.id.answer_radio_group_type_two_c, R.id.answer_radio_group_type_two_d, R.id.answer_radio_group_type_two_e};
    int[] radioGroupTypeOne = new int[]{R.id.answer_radio_group_type_one_a, R.id.answer_radio_group_type_one_b,
            R.id.answer_radio_group_type_one_c, R.id.answer_radio_group_type_one_d, R.id.answer_radio_group_type_one_e};

    /**
     * Ticks once per second: it increments time, shows it as HH:MM:SS and reposts itself. It keeps
     * running until handler.removeCallbacks(runnable), which httpPostDate's success handlers and
     * both exit paths call. Posting it again while it runs starts a second chain and doubles the
     * tick rate.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            time++;
            String content = formatLongToTimeStr(time);
            String[] split = content.split(":");
            String times = "";
            // Reassembles the three colon-separated fields. For example, time 3725 formats to
            // "01:02:05" and is shown unchanged.
            for (int i = 0; i < split.length; i++) {
                if (i == 0) {
                    times = split[0] + ":";
                }
                if (i == 1) {
                    times += split[1] + ":";
                }
                if (i == 2) {
                    times += split[2];
                }
            }
            mCountDown.setText(times);
            if (time > 0) {
                handler.postDelayed(this, 1000);
            } else {
                mCountDown.setText("00:00:00");
                handler.removeCallbacks(runnable);
            }
        }
    };

    /**
     * Filled from the server response after a submission and passed on to GrowUpHappyActivity.
     * scoreOriginal is also added to the stored running total.
     */
    private double scorePercentile;//第一层:题目百分位
    private double scoreOriginal;//第一层: 题目分数
    /**
     * Stores option as the 'can' or 'no can' choice, depending on which row array was passed
     * (compared by reference). It then repaints that row so only currentTv looks selected. The
     * other row is left alone, so the two choices stay independent until nextQuestionClick rejects
     * equal letters.
     */
    private void answerClick(TextView[] canAndNotCanAnswers, TextView currentTv, String option) {
        if (canAndNotCanAnswers == canAnswerTv) {
            String temp = canAnswer;
            canAnswer = option;
        } else {
            String temp = noCanAnswer;
            noCanAnswer = option;
        }
        for (TextView canAndNotCanAnswerTv : canAndNotCanAnswers) {
            tvMatching(canAndNotCanAnswerTv, currentTv);
        }
    }

    /**
     * 选择答案
     * @param viewID 选项序号
     */
    private void chooseAnswer(int viewID) {
        // Maps a radio position to a letter, and both radio groups write into canAnswer through
        // it. A position outside 0 to 4 leaves the previous letter in place.
        if (viewID == 0) {
            canAnswer = "A";
        } else if (viewID == 1) {
            canAnswer = "B";
        } else if (viewID == 2) {
            canAnswer = "C";
        } else if (viewID == 3) {
            canAnswer = "D";
        } else if (viewID == 4) {
            canAnswer = "E";
        }
    }

    /**
     * 上传本次答题记录给服务器
     */
    private void httpPostDate() {
        // Starts from the caller-supplied score. Both branches below replace it with the stored
        // total plus that score, and the success handler saves this value plus the server's score.
        double allScroe = getHasAnswerScroe;
        AnswerDealUtil answerDealUtil = AnswerDealUtil.getSingleInstance(AnswerActivity.this);
        AnswerDealUtils answerDealUtils = new AnswerDealUtils();
        // The answered count is kept in PreferenceUtils under userId + "answerquetion". Adding the
        // caller-supplied count gives hasAnswer, which the success handlers store as hasAnswer +
        // 1.
        int haveCount = PreferenceUtils.getInt(this, userId + "answerquetion", 0);//读出已经答题的总数
        final int hasAnswer = getHasAnswerCount + haveCount;//加上已经回答的问题数
        Log.i("hasAnswer", hasAnswer + "答题的数量");
        // Pair questionnaires build the payload with AnswerDealUtils and non-pair ones with
        // AnswerDealUtil. Apart from that, the two branches differ only in the extra
        // DimensionIdBeans value sent on success.
        if ("8".equals(questionType)) {
            // The accumulated total is sent as a string only when the combined count is exactly 7;
            // otherwise "0" is sent. For example, a stored total of "12.5" and a getHasAnswerScroe
            // of 3 send "15.5".
            if (hasAnswer == 7) {
                String totalString = PreferenceUtils.getString(this, userId + "answerquetionTotalScore", "0");//获取保存的分数
                // This method writes the stored total as a string built from a double, with "0" as
                // the default, so Double.valueOf can read it back.
                double totalDouble = Double.valueOf(totalString);//double类型
                allScroe = totalDouble + getHasAnswerScroe;//总分
                resultForAnswer = answerDealUtils.getResultForAnswer(this, answerEntities, "" + allScroe, userId);
            } else {
                String totalString = PreferenceUtils.getString(this, userId + "answerquetionTotalScore", "0");
                double totalDouble = Double.valueOf(totalString);
                allScroe = totalDouble + getHasAnswerScroe;
                resultForAnswer = answerDealUtils.getResultForAnswer(this, answerEntities, "0", userId);
            }
            // The loading dialog stays up until one of the callbacks dismisses it.
            dialogHome.show();
            final double finalAllScroe = allScroe;
            //答题结果提交到Server
            UserApiClient.getQuestionMessageDate(this, resultForAnswer, new CallBack<QuestionMessageBean>() {
                private List<DimensionIdBean> dimension02;
                @Override
                public void onError(String errorCode, String msg) {
                    Toast.makeText(AnswerActivity.this, getResources().getString(R.string.agree_answer_submit_fail), Toast.LENGTH_SHORT).show();
                    dialogHome.dismiss();
                    mAnswerLastQuestion.setClickable(true);
                    mAnswerLastQuestion.setSelected(true);
                    mAnswerNextQuestion.setClickable(true);
                    mAnswerNextQuestion.setSelected(true);
                }

                @Override
                public void onSuccess(QuestionMessageBean body) {
                    // Stops the timer so time keeps the value handed on to the next screen.
                    handler.removeCallbacks(runnable);
                    Toast.makeText(AnswerActivity.this, getResources().getString(R.string.agree_answer_submit_success), Toast.LENGTH_SHORT).show();
                    scorePercentile = body.assessmentScore.scorePercentile;
                    scoreOriginal = body.assessmentScore.scoreOriginal;
                    String assessmentId = body.assessmentScore.assessmentId;
                    dimension02 = body.dimension02;
                    // Saves progress before leaving: the answered count plus one, and the new
                    // running total. For example, stored 12.5 plus caller 3 plus server 4 is saved
                    // as "19.5". It also sets a per-assessment committed flag and, through
                    // initCache, this assessment's score.
                    PreferenceUtils.putInt(AnswerActivity.this, userId + "answerquetion", hasAnswer + 1);
                    String totalScore = "" + (finalAllScroe + scoreOriginal);
                    PreferenceUtils.putString(AnswerActivity.this, userId + "answerquetionTotalScore", totalScore);
                    PreferenceUtils.putBoolean(AnswerActivity.this, userId + assessmentId + "isCommit", true);
                    initCache(assessmentId, "" + scoreOriginal);
                    // An average of "0" from the server does not overwrite a previously stored
                    // one.
                    if (!"0".equals(body.avgScore)) {
                        PreferenceUtils.putString(AnswerActivity.this, userId + "avgScore", body.avgScore);
                    }
                    Intent intent = new Intent(AnswerActivity.this, GrowUpHappyActivity.class);
                    intent.putExtra("time", time);
                    // Pre-increments the field. On the last item next equals current, so with 5
                    // pairs position 4 is sent as 5, which is the item count.
                    intent.putExtra("questionNumber", ++nextQuestionSerialNumber1);//第一层：下一题的编号
                    // The cast needs a serializable list implementation; the ArrayList created in
                    // initSwitch is one.
                    intent.putExtra("answerEntities", (Serializable) answerEntities);
                    intent.putExtra("scorePercentile", scorePercentile);
                    intent.putExtra("scoreOriginal", scoreOriginal);
                    intent.putExtra("DimensionIdBeans", (Serializable) dimension02);
                    intent.putExtra("questionType", questionType);
                    intent.putExtra("questionnaireName", questionnaireName);
                    // Dismissed before finish so the dialog's window is gone when the activity
                    // closes.
                    dialogHome.dismiss();
                    startActivity(intent);
                    mAnswerLastQuestion.setClickable(true);
                    mAnswerLastQuestion.setSelected(true);
                    mAnswerNextQuestion.setClickable(true);
                    mAnswerNextQuestion.setSelected(true);
                    finish();
                }
            });
        } else {
            // The non-pair submission uses the same count-of-7 rule, with the payload built by
            // AnswerDealUtil.
            if (hasAnswer == 7) {
                Log.i("hasAnswer", "题目已经答完");
                String totalString = PreferenceUtils.getString(this, userId + "answerquetionTotalScore", "0");
                double totalDouble = Double.valueOf(totalString);
                allScroe = totalDouble + getHasAnswerScroe;
                oldResultForAnswer = answerDealUtil.getResultForAnswer(answerEntities, "" + allScroe, userId);
            } else {
                Log.i("hasAnswer", "题目没有答完");
                String totalString = PreferenceUtils.getString(this, userId + "answerquetionTotalScore", "0");
                double totalDouble = Double.valueOf(totalString);
                allScroe = totalDouble + getHasAnswerScroe;
                oldResultForAnswer = answerDealUtil.getResultForAnswer(answerEntities, "0", userId);
            }
            dialogHome.show();
            final double finalAllScroe = allScroe;
            // Same flow as the pair branch, except that no dimension list goes into the extras.
            UserApiClient.getQuestionMessageDate(this, oldResultForAnswer, new CallBack<QuestionMessageBean>() {
                @Override
                public void onError(String errorCode, String msg) {
                    Toast.makeText(AnswerActivity.this, getResources().getString(R.string.agree_answer_submit_fail), Toast.LENGTH_SHORT).show();
                    dialogHome.dismiss();
                    mAnswerLastQuestion.setClickable(true);
                    mAnswerLastQuestion.setSelected(true);
                    mAnswerNextQuestion.setClickable(true);
                    mAnswerNextQuestion.setSelected(true);
                }

                @Override
                public void onSuccess(QuestionMessageBean body) {
                    handler.removeCallbacks(runnable);
                    Toast.makeText(AnswerActivity.this, getResources().getString(R.string.agree_answer_submit_success), Toast.LENGTH_SHORT).show();
                    scorePercentile = body.assessmentScore.scorePercentile;
                    scoreOriginal = body.assessmentScore.scoreOriginal;
                    String assessmentId = body.assessmentScore.assessmentId;
                    PreferenceUtils.putInt(AnswerActivity.this, userId + "answerquetion", hasAnswer + 1);
                    String totalScore = "" + (finalAllScroe + scoreOriginal);
                    PreferenceUtils.putString(AnswerActivity.this, userId + "answerquetionTotalScore", totalScore);
                    PreferenceUtils.putBoolean(AnswerActivity.this, userId + assessmentId + "isCommit", true);
                    initCache(assessmentId, "" + scoreOriginal);
                    if (!"0".equals(body.avgScore)) {
                        PreferenceUtils.putString(AnswerActivity.this, userId + "avgScore", body.avgScore);
                    }
                    Intent intent = new Intent(AnswerActivity.this, GrowUpHappyActivity.class);
                    intent.putExtra("time",time);//做题时间
                    intent.putExtra("questionNumber", ++nextQuestionSerialNumber1);
                    intent.putExtra("answerEntities", (Serializable) answerEntities);//做题结果
                    intent.putExtra("scorePercentile", scorePercentile);
                    intent.putExtra("scoreOriginal", scoreOriginal);
                    intent.putExtra("questionType", questionType);
                    intent.putExtra("questionnaireName", questionnaireName);
                    dialogHome.dismiss();
                    startActivity(intent);
                    mAnswerLastQuestion.setClickable(true);
                    mAnswerLastQuestion.setSelected(true);
                    mAnswerNextQuestion.setClickable(true);
                    mAnswerNextQuestion.setSelected(true);
                    finish();
                }
            });
        }
        Log.i("hasAnswer", allScroe + "分数");
    }

    /**
     * Stores an assessment's score under userId + assessmentId + "answer". It is called after a
     * successful submission with the server's original score.
     */
    private void initCache(String assessmentId, String score) {
        PreferenceUtils.putString(this, userId + assessmentId + "answer", score);
    }

    /**
     * Runs on first load and after every navigation, and the three init steps must run in this
     * order. initIntentAndSP sets the resume position; initSwitch restores time, flags, answers
     * and any saved id order; initGroup shuffles a new order only when none was restored. The
     * method then derives the navigation indices and renders the item whose id sits at the current
     * position.
     */
    private void initData(AllEntity.AssessmentBean assessmentBean) {
        initIntentAndSP();//读取当前题号
        initSwitch(assessmentBean);//读取测评中期数据
        initGroup(assessmentBean);//生成并打乱题目顺序
        // Nothing is shown when the id list is empty.
        if (mutexIdsList != null && mutexIdsList.size() > 0) {
            Integer mutextId;
            // Before any forward move the session starts at position 0. This path reads position
            // 1, so at least two items are needed.
            if (!isHasAnswer) {
                //如果没有答过题
                mutextId = mutexIdsList.get(0);//第一题题标
                NextQuestionNumber1 = mutexIdsList.get(1);//下一题题标
                lastQuestionNumber1 = mutexIdsList.get(0);//上一题题标
                nextQuestionSerialNumber1 = 1;//下一题题号
                currentQuestionSerialNumber1 = 0;//当前题号
                lastQuestionSerialNumber1 = 0;//上一题题号
            } else {
                // Resuming: current becomes the saved next position, and next advances by one
                // unless current is the last item. For example, with 5 pairs a saved 2 gives
                // current 2, next 3, last 1, while a saved 4 gives current 4, next 4, last 3.
                mutextId = mutexIdsList.get(nextQuestionSerialNumber1);//下一题题标
                currentQuestionSerialNumber1 = nextQuestionSerialNumber1;//当前题号
                if ("8".equals(assessmentBean.Questionnaire.get(0).question.get(0).questionType)) {
                    if (currentQuestionSerialNumber1 < assessmentBean.Questionnaire.get(0).question.size() / 2 - 1) {
                        nextQuestionSerialNumber1++;//下一题题号
                    }
                } else {
                    if (currentQuestionSerialNumber1 < assessmentBean.Questionnaire.get(0).question.size() - 1) {
                        nextQuestionSerialNumber1++;//下一题题号
                    }
                }
                NextQuestionNumber1 = mutexIdsList.get(nextQuestionSerialNumber1);//下一题题标
                lastQuestionSerialNumber1 = currentQuestionSerialNumber1 - 1;//上一题题号
                // At position 0, last is -1 and the previous id keeps its old value.
                if (lastQuestionSerialNumber1 >= 0) {
                    lastQuestionNumber1 = mutexIdsList.get(lastQuestionSerialNumber1);//上一题题标
                }
            }
            // Only the first questionnaire of the assessment is used, and the first question's
            // type decides the layout for every item.
            AllEntity.AssessmentBean.QuestionnaireBean questionnaireBean = assessmentBean.Questionnaire.get(0);
            if ("8".equals(questionnaireBean.question.get(0).questionType)) {//两题一组
                // Pairs sit at even and odd indices: the id from mutexIdsList matches the even
                // question, and its partner is at i + 1. So the question list needs an even length
                // with partners next to each other.
                for (int i = 0; i < questionnaireBean.question.size(); i = i + 2) {
                    if (questionnaireBean.question.get(i).id == mutextId) {
                        questionBean = questionnaireBean.question.get(i);//题目1
                        questionBean1 = questionnaireBean.question.get(i + 1);//题目2
                        String questionType = questionBean.questionType;//题型
                        if (isShowEn) {
                            questionName = questionBean.questionNameEn;
                        } else {
                            questionName = questionBean.questionName;
                        }
                        options = questionBean.options;//题目1选项A、B、C
                        options1 = questionBean1.options;//题目2选项A、B、C
                        // Fresh entities for both questions get their ids, dimension and weight
                        // here. packageOptionsToAnswerEntity adds the chosen option later.
                        if ("8".equals(questionType)) {
                            answerEntity = new AnswerEntity();
                            answerEntity1 = new AnswerEntity();
                            optionsBean = new AnswerEntity.OptionsBean();
                            optionsBean1 = new AnswerEntity.OptionsBean();
                            answerEntity.assessmentId = assessmentBean.assessmentId;//测评编号
                            answerEntity.countRules = String.valueOf(assessmentBean.Questionnaire.get(0).countRules);
                            answerEntity.questionnaireId = String.valueOf(assessmentBean.questionnaireId);
                            answerEntity1.questionnaireId = String.valueOf(assessmentBean.questionnaireId);
                            answerEntity1.assessmentId = assessmentBean.assessmentId;//测评编号
                            answerEntity1.countRules = String.valueOf(assessmentBean.Questionnaire.get(0).countRules);
                            answerEntity.dimensionId = questionBean.dimensionId;
                            answerEntity1.dimensionId = questionBean1.dimensionId;
                            optionsBean.questionId = questionBean.id;//题目编号
                            optionsBean1.questionId = questionBean1.id;//题目编号
                            // statisticalWeight arrives as text and is parsed here, so it must be
                            // numeric text.
                            optionsBean.statisticalWeight = Double.parseDouble(questionBean.statisticalWeight);
                            optionsBean1.statisticalWeight = Double.parseDouble(questionBean1.statisticalWeight);
                            mSubjectTypeOne.setVisibility(View.VISIBLE);
                            // On the last pair, the heading and progress use the pair count and
                            // the next button is relabelled as submit; for example, 10 questions
                            // show "5/5". Elsewhere the one-based number shown is
                            // nextQuestionSerialNumber1, which is current + 1.
                            if (currentQuestionSerialNumber1 == assessmentBean.Questionnaire.get(0).question.size() / 2 - 1) {//计算题目序号
                                mAnswerQuestion.setText("" + (assessmentBean.Questionnaire.get(0).question.size() / 2) + "、" + questionName);
                                mAnswerProgress.setText("" + assessmentBean.Questionnaire.get(0).question.size() / 2 + "/" + assessmentBean.Questionnaire.get(0).question.size() / 2);
                                if (isShowEn) {
                                    mAnswerNextQuestion.setText("THE SUBMIT");
                                } else {
                                    mAnswerNextQuestion.setText("提交");
                                }
                            } else {
                                mAnswerQuestion.setText((nextQuestionSerialNumber1) + "、" + questionName);
                                mAnswerProgress.setText("" + (nextQuestionSerialNumber1) + "/" + assessmentBean.Questionnaire.get(0).question.size() / 2);
                            }
                            // Only the first question's three options are shown. The second
                            // question's options1 are used only for scoring.
                            if (isShowEn) {
                                mAnswerQuestionA.setText("A、" + options.get(0).optionsEn);
                                mAnswerQuestionB.setText("B、" + options.get(1).optionsEn);
                                mAnswerQuestionC.setText("C、" + options.get(2).optionsEn);
                            } else {
                                mAnswerQuestionA.setText("A、" + options.get(0).options);
                                mAnswerQuestionB.setText("B、" + options.get(1).options);
                                mAnswerQuestionC.setText("C、" + options.get(2).options);
                            }
                            // A stored answer is redisplayed from slots 2n and 2n+1. showTv also
                            // sets canAnswer and noCanAnswer, so the pair can be submitted again
                            // without tapping.
                            if (isAnswer[currentQuestionSerialNumber1]) {
                                int first = currentQuestionSerialNumber1 * 2;
                                int second = currentQuestionSerialNumber1 * 2 + 1;
                                showTv(answer1[first], answer1[second]);
                            }
                        }
                        break;
                    }
                }
            } else {//非两题一组
                for (int i = 0; i < questionnaireBean.question.size(); i++) {
                    if (questionnaireBean.question.get(i).id == mutextId) {
                        questionBean = questionnaireBean.question.get(i);//该题目（如果不是两题一组就只有一题）
                        String questionType = questionBean.questionType;//题型
                        if (isShowEn) {
                            questionTitle = questionBean.questionTitleEn;
                        } else {
                            questionTitle = questionBean.questionTitle;
                        }
                        options = questionBean.options;//题目选项
                        // A new entity is created each time the item is displayed, so returning to
                        // a question starts with no option until packageOptionsToAnswerEntity
                        // fills it.
                        answerEntity = new AnswerEntity();
                        optionsBean = new AnswerEntity.OptionsBean();
                        answerEntity.assessmentId = assessmentBean.assessmentId;//测评编号
                        answerEntity.countRules = String.valueOf(assessmentBean.Questionnaire.get(0).countRules);
                        answerEntity.questionnaireId = String.valueOf(assessmentBean.questionnaireId);
                        answerEntity.dimensionId = questionBean.dimensionId;//出题维度
                        optionsBean.questionId = questionBean.id;//题目编号
                        optionsBean.statisticalWeight = Double.parseDouble(questionBean.statisticalWeight);
                        // Type "13" shows the mSubjectTypeTwo layout with two descriptive lines.
                        // questionPro "0" puts questionName above and questionNamer below, and any
                        // other value swaps them. The same questionPro value decides in
                        // packageOptionsToAnswerEntity whether score or score_1 is used.
                        if ("13".equals(questionType)) {
                            mAnswerSubjectTypeThree.setVisibility(View.GONE);
                            mSubjectTypeTwo.setVisibility(View.VISIBLE);
                            if (currentQuestionSerialNumber1 == assessmentBean.Questionnaire.get(0).question.size() - 1) {
                                mAnswerQuestionOne.setText("" + assessmentBean.Questionnaire.get(0).question.size() + "、" + questionTitle);
                                mAnswerProgress.setText("" + assessmentBean.Questionnaire.get(0).question.size() + "/" + assessmentBean.Questionnaire.get(0).question.size());
                                if (isShowEn) {
                                    mAnswerNextQuestion.setText("THE SUBMIT");
                                } else {
                                    mAnswerNextQuestion.setText("提交");
                                }
                            } else {
                                mAnswerQuestionOne.setText((nextQuestionSerialNumber1) + "、" + questionTitle);
                                mAnswerProgress.setText("" + (nextQuestionSerialNumber1) + "/" + assessmentBean.Questionnaire.get(0).question.size());
                            }
                            if (isShowEn) {
                                tvShow.setText("=====>"+questionBean.questionPro);
                                if (questionBean.questionPro.equals("0")){
                                    mAnswerUpDesc.setText("The upper：" + questionBean.questionNameEn);
                                    mAnswerDownDesc.setText("The down：" + questionBean.questionNamerEn);
                                }else{
                                    mAnswerUpDesc.setText("The upper：" + questionBean.questionNamerEn);
                                    mAnswerDownDesc.setText("The down：" + questionBean.questionNameEn);
                                }
                            } else {
                                tvShow.setText("=====>"+questionBean.questionPro);
                                if (questionBean.questionPro.equals("0")){
                                    mAnswerUpDesc.setText("上端：" + questionBean.questionName);
                                    mAnswerDownDesc.setText("下端：" + questionBean.questionNamer);
                                }else{
                                    mAnswerUpDesc.setText("上端：" + questionBean.questionNamer);
                                    mAnswerDownDesc.setText("下端：" + questionBean.questionName);
                                }
                            }
                        } else {
                            // Every other type uses the five-button layout, so the question needs
                            // at least five options. Each button is labelled with its option's
                            // optionsType.
                            mSubjectTypeTwo.setVisibility(View.GONE);
                            mAnswerSubjectTypeThree.setVisibility(View.VISIBLE);
                            if (currentQuestionSerialNumber1 == assessmentBean.Questionnaire.get(0).question.size() - 1) {
                                mAnswerQuestionTwo.setText("" + assessmentBean.Questionnaire.get(0).question.size() + "、" + questionTitle);
                                mAnswerProgress.setText("" + assessmentBean.Questionnaire.get(0).question.size() + "/" + assessmentBean.Questionnaire.get(0).question.size());
                            } else {
                                mAnswerQuestionTwo.setText((nextQuestionSerialNumber1) + "、" + questionTitle);
                                mAnswerProgress.setText("" + (nextQuestionSerialNumber1) + "/" + assessmentBean.Questionnaire.get(0).question.size());
                            }
                            if (isShowEn) {
                                iconA.setText(questionBean.options.get(0).optionsType + "、" + questionBean.options.get(0).optionsEn);
                                iconB.setText(questionBean.options.get(1).optionsType + "、" + questionBean.options.get(1).optionsEn);
                                iconC.setText(questionBean.options.get(2).optionsType + "、" + questionBean.options.get(2).optionsEn);
                                iconD.setText(questionBean.options.get(3).optionsType + "、" + questionBean.options.get(3).optionsEn);
                                iconE.setText(questionBean.options.get(4).optionsType + "、" + questionBean.options.get(4).optionsEn);
                            } else {
                                iconA.setText(questionBean.options.get(0).optionsType + "、" + questionBean.options.get(0).options);
                                iconB.setText(questionBean.options.get(1).optionsType + "、" + questionBean.options.get(1).options);
                                iconC.setText(questionBean.options.get(2).optionsType + "、" + questionBean.options.get(2).options);
                                iconD.setText(questionBean.options.get(3).optionsType + "、" + questionBean.options.get(3).options);
                                iconE.setText(questionBean.options.get(4).optionsType + "、" + questionBean.options.get(4).options);
                            }
                        }
                        // A true isAnswer flag means answer1 holds a letter for this slot, because
                        // nextQuestionClick sets both together; showTv switches on that string.
                        if (isAnswer[currentQuestionSerialNumber1]) {
                            showTv(questionBean, answer1[currentQuestionSerialNumber1]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the display order once: ids (only the first of each pair for type "8"), shuffled,
     * serialized with FilesUtils and stored under userId + "MutextIdsString" + (assessmentId - 1),
     * where initSwitch finds it on later runs. It is skipped when initSwitch already restored a
     * list, so the order stays fixed for the assessment.
     */
    private void initGroup(AllEntity.AssessmentBean assessmentBean) {
        if (mutexIdsList == null || mutexIdsList.size() == 0) {
            mutexIdsList = new ArrayList<>();
            if ("8".equals(assessmentBean.Questionnaire.get(0).question.get(0).questionType)) {
                for (int i = 0; i < assessmentBean.Questionnaire.get(0).question.size(); i = i + 2) {
                    mutexIdsList.add(assessmentBean.Questionnaire.get(0).question.get(i).id);
                }
            } else {
                for (int i = 0; i < assessmentBean.Questionnaire.get(0).question.size(); i++) {
                    mutexIdsList.add(assessmentBean.Questionnaire.get(0).question.get(i).id);
                }
            }
            Collections.shuffle(mutexIdsList);
            String string = null;
            try {
                string = FilesUtils.list2String(mutexIdsList);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // commit writes synchronously, so the order is stored before the method returns.
            edit = sp.edit();
            edit.putString(userId + "MutextIdsString" + ((assessmentBean.assessmentId) - 1), string);
            edit.commit();
        }
    }

    /**
     * Chooses where to resume. From the enterprise entry it uses the per-user position saved by
     * the back handlers. After a forward move it uses the keys nextQuestionClick wrote. Otherwise
     * it uses the position lastQuestionClick wrote, which is current - 1. When isHasAnswer is
     * true, initData makes the chosen value the new current.
     */
    private void initIntentAndSP() {
        isFromNextAnswerActivity = sp.getBoolean("isFromNextAnswerActivity" + ((assessmentBean.assessmentId) - 1), false);
        if (isFromEnterpriseHappiness) {
            nextQuestionSerialNumber1 = sp.getInt(userId + "currentQuestionSerialNumber" + ((assessmentBean.assessmentId) - 1), 0);
        } else if (isFromNextAnswerActivity) {
            nextQuestionSerialNumber1 = sp.getInt("nextQuestionSerialNumber1", 0);
            lastQuestionSerialNumber1 = sp.getInt("lastQuestionSerialNumber1", 0);
            // These branches reload isFromEnterpriseHappiness from preferences, defaulting to
            // false. initSwitch then checks it to decide whether to start the timer.
            isFromEnterpriseHappiness = sp.getBoolean("isFromEnterpriseHappiness", false);
        } else {
            nextQuestionSerialNumber1 = sp.getInt("currentQuestionSerialNumber1", 0);
            isFromEnterpriseHappiness = sp.getBoolean("isFromEnterpriseHappiness", false);
        }
    }

    private void initSwitch(AllEntity.AssessmentBean assessmentBean) {
        // time is reloaded here on every initData call. That is why both navigation methods store
        // the running time before calling initData. enterTime marks when this item appeared.
        time = sp.getLong(userId + "time" + ((assessmentBean.assessmentId) - 1), 0);//获取已用的做题时间
        enterTime = time;
        // Each post starts another self-repeating chain, so navigation clears the field before
        // calling initData.
        if (isFromEnterpriseHappiness) {
            handler.postDelayed(runnable, 0);//开始做题计时
        }
        // One answered flag per item, which for pairs is half the question count.
        if ("8".equals(assessmentBean.Questionnaire.get(0).question.get(0).questionType)) {
            isAnswer = new boolean[assessmentBean.Questionnaire.get(0).question.size() / 2];
        } else {
            isAnswer = new boolean[assessmentBean.Questionnaire.get(0).question.size()];
        }
        isHasAnswer = sp.getBoolean(userId + "isHasAnswer" + ((assessmentBean.assessmentId) - 1), false);
        try {
            // The default "[]" leaves every flag false. An unreadable value is logged and the
            // flags keep their defaults.
            JSONArray jsonArray = new JSONArray(sp.getString(userId + "isAnswer" + ((assessmentBean.assessmentId) - 1), "[]"));
            for (int i = 0; i < jsonArray.length(); i++) {
                isAnswer[i] = jsonArray.getBoolean(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Restores the shuffled order if one was saved; otherwise initGroup creates it.
        String answerStr = sp.getString(userId + "MutextIdsString" + ((assessmentBean.assessmentId) - 1), null);
        if (answerStr != null) {
            try {
                mutexIdsList = (ArrayList<Integer>) FilesUtils.string2List(answerStr);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Answers saved earlier are used when present. A missing or empty file gives a fresh array
        // of nulls, one per question.
        String[] answer1FromFilesDir = FilesUtils.getAnswer1FromFilesDir(this, assessmentBean, userId);//获取答案文件并解析string
        if (answer1FromFilesDir != null && answer1FromFilesDir.length > 0){
            answer1 = answer1FromFilesDir;
        }
        else{
            answer1 = new String[assessmentBean.Questionnaire.get(0).question.size()];
        }
        // The entities follow the same rule. A fresh list holds one null per question, so
        // set(index) in the click handlers never has to grow it.
        List<AnswerEntity> answerEntityList = FilesUtils.readAnswer1EntityListFromFilesDir(this, assessmentBean, userId);
        if (answerEntityList != null && answerEntityList.size() > 0){
            answerEntities = answerEntityList;
        }
        else{
            answerEntities = new ArrayList<>();
            for (int i = 0; i < assessmentBean.Questionnaire.get(0).question.size(); i++) {
                answerEntities.add(null);
            }
        }
    }

    /**
     * 上一题
     *
     * @param questionBean 画面题目
     */
    private void lastQuestionClick(AllEntity.AssessmentBean.QuestionBean questionBean) {
        // Going back saves whatever is selected and then reloads the previous item. The next
        // button label is reset first because the last item may have relabelled it as submit. The
        // stored current - 1 becomes the new current through initIntentAndSP's final branch; for
        // example, position 3 moves to 2.
        mAnswerNextQuestion.setText(getResources().getString(R.string.agree_answer_next_question));
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("isFromNextAnswerActivity" + ((assessmentBean.assessmentId) - 1), false);
        edit.putInt("currentQuestionSerialNumber1", currentQuestionSerialNumber1 - 1);
        edit.putInt("lastQuestionSerialNumber1", lastQuestionSerialNumber1 - 1);
        edit.putLong(userId + "time" + ((assessmentBean.assessmentId) - 1), time);
        edit.commit();
        if ("8".equals(questionBean.questionType)) {
            int index = currentQuestionSerialNumber1 * 2;//第一层：由于两题一组，两倍的第一层索引作为答案数组的下标
            // A pair's letters are stored only when both halves are chosen; otherwise the saved
            // letters stay as they were.
            if (!TextUtils.isEmpty(canAnswer) && !TextUtils.isEmpty(noCanAnswer)) {
                answer1[index] = canAnswer;
                answer1[index + 1] = noCanAnswer;
                packageOptionsToAnswerEntity(questionBean);
            }
            // The slots receive the current entities in either case. Without a packaged choice,
            // they carry only the ids set in initData.
            answerEntities.set(index, answerEntity);
            answerEntities.set(index + 1, answerEntity1);
        } else {
            int index = currentQuestionSerialNumber1;
            if (!TextUtils.isEmpty(canAnswer)) {
                answer1[index] = canAnswer;
                packageOptionsToAnswerEntity(questionBean);
            }
            answerEntities.set(index, answerEntity);
        }
        // Both files are rewritten on every move, so leaving at any point keeps the latest
        // answers.
        FilesUtils.writeAnswer1ToFilesDir(this, answer1, assessmentBean, userId);
        //向文件中写入答题结果answerEntity
        FilesUtils.writeAnswer1EntityListToFilesDir(this, answerEntities, assessmentBean, userId);
        // At the first position the answers are saved but the screen stays put. resetAnswerView
        // must clear the old selection before initData redraws.
        if (currentQuestionSerialNumber1 >= 1) {
            resetAnswerView(questionBean);
            isFromEnterpriseHappiness = false;
            initData(assessmentBean);
        }
    }

    /**
     * 下一题
     *
     * @param questionBean 当前题目
     */
    private void nextQuestionClick(AllEntity.AssessmentBean.QuestionBean questionBean) {
        // Validation comes before anything is saved. Pairs need two different letters, and types
        // "13" and "14" need one; other types pass without a check.
        if ("8".equals(questionBean.questionType)) {
            if (TextUtils.isEmpty(canAnswer) || TextUtils.isEmpty(noCanAnswer)) {
                Toast.makeText(this, getResources().getString(R.string.agree_answer_question_choose_answer), Toast.LENGTH_SHORT).show();
                return;
            } else {
                if (canAnswer.equals(noCanAnswer)) {
                    Toast.makeText(this, getResources().getString(R.string.agree_answer_question_can_no_can), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } else if ("13".equals(questionBean.questionType) || "14".equals(questionBean.questionType)) {
            if (TextUtils.isEmpty(canAnswer)) {
                Toast.makeText(this, getResources().getString(R.string.agree_answer_question_choose_answer), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // An item answered before can be resubmitted at once, but a new one needs at least three
        // seconds since it appeared. For example, enterTime 40 and time 42 show the too-fast
        // message. time grows only while runnable is running.
        if (isAnswer[currentQuestionSerialNumber1] || time - enterTime >= 3) {
            isAnswer[currentQuestionSerialNumber1] = true;
            packageOptionsToAnswerEntity(questionBean);
            if ("8".equals(questionBean.questionType)) {
                // The position-0 branches write to the same slots the general branches would.
                if (currentQuestionSerialNumber1 == 0) {
                    answer1[0] = canAnswer;
                    answer1[1] = noCanAnswer;
                    answerEntities.set(0, answerEntity);
                    answerEntities.set(1, answerEntity1);
                } else {
                    int index = currentQuestionSerialNumber1 * 2;
                    answer1[index] = canAnswer;
                    answerEntities.set(index, answerEntity);
                    answer1[index + 1] = noCanAnswer;
                    answerEntities.set(index + 1, answerEntity1);
                }
            } else {
                if (currentQuestionSerialNumber1 == 0) {
                    answer1[0] = canAnswer;
                    answerEntities.set(0, answerEntity);
                } else {
                    int index = currentQuestionSerialNumber1;
                    answer1[index] = canAnswer;
                    answerEntities.set(index, answerEntity);
                }
            }
            FilesUtils.writeAnswer1ToFilesDir(this, answer1, assessmentBean, userId);
            FilesUtils.writeAnswer1EntityListToFilesDir(this, answerEntities, assessmentBean, userId);
            // On the last item both buttons are disabled and the answers are submitted;
            // httpPostDate re-enables them if the request fails. The method returns here, so the
            // navigation keys are not written.
            if ("8".equals(questionBean.questionType)) {//两题一组
                if (currentQuestionSerialNumber1 == assessmentBean.Questionnaire.get(0).question.size() / 2 - 1) {
                    mAnswerLastQuestion.setClickable(false);
                    mAnswerLastQuestion.setSelected(false);
                    mAnswerNextQuestion.setClickable(false);
                    mAnswerNextQuestion.setSelected(false);
                    httpPostDate();//提交到Server
                    return;
                }
            } else {//非两题一组
                if (currentQuestionSerialNumber1 == assessmentBean.Questionnaire.get(0).question.size() - 1) {
                    mAnswerLastQuestion.setClickable(false);
                    mAnswerLastQuestion.setSelected(false);
                    mAnswerNextQuestion.setClickable(false);
                    mAnswerNextQuestion.setSelected(false);
                    httpPostDate();
                    return;
                }
            }
            // Saves the resume point and marks a forward move, so initIntentAndSP's second branch
            // makes the saved next position the new current. commit must finish before initData
            // reads these keys back.
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("isFromNextAnswerActivity" + ((assessmentBean.assessmentId) - 1), true);
            edit.putInt("nextQuestionSerialNumber1", nextQuestionSerialNumber1);
            edit.putInt("lastQuestionSerialNumber1", lastQuestionSerialNumber1);
            edit.putLong(userId + "time" + ((assessmentBean.assessmentId) - 1), time);
            edit.putBoolean(userId + "isHasAnswer" + ((assessmentBean.assessmentId) - 1), true);
            // isAnswer is saved as a JSON array of booleans, the form initSwitch parses.
            JSONArray jsonArray = new JSONArray();
            for (boolean anIsAnswer : isAnswer) {
                jsonArray.put(anIsAnswer);
            }
            edit.putString(userId + "isAnswer" + ((assessmentBean.assessmentId) - 1), jsonArray.toString());
            edit.commit();
            // The old selection must be cleared before initData redraws, because showTv only
            // highlights and never unhighlights.
            resetAnswerView(questionBean);
            isFromEnterpriseHappiness = false;
            initData(assessmentBean);//加载UI
        } else {
            Toast.makeText(this, getResources().getString(R.string.agree_grow_up_happy_time_below_three_second), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the selected letters into an option id, letter and score on the current entities, with
     * A to E mapping to option indices 0 to 4. questionPro "0" picks the option's score, and any
     * other value picks score_1. An empty letter matches no case and leaves the entity without
     * options.
     */
    private void packageOptionsToAnswerEntity(AllEntity.AssessmentBean.QuestionBean questionBean) {
        if ("8".equals(questionBean.questionType)) {//两题一组题
            switch (canAnswer) {
                case "A":
                    optionsBean.optionsId = options.get(0).id;//选项编号
                    optionsBean.optionsType = "A";
                    if ("0".equals(questionBean.questionPro)) {
                        optionsBean.score = options.get(0).score;
                    }else{
                        optionsBean.score = options.get(0).score_1;
                    }
                    answerEntity.options = optionsBean;
                    break;
                case "B":
                    optionsBean.optionsId = options.get(1).id;
                    optionsBean.optionsType = "B";
                    if ("0".equals(questionBean.questionPro)) {
                        optionsBean.score = options.get(1).score;
                    }else{
                        optionsBean.score = options.get(1).score_1;
                    }
                    answerEntity.options = optionsBean;
                    break;
                case "C":
                    optionsBean.optionsId = options.get(2).id;
                    optionsBean.optionsType = "C";
                    if ("0".equals(questionBean.questionPro)) {
                        optionsBean.score = options.get(2).score;
                    }else{
                        optionsBean.score = options.get(2).score_1;
                    }
                    answerEntity.options = optionsBean;
                    answerClick(canAnswerTv, mAnswerCanC, "C");
                    break;
            }
            // The 'no can' letter scores the pair's second question from options1, using
            // questionBean1's own questionPro.
            switch (noCanAnswer) {
                case "A":
                    optionsBean1.optionsId = options1.get(0).id;
                    optionsBean1.optionsType = "A";
                    if ("0".equals(questionBean1.questionPro)) {
                        optionsBean1.score = options1.get(0).score;
                    }else{
                        optionsBean1.score = options1.get(0).score_1;
                    }
                    answerEntity1.options = optionsBean1;
                    break;
                case "B":
                    optionsBean1.optionsId = options1.get(1).id;
                    optionsBean1.optionsType = "B";
                    if ("0".equals(questionBean1.questionPro)) {
                        optionsBean1.score = options1.get(1).score;
                    }else{
                        optionsBean1.score = options1.get(1).score_1;
                    }
                    answerEntity1.options = optionsBean1;
                    break;
                case "C":
                    optionsBean1.optionsId = options1.get(2).id;
                    optionsBean1.optionsType = "C";
                    if ("0".equals(questionBean1.questionPro)) {
                        optionsBean1.score = options1.get(2).score;
                    }else{
                        optionsBean1.score = options1.get(2).score_1;
                    }
                    answerEntity1.options = optionsBean1;
                    break;
            }
        } else if ("13".equals(questionBean.questionType)) {
            switch (canAnswer) {
                case "A":
                    optionsBean.optionsId = options.get(0).id;//选项编号
                    optionsBean.optionsType = "A";
                    if ("0".equals(questionBean.questionPro)) {
                        optionsBean.score = options.get(0).score;
                    }else{
                        optionsBean.score = options.get(0).score_1;
                    }
                    answerEntity.options = optionsBean;
                    break;
                case "B":
                    optionsBean.optionsId = options.get(1).id;
                    optionsBean.optionsType = "B";
                    if ("0".equals(questionBean.questionPro)) {
                        optionsBean.score = options.get(1).score;
                    }else{
                        optionsBean.score = options.get(1).score_1;
                    }
                    answerEntity.options = optionsBean;
                    break;
                case "C":
                    optionsBean.optionsId = options.get(2).id;
                    optionsBean.optionsType = "C";
                    if ("0".equals(questionBean.questionPro)) {
                        optionsBean.score = options.get(2).score;
                    }else{
                        optionsBean.score = options.get(2).score_1;
                    }
                    answerEntity.options = optionsBean;
                    break;
                case "D":
                    optionsBean.optionsId = options.get(3).id;
                    optionsBean.optionsType = "D";
                    if ("0".equals(questionBean.questionPro)) {
                        optionsBean.score = options.get(3).score;
                    }else{
                        optionsBean.score = options.get(3).score_1;
                    }
                    answerEntity.options = optionsBean;
                    break;
                case "E":
                    optionsBean.optionsId = options.get(4).id;
                    optionsBean.optionsType = "E";
                    if ("0".equals(questionBean.questionPro)) {
                        optionsBean.score = options.get(4).score;
                    }else{
                        optionsBean.score = options.get(4).score_1;
                    }
                    answerEntity.options = optionsBean;
                    break;
            }
        } else if ("14".equals(questionBean.questionType)) {
            switch (canAnswer) {
                case "A":
                    optionsBean.optionsId = options.get(0).id;//选项编号
                    optionsBean.optionsType = "A";
                    if ("0".equals(questionBean.questionPro)) {
                        optionsBean.score = options.get(0).score;
                    }else{
                        optionsBean.score = options.get(0).score_1;
                    }
                    answerEntity.options = optionsBean;
                    break;
                case "B":
                    optionsBean.optionsId = options.get(1).id;
                    optionsBean.optionsType = "B";
                    if ("0".equals(questionBean.questionPro)) {
                        optionsBean.score = options.get(1).score;
                    }else{
                        optionsBean.score = options.get(1).score_1;
                    }
                    answerEntity.options = optionsBean;
                    break;
                case "C":
                    optionsBean.optionsId = options.get(2).id;
                    optionsBean.optionsType = "C";
                    if ("0".equals(questionBean.questionPro)) {
                        optionsBean.score = options.get(2).score;
                    }else{
                        optionsBean.score = options.get(2).score_1;
                    }
                    answerEntity.options = optionsBean;
                    break;
                case "D":
                    optionsBean.optionsId = options.get(3).id;
                    optionsBean.optionsType = "D";
                    if ("0".equals(questionBean.questionPro)) {
                        optionsBean.score = options.get(3).score;
                    }else{
                        optionsBean.score = options.get(3).score_1;
                    }
                    answerEntity.options = optionsBean;
                    break;
                case "E":
                    optionsBean.optionsId = options.get(4).id;
                    optionsBean.optionsType = "E";
                    if ("0".equals(questionBean.questionPro)) {
                        optionsBean.score = options.get(4).score;
                    }else{
                        optionsBean.score = options.get(4).score_1;
                    }
                    answerEntity.options = optionsBean;
                    break;
            }
        }
    }

    /**
     * Clears the outgoing item's selection so the next item starts empty. The checked radio button
     * is recoloured grey before clearCheck.
     */
    private void resetAnswerView(AllEntity.AssessmentBean.QuestionBean questionBean) {
        if ("8".equals(questionBean.questionType)) {
            resetTv(); //清空所有按钮选项
        } else if ("13".equals(questionBean.questionType)) {
            int checkedRadioButtonId = mRadioGroupTypeOne.getCheckedRadioButtonId();
            if (checkedRadioButtonId != -1) {
                RadioButton radioButton = (RadioButton) findViewById(checkedRadioButtonId);
                radioButton.setTextColor(getResources().getColor(R.color.agree_gray_85));
                radioButton.clearFocus();
                mRadioGroupTypeOne.clearCheck();
            }
            // canAnswer is cleared even when nothing was checked.
            canAnswer = "";
        } else if ("14".equals(questionBean.questionType)) {
            int checkedRadioButtonId1 = mRadioGroupTypeTwo.getCheckedRadioButtonId();
            if (checkedRadioButtonId1 != -1) {
                RadioButton radioButton = (RadioButton) findViewById(checkedRadioButtonId1);
                radioButton.setTextColor(getResources().getColor(R.color.agree_gray_85));
                radioButton.clearFocus();
                mRadioGroupTypeTwo.clearCheck();
            }
            canAnswer = "";
        }
    }

    /**
     * Passing mCountDown, which is in neither row, makes tvMatching paint all six cells as
     * unselected.
     */
    private void resetTv() {
        for (TextView canAnswerTv1 : canAnswerTv) {
            tvMatching(canAnswerTv1, mCountDown);
        }
        for (TextView noCanAnswerTv1 : noCanAnswerTv) {
            tvMatching(noCanAnswerTv1, mCountDown);
        }
        canAnswer = "";
        noCanAnswer = "";
    }

    /**
     * Restores one stored letter for a single-question item: type "13" checks a singleSelection
     * button and any other type an icon button. canAnswer is set directly because during the first
     * initData from onCreate the radio listeners are not attached yet.
     */
    private void showTv(AllEntity.AssessmentBean.QuestionBean questionBean, String option) {
        // option must not be null; a letter outside A to E changes nothing.
        switch (option) {
            case "A":
                canAnswer = "A";
                if ("13".equals(questionBean.questionType)) {
                    singleSelectionA.setChecked(true);
                    singleSelectionA.setSelected(true);
                    singleSelectionA.setTextColor(getResources().getColor(R.color.agree_black));
                } else {
                    iconA.setChecked(true);
                    iconA.setSelected(true);
                    iconA.setTextColor(getResources().getColor(R.color.agree_black));
                }
                break;
            case "B":
                canAnswer = "B";
                if ("13".equals(questionBean.questionType)) {
                    singleSelectionB.setChecked(true);
                    singleSelectionB.setSelected(true);
                    singleSelectionB.setTextColor(getResources().getColor(R.color.agree_black));
                } else {
                    iconB.setChecked(true);
                    iconB.setSelected(true);
                    iconB.setTextColor(getResources().getColor(R.color.agree_black));
                }
                break;
            case "C":
                canAnswer = "C";
                if ("13".equals(questionBean.questionType)) {
                    singleSelectionC.setChecked(true);
                    singleSelectionC.setSelected(true);
                    singleSelectionC.setTextColor(getResources().getColor(R.color.agree_black));
                } else {
                    iconC.setChecked(true);
                    iconC.setSelected(true);
                    iconC.setTextColor(getResources().getColor(R.color.agree_black));
                }
                break;
            case "D":
                canAnswer = "D";
                if ("13".equals(questionBean.questionType)) {
                    singleSelectionD.setChecked(true);
                    singleSelectionD.setSelected(true);
                    singleSelectionD.setTextColor(getResources().getColor(R.color.agree_black));
                } else {
                    iconD.setChecked(true);
                    iconD.setSelected(true);
                    iconD.setTextColor(getResources().getColor(R.color.agree_black));
                }
                break;
            case "E":
                canAnswer = "E";
                if ("13".equals(questionBean.questionType)) {
                    singleSelectionE.setChecked(true);
                    singleSelectionE.setSelected(true);
                    singleSelectionE.setTextColor(getResources().getColor(R.color.agree_black));
                } else {
                    iconE.setChecked(true);
                    iconE.setSelected(true);
                    iconE.setTextColor(getResources().getColor(R.color.agree_black));
                }
                break;
        }
    }

    /**
     * 展示答案
     *
     * @param canAnswerOption   可以做
     * @param noCanAnswerOption 不可以做
     */
    private void showTv(String canAnswerOption, String noCanAnswerOption) {
        // Highlights a stored pair answer and sets both letters. Only six combinations are
        // handled, since nextQuestionClick rejects equal letters. Any 'can' other than A or B is
        // treated as C, and the inner else takes the remaining letter; for example, can "A" with
        // anything but "B" shows no-can C. Other cells are not reset here, so callers rely on
        // resetTv having run.
        if ("A".equals(canAnswerOption)) {
            if ("B".equals(noCanAnswerOption)) {
                canAnswer = "A";
                noCanAnswer = "B";
                mAnswerCanA.setTextColor(getResources().getColor(R.color.agree_white));
                mAnswerCanA.setBackgroundDrawable(getResources().getDrawable(R.drawable.agree_test_home_btn_bg));
                mAnswerNoCanB.setTextColor(getResources().getColor(R.color.agree_white));
                mAnswerNoCanB.setBackgroundDrawable(getResources().getDrawable(R.drawable.agree_test_home_btn_bg));
            } else {
                canAnswer = "A";
                noCanAnswer = "C";
                mAnswerCanA.setTextColor(getResources().getColor(R.color.agree_white));
                mAnswerCanA.setBackgroundDrawable(getResources().getDrawable(R.drawable.agree_test_home_btn_bg));
                mAnswerNoCanC.setTextColor(getResources().getColor(R.color.agree_white));
                mAnswerNoCanC.setBackgroundDrawable(getResources().getDrawable(R.drawable.agree_test_home_btn_bg));
            }
        } else if ("B".equals(canAnswerOption)) {
            if ("A".equals(noCanAnswerOption)) {
                canAnswer = "B";
                noCanAnswer = "A";
                mAnswerCanB.setTextColor(getResources().getColor(R.color.agree_white));
                mAnswerCanB.setBackgroundDrawable(getResources().getDrawable(R.drawable.agree_test_home_btn_bg));
                mAnswerNoCanA.setTextColor(getResources().getColor(R.color.agree_white));
                mAnswerNoCanA.setBackgroundDrawable(getResources().getDrawable(R.drawable.agree_test_home_btn_bg));
            } else {
                canAnswer = "B";
                noCanAnswer = "C";
                mAnswerCanB.setTextColor(getResources().getColor(R.color.agree_white));
                mAnswerCanB.setBackgroundDrawable(getResources().getDrawable(R.drawable.agree_test_home_btn_bg));
                mAnswerNoCanC.setTextColor(getResources().getColor(R.color.agree_white));
                mAnswerNoCanC.setBackgroundDrawable(getResources().getDrawable(R.drawable.agree_test_home_btn_bg));
            }
        } else {
            if ("A".equals(noCanAnswerOption)) {
                canAnswer = "C";
                noCanAnswer = "A";
                mAnswerCanC.setTextColor(getResources().getColor(R.color.agree_white));
                mAnswerCanC.setBackgroundDrawable(getResources().getDrawable(R.drawable.agree_test_home_btn_bg));
                mAnswerNoCanA.setTextColor(getResources().getColor(R.color.agree_white));
                mAnswerNoCanA.setBackgroundDrawable(getResources().getDrawable(R.drawable.agree_test_home_btn_bg));
            } else {
                canAnswer = "C";
                noCanAnswer = "B";
                mAnswerCanC.setTextColor(getResources().getColor(R.color.agree_white));
                mAnswerCanC.setBackgroundDrawable(getResources().getDrawable(R.drawable.agree_test_home_btn_bg));
                mAnswerNoCanB.setTextColor(getResources().getColor(R.color.agree_white));
                mAnswerNoCanB.setBackgroundDrawable(getResources().getDrawable(R.drawable.agree_test_home_btn_bg));
            }
        }
    }


    /**
     * Compares by reference. The matching view is drawn as selected (white text on the button
     * background), and every other view as unselected (grey on white).
     */
    private void tvMatching(TextView canAndNotCanAnswerTv, TextView clickTextView) {
        if (canAndNotCanAnswerTv == clickTextView) {
            canAndNotCanAnswerTv.setTextColor(getResources().getColor(R.color.agree_white));
            canAndNotCanAnswerTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.agree_test_home_btn_bg));
        } else {
            canAndNotCanAnswerTv.setTextColor(getResources().getColor(R.color.agree_gray_85));
            canAndNotCanAnswerTv.setBackgroundColor(getResources().getColor(R.color.agree_white));
        }
    }

    /**
     * Recolours the group on every change and reports the checked position to chooseAnswer.
     * findViewById uses the five-entry id array, so the group may hold at most five children. A
     * checkedId of -1 matches no entry, so all buttons turn grey and canAnswer is left alone.
     */
    private void typeOneRadioGroup() {
        mRadioGroupTypeOne.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton radioButton = (RadioButton) findViewById(radioGroupTypeOne[i]);
                    if (checkedId == radioGroupTypeOne[i]) {
                        chooseAnswer(i);
                        radioButton.setTextColor(getResources().getColor(R.color.agree_black));
                    } else {
                        radioButton.setTextColor(getResources().getColor(R.color.agree_gray_85));
                    }
                }
            }
        });
    }

    /**
     * Works like typeOneRadioGroup, but for the second group and its id array.
     */
    private void typeTwoRadioGroup() {
        mRadioGroupTypeTwo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton radioButton = (RadioButton) findViewById(radioGroupTypeTwo[i]);
                    if (checkedId == radioGroupTypeTwo[i]) {
                        chooseAnswer(i);
                        radioButton.setTextColor(getResources().getColor(R.color.agree_black));
                    } else {
                        radioButton.setTextColor(getResources().getColor(R.color.agree_gray_85));
                    }
                }
            }
        });
    }

    /**
     * Long转String
     *
     * @param ss 秒数
     * @return 时:分:秒
     */
    public String formatLongToTimeStr(Long ss) {
        int hour = 0;
        int minute = 0;
        int second = ss.intValue();
        // Under 60 seconds the minutes stay 0. The hour split works on minutes the same way.
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        String stringSecond = second >= 10 ? "" + second : "0" + second;
        String stringHour;
        if (hour >= 10) {
            stringHour = "" + hour;
        } else {
            if (hour == 0) {
                stringHour = "00";
            } else {
                stringHour = "0" + hour;
            }
        }

        String stringMinute = minute >= 10 ? "" + minute : "0" + minute;
        String strObj = stringHour + ":" + stringMinute + ":" + stringSecond;
        return strObj;
    }

    /**
     * @return 本地文件中第一道未作答题目的下标
     */
    public int getHaveCount() {
        List<AnswerEntity> readAnswerEntityListFromFilesDir = FilesUtils.readAnswer1EntityListFromFilesDir(this, assessmentBean, userId);
        if (readAnswerEntityListFromFilesDir != null && readAnswerEntityListFromFilesDir.size() > 0) {
            for (int i = 0; i < readAnswerEntityListFromFilesDir.size(); i++) {
                if (readAnswerEntityListFromFilesDir.get(i) == null) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public void onBackPressed() {
        handler.removeCallbacks(runnable);
        finish();
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(userId + "currentQuestionSerialNumber" + ((assessmentBean.assessmentId) - 1), currentQuestionSerialNumber1);
        PreferenceUtils.putInt(this, userId + "currentQuestionSerialNumber" + assessmentBean.assessmentId, getHaveCount());
        EventBus.getDefault().post(new DialogEvenBusBean());
        // time is added to the same edit, so one commit writes it together with the position.
        edit.putLong(userId + "time" + ((assessmentBean.assessmentId) - 1), time);
        edit.commit();
    }

    /**
     * Click target for the nine views the binder wires. The back button repeats onBackPressed's
     * saving steps. Previous and next receive questionBean, which for pairs is the first question,
     * and use its questionType to choose pair handling.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                handler.removeCallbacks(runnable);
                finish();
                SharedPreferences.Editor edit = sp.edit();
                edit.putInt(userId + "currentQuestionSerialNumber" + ((assessmentBean.assessmentId) - 1), currentQuestionSerialNumber1);
                PreferenceUtils.putInt(this, userId + "currentQuestionSerialNumber" + assessmentBean.assessmentId, getHaveCount());
                EventBus.getDefault().post(new DialogEvenBusBean());
                edit.putLong(userId + "time" + ((assessmentBean.assessmentId) - 1), time);
                edit.commit();
                break;
            // The option cells only record and highlight a letter; nothing is saved until a
            // navigation button is pressed.
            case R.id.answer_can_a:
                answerClick(canAnswerTv, mAnswerCanA, "A");
                break;
            case R.id.answer_can_b:
                answerClick(canAnswerTv, mAnswerCanB, "B");
                break;
            case R.id.answer_can_c:
                answerClick(canAnswerTv, mAnswerCanC, "C");
                break;
            case R.id.answer_no_can_a:
                answerClick(noCanAnswerTv, mAnswerNoCanA, "A");
                break;
            case R.id.answer_no_can_b:
                answerClick(noCanAnswerTv, mAnswerNoCanB, "B");
                break;
            case R.id.answer_no_can_c:
                answerClick(noCanAnswerTv, mAnswerNoCanC, "C");
                break;
            case R.id.answer_last_question:
                lastQuestionClick(questionBean);
                break;
            case R.id.answer_next_question:
                nextQuestionClick(questionBean);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. Views are bound before initData writes to them, and sp is opened
        // before initData reads it. The assessment must arrive in the intent with at least one
        // questionnaire and one question. The option arrays and radio listeners are set up after
        // the first render.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agree_activity_answer);
        ButterKnife.bind(this);
        userId = GetUserId.getUserId(this);
        dialogHome = DialogUtils.showLoading(this);
        sp = getSharedPreferences("Asessment_1", Context.MODE_PRIVATE);
        // isShowEn selects the English strings throughout initData.
        isShowEn = sp.getBoolean("isShowEn", false);
        Intent intent = getIntent();
        questionnaireName = intent.getStringExtra("questionnaireName");//问卷名
        assessmentBean = (AllEntity.AssessmentBean) intent.getSerializableExtra("assessmentBean");
        questionType = assessmentBean.Questionnaire.get(0).question.get(0).questionType;//题型
        isFromEnterpriseHappiness = intent.getBooleanExtra("isFromEnterpriseHappiness", false);
        // The caller's already-answered count and score are read only on this user's first entry.
        // The flag is stored at once, so later visits leave both at 0.
        if (!PreferenceUtils.getBoolean(this, userId + "isGetHasAnswerData", false)) {
            //只在首次进入时读取已答题数据
            PreferenceUtils.putBoolean(this, userId + "isGetHasAnswerData", true);
            getHasAnswerCount = intent.getIntExtra("getHasAnswerCount", 0);
            getHasAnswerScroe = intent.getDoubleExtra("getHasAnswerScroe", 0);
        }
        initData(assessmentBean);
        // Built after initData. The first render's restore path for pairs, showTv(String, String),
        // does not use these arrays.
        canAnswerTv = new TextView[]{
                mAnswerCanA, mAnswerCanB, mAnswerCanC,
        };
        noCanAnswerTv = new TextView[]{
                mAnswerNoCanA, mAnswerNoCanB, mAnswerNoCanC,
        };
        typeOneRadioGroup();
        typeTwoRadioGroup();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog if a request is still in flight when the activity goes
        // away, so its window is not leaked.
        if (dialogHome != null && dialogHome.isShowing()) {
            dialogHome.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Saves the running time whenever the screen leaves the foreground. The timer itself keeps
        // running, since nothing here removes its callbacks.
        super.onPause();
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong(userId + "time" + ((assessmentBean.assessmentId) - 1), time);
        edit.commit();
    }
}
