/*
 * Builds the assessment screens' pop-up dialogs and works out the progress and score strings those
 * dialogs show. Every full-screen helper follows the same steps: inflate a layout, wire a close
 * click and an optional confirm click, call show(), then resize the window to screen width by
 * screen height minus the status bar and install the custom view. A confirm click runs the
 * caller's listener and then dismisses. enterpriseHappiness parses a questionnaire JSON and fills
 * eight sub-assessment tiles by combining setProgress, getScore and setTitleText; each tile can
 * open AnswerActivity. A score comes either from a cached answer string in PreferenceUtils or from
 * the AssennmentScoreInfo list, and getScore records the source in the static hasQuestionCache
 * flag, which is only meaningful right after that call.
 */
package agree.agree.vhs.healthrun.utils;

import agree.agree.vhs.healthrun.activity.AnswerActivity;
import agree.agree.vhs.healthrun.activity.TestHomeActivity;
import agree.agree.vhs.healthrun.bean.AllEntity;
import agree.agree.vhs.healthrun.bean.AssennmentScoreInfo;
import agree.agree.vhs.healthrun.bean.RegisterInfo;
import agree.agree.vhs.healthrun.view.CircleSeekBar;
import agree.agree.vhs.healthrun.view.EnterPriseHappinessView;
import agree.agree.vhs.healthrun.view.HorizontalProgressBarWithNumber;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;

/**
 * Holds only static members. The three static fields are overwritten by calls rather than
 * configured, so a value read from them describes the most recent call only.
 */
public class DialogUtils {




    //评测的加载圈
    public static Dialog showLoading(Context context) {
        // Delegates with a fixed default message, so callers get the same loading text unless they
        // use the two-argument overload.
        return showLoading(context,"加载中...");
    }


    /**
     * Builds the dialog but does not show it. The caller owns the returned Dialog and must call
     * show() and later dismiss() on it.
     */
    public static Dialog showLoading(Context context, String message){
        View view = LayoutInflater.from(context).inflate(R.layout.agree_base_loading, null);
        view.setVisibility(View.VISIBLE);
        // setPadding takes raw pixels, so this is 30 px on each side and not density-independent
        // units.
        view.setPadding(30, 30, 30,30);
        TextView loadingMsgView = (TextView) view
                .findViewById(R.id.base_loading_msg);
        // The message text is forced to white here, whatever colour the layout defines, so it
        // reads against the shaded dialog style.
        loadingMsgView.setTextColor(context.getResources().getColor(R.color.agree_white));
        // A null or empty message keeps whatever text the layout itself defines for
        // base_loading_msg.
        if(!TextUtils.isEmpty(message)){
            loadingMsgView.setText(message);
        }

        // 创建自定义样式dialog
        Dialog loadingDialog = new Dialog(context,
                R.style.agree_CommonLoadingShadeDialog);
        loadingDialog.setContentView(view);

        return loadingDialog;
    }

    /**
     * Shows a full-screen dialog with a CircleSeekBar. On confirm, the chosen value goes to
     * TestHomeActivity when that is the host, and then the caller's listener runs.
     */
    public static void pressureTestDialog(Context context,View.OnClickListener clickListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // The context must be an Activity, or this cast throws ClassCastException. The same
        // precondition holds for every AlertDialog helper in this class.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View view=inflater.inflate(R.layout.agree_dialog_test_pressure,null);
        LinearLayout dialog_close = (LinearLayout) view.findViewById(R.id.dialog_close);
        CircleSeekBar circleSeekBar= (CircleSeekBar) view.findViewById(R.id.circle_seekbar);
        TextView textView= (TextView) view.findViewById(R.id.test_sure);
        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close area only dismisses; the caller's listener is not told.
                dialog.dismiss();
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is pushed first, so clickListener, which runs next, can already read
                // the updated value from the activity. Any other host Activity skips this step and
                // the seek bar value is dropped.
                if(context instanceof TestHomeActivity){
                    ((TestHomeActivity)context).setNum(circleSeekBar.getProgress());
                }
                // clickListener must be non-null. It receives the confirm TextView, and the dialog
                // is dismissed only after it returns.
                clickListener.onClick(view);
                dialog.dismiss();
            }
        });
        // show() must come before the window changes. On first show AlertDialog installs its own
        // layout, so a custom view set earlier would be replaced.
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DensityUtils.getScreenWidth(context);
        // The height leaves room for the status bar. For example, if DensityUtils reports a 1920
        // screen height and a 72 status bar, the window gets 1848.
        lp.height = DensityUtils.getScreenHeight(context) - DensityUtils.getStatusHight(context);
        dialog.getWindow().setAttributes(lp);
        // A transparent background means only the inflated layout's own drawing is visible.
        dialog.getWindow().setBackgroundDrawableResource(R.color.agree_trans);
        dialog.getWindow().setContentView(view);
        // Taps outside do not dismiss the dialog, but the back key still cancels it because the
        // dialog stays cancelable.
        dialog.setCanceledOnTouchOutside(false);
    }


    /**
     * t is a percentage shown both on the progress bar and in the sentence built below. Confirming
     * runs clickListener and then dismisses.
     */
    public static void workPressureDialog(Context context,int t,View.OnClickListener clickListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View view=inflater.inflate(R.layout.agree_dialog_test_work_pressure,null);
        LinearLayout dialog_close = (LinearLayout) view.findViewById(R.id.dialog_close);
        HorizontalProgressBarWithNumber horizontalProgressBarWithNumber= (HorizontalProgressBarWithNumber) view.findViewById(R.id.test_start_peogress);
        // setProgressF receives the same t that appears in the text, so the bar and the sentence
        // always show one value.
        horizontalProgressBarWithNumber.setProgressF(t);
        TextView textView= (TextView) view.findViewById(R.id.test_start_ceping);
        TextView tet2 = (TextView) view.findViewById(R.id.test_work_num);
        // Concatenates two string resources around the number with no spaces added. For example, t
        // = 35 gives the first resource, then "35%", then the second resource.
        tet2.setText(context.getResources().getString(R.string.agree_test_home_more_work)+""+t+"%"+context.getResources().getString(R.string.agree_test_home_more_friend));
        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onClick(view);
                dialog.dismiss();
            }
        });
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DensityUtils.getScreenWidth(context);
        lp.height = DensityUtils.getScreenHeight(context) - DensityUtils.getStatusHight(context);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(R.color.agree_trans);
        dialog.getWindow().setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the evaluation period. Only a close button is wired, so nothing is reported back to
     * the caller.
     */
    public static void evaluationRulesDialog(final Context context,RegisterInfo registerInfo) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View view=inflater.inflate(R.layout.agree_dialog_test_ceping_guize,null);
        LinearLayout dialog_close = (LinearLayout) view.findViewById(R.id.dialog_close);
        TextView textView= (TextView) view.findViewById(R.id.tv_guize_time);
        if(registerInfo!=null){
            // Shows the two dates joined by "--" exactly as the getters return them. A null
            // registerInfo shows the fallback string resource instead.
            textView.setText(registerInfo.getStartDate()+"--"+registerInfo.getEndDate());
        }else{
            textView.setText(context.getResources().getString(R.string.agree_test_data_no));
        }
        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DensityUtils.getScreenWidth(context);
        lp.height = DensityUtils.getScreenHeight(context) - DensityUtils.getStatusHight(context);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(R.color.agree_trans);
        dialog.getWindow().setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Shared by change1Data and changeData. Each call replaces it with a new instance, so it never
     * carries a pattern from one call to the next.
     */
    private static DecimalFormat decimalFormat;

    /**
     * Written by enterpriseHappiness with the headline questionnaire name in the chosen language.
     * The value stays after the dialog closes.
     */
    private static String questionnaireName;
    /**
     * Set by every getScore call, including the one inside setProgress. It is true only when the
     * cached answer string was the source, so callers copy it right after the call they care
     * about.
     */
    private static boolean hasQuestionCache;//问卷是否有缓存

    /**
     * Does nothing when titles is null. titles must parse into at least nine assessments, each
     * with at least one Questionnaire, because indices 0 to 8 are read directly and a shorter list
     * throws IndexOutOfBoundsException. Entry 0 fills the heading and overall score, and entries 1
     * to 8 fill eight tiles in a fixed order. textView is made clickable again only when the
     * dialog is closed with the close button or the back key.
     */
    public static void enterpriseHappiness(final Context context, String titles, final List<AssennmentScoreInfo> assennmentScoreInfos, final String UserId,final TextView textView) {
        if(titles!=null){
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            View view=inflater.inflate(R.layout.agree_dialog_test_enterprise_happiness,null);
            TextView ev_enterprise_num = (TextView) view.findViewById(R.id.tv_enterprise_num);
            TextView ev_enterprise_title = (TextView) view.findViewById(R.id.tv_enterprise_title);
            EnterPriseHappinessView hv_xinfu1 = (EnterPriseHappinessView) view.findViewById(R.id.hv_xinfu1);
            EnterPriseHappinessView hv_xinfu2 = (EnterPriseHappinessView) view.findViewById(R.id.hv_xinfu2);
            EnterPriseHappinessView hv_chengzhang = (EnterPriseHappinessView) view.findViewById(R.id.hv_chengzhang);
            EnterPriseHappinessView hv_gongzuo = (EnterPriseHappinessView) view.findViewById(R.id.hv_gongzuo);
            EnterPriseHappinessView hv_shenghuo = (EnterPriseHappinessView) view.findViewById(R.id.hv_shenghuo);
            EnterPriseHappinessView hv_zuzhi = (EnterPriseHappinessView) view.findViewById(R.id.hv_zuzhi);
            EnterPriseHappinessView hv_lingdao = (EnterPriseHappinessView) view.findViewById(R.id.hv_lingdao);
            EnterPriseHappinessView hv_renji = (EnterPriseHappinessView) view.findViewById(R.id.hv_renji);
            // The JSON is parsed once here, and every tile reads from this same parsed object,
            // both now and when clicked.
            final AllEntity allEntity=praseJson(titles);
            final List<AllEntity.AssessmentBean> assessment = allEntity.assessment;
            final AllEntity.AssessmentBean assessmentBean0 = assessment.get(0);
            // The language choice comes from the Asessment_1 preferences file. Every tile click
            // later reuses this same SharedPreferences instance to clear a per-assessment flag.
            final SharedPreferences sharedPreferences = context.getSharedPreferences("Asessment_1", Context.MODE_PRIVATE);
            boolean isEn = sharedPreferences.getBoolean("isShowEn",false);
            if(!isEn){
                // Only the first questionnaire of entry 0 supplies the heading. isEn false picks
                // questionnaireName and true picks questionnaireNameEn.
                questionnaireName= assessmentBean0.Questionnaire.get(0).questionnaireName;
            }
            else {
                questionnaireName=assessmentBean0.Questionnaire.get(0).questionnaireNameEn;
            }
            ev_enterprise_title.setText(questionnaireName);
            // The overall score is the stored average when one exists, otherwise the list's score
            // for assessment id 1.
            ev_enterprise_num.setText(setTitleScore(context, assennmentScoreInfos, UserId));

            // This block handles entry 1 (hv_xinfu1). The seven blocks that follow repeat the same
            // steps for entries 2 to 8.
            final AllEntity.AssessmentBean assessmentBean11 = assessment.get(1);
            // size is the question count used as the progress denominator, so it must be non-zero
            // for setProgress.
            final int size=assessmentBean11.Questionnaire.get(0).question.size();
           // Progress is computed once, when the dialog is built. The click handler reuses this
           // captured value and never recomputes it.
           final int r1progress=setProgress(context,assessmentBean11.assessmentId,size,UserId,assennmentScoreInfos);
            final String titleTextXinFu1 = setTitleText(assessmentBean11.Questionnaire.get(0), isEn);
            hv_xinfu1.setTopText(titleTextXinFu1);
            hv_xinfu1.setBottomText("" + getScore(context, assennmentScoreInfos, assessmentBean11.assessmentId, UserId));
            // The snapshot is taken right after the getScore call on the line above, because later
            // getScore calls for other tiles overwrite the static flag.
            final boolean hasQuestionCache1 = hasQuestionCache;
            hv_xinfu1.setProgressNum(r1progress);
            // The tile icon stays disabled until some progress exists.
            setEnable(hv_xinfu1.ivIcon,r1progress);
            hv_xinfu1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final AllEntity.AssessmentBean assessmentBean = assessment.get(1);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Clears the flag keyed by assessmentId minus one; for example, assessmentId 3
                    // writes isFromNextAnswerActivity2 = false. commit() writes synchronously, and
                    // the write happens even when the assessment is already finished.
                    editor.putBoolean("isFromNextAnswerActivity" + (assessmentBean.assessmentId - 1),false);
                    editor.commit();
                    // Progress 100 means finished, that is, a score exists or a commit flag is
                    // set. A toast replaces navigation and the dialog stays open.
                    if(r1progress==100){
                        Toast.makeText(context, context.getResources().getString(R.string.agree_test_has_end), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(context, AnswerActivity.class);
                        intent.putExtra("assessmentBean", assessmentBean);
                        intent.putExtra("isFromEnterpriseHappiness",true);
                        intent.putExtra("questionnaireName", titleTextXinFu1);//问卷名称
                        // Aggregate-answer extras are added only when the score list yields data
                        // and this assessment's score did not come from the local cache.
                        if (getHasAnswerCount(assennmentScoreInfos) != null && getHasAnswerCount(assennmentScoreInfos).size() > 0) {//有缓存情况下
                            if (!hasQuestionCache1) { //判断问卷是否有缓存 true 有缓存 false 无缓存
                                intent.putExtra("getHasAnswerCount", (Serializable) getHasAnswerCount(assennmentScoreInfos).get(0));
                                // The summed score plus 0.5 is sent as a double; for example, a
                                // summed total of 157 becomes 157.5. getHasAnswerCount is
                                // recomputed on each use in this branch.
                                intent.putExtra("getHasAnswerScroe", (double) getHasAnswerCount(assennmentScoreInfos).get(1) + 0.5);
                            }
                        }
                        // The dialog is dismissed after the activity starts. textView is not made
                        // clickable again on this path.
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                }
            });

            // Entry 2 feeds hv_gongzuo, following the same steps as the entry 1 block.
            final AllEntity.AssessmentBean assessmentBean12 = assessment.get(2);
            final int size1=assessmentBean12.Questionnaire.get(0).question.size();
            final  int r2progress=setProgress(context,assessmentBean12.assessmentId,size1,UserId,assennmentScoreInfos);
            final String titleTextGongZuo= setTitleText(assessmentBean12.Questionnaire.get(0), isEn);
            hv_gongzuo.setTopText(titleTextGongZuo);
            hv_gongzuo.setBottomText("" + getScore(context, assennmentScoreInfos, assessmentBean12.assessmentId, UserId));
            // Copies the flag from the getScore call for entry 2 before entry 3's calls overwrite
            // it.
            final boolean hasQuestionCache2 = hasQuestionCache;
            hv_gongzuo.setProgressNum(r2progress);
            setEnable(hv_gongzuo.ivIcon,r2progress);
            hv_gongzuo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final AllEntity.AssessmentBean assessmentBean = assessment.get(2);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("isFromNextAnswerActivity" + (assessmentBean.assessmentId - 1),false);
                    editor.commit();
                    if(r2progress==100){
                        Toast.makeText(context, context.getResources().getString(R.string.agree_test_has_end), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(context, AnswerActivity.class);
                        intent.putExtra("assessmentBean", assessmentBean);
                        intent.putExtra("isFromEnterpriseHappiness",true);
                        intent.putExtra("questionnaireName",titleTextGongZuo);//问卷名称
                        if(getHasAnswerCount(assennmentScoreInfos) !=null && getHasAnswerCount(assennmentScoreInfos).size()>0) {//有缓存情况下
                            if (!hasQuestionCache2) { //判断问卷是否有缓存 true 有缓存 false 无缓存
                                intent.putExtra("getHasAnswerCount", (Serializable) getHasAnswerCount(assennmentScoreInfos).get(0));
                                intent.putExtra("getHasAnswerScroe", ((double)getHasAnswerCount(assennmentScoreInfos).get(1))+0.5);
                            }
                        }
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                }
            });

            // Entry 3 feeds hv_shenghuo.
            final AllEntity.AssessmentBean assessmentBean13 = assessment.get(3);
            final int size2=assessmentBean13.Questionnaire.get(0).question.size();
            final  int r3progress=setProgress(context,assessmentBean13.assessmentId,size2,UserId,assennmentScoreInfos);
            final String titleTextShengHuo = setTitleText(assessmentBean13.Questionnaire.get(0), isEn);
            hv_shenghuo.setTopText(titleTextShengHuo);
            hv_shenghuo.setBottomText("" + getScore(context, assennmentScoreInfos, assessmentBean13.assessmentId, UserId));
            final boolean hasQuestionCache3 = hasQuestionCache;
            hv_shenghuo.setProgressNum(r3progress);
            setEnable(hv_shenghuo.ivIcon,r3progress);
            hv_shenghuo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final AllEntity.AssessmentBean assessmentBean = assessment.get(3);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("isFromNextAnswerActivity" + (assessmentBean.assessmentId - 1),false);
                    editor.commit();
                    if(r3progress==100){
                        Toast.makeText(context, context.getResources().getString(R.string.agree_test_has_end), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(context, AnswerActivity.class);
                        intent.putExtra("assessmentBean", assessmentBean);
                        intent.putExtra("isFromEnterpriseHappiness",true);
                        intent.putExtra("questionnaireName", titleTextShengHuo);//问卷名称
                        if(getHasAnswerCount(assennmentScoreInfos) !=null && getHasAnswerCount(assennmentScoreInfos).size()>0) {//有缓存情况下
                            if (!hasQuestionCache3) { //判断问卷是否有缓存 true 有缓存 false 无缓存
                                intent.putExtra("getHasAnswerCount", (Serializable) getHasAnswerCount(assennmentScoreInfos).get(0));
                                intent.putExtra("getHasAnswerScroe", ((double)getHasAnswerCount(assennmentScoreInfos).get(1)) + 0.5);
                            }
                        }
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                }
            });

            // Entry 4 feeds hv_chengzhang.
            final AllEntity.AssessmentBean assessmentBean14 = assessment.get(4);
            final int size3=assessmentBean14.Questionnaire.get(0).question.size();
            final  int r4progress=setProgress(context,assessmentBean14.assessmentId,size3,UserId,assennmentScoreInfos);
            final String titleTextChengZhang= setTitleText(assessmentBean14.Questionnaire.get(0), isEn);
            hv_chengzhang.setTopText(titleTextChengZhang);
            hv_chengzhang.setBottomText("" + getScore(context, assennmentScoreInfos, assessmentBean14.assessmentId, UserId));
            final boolean hasQuestionCache4 = hasQuestionCache;
            hv_chengzhang.setProgressNum(r4progress);
            setEnable(hv_chengzhang.ivIcon,r4progress);
            hv_chengzhang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final AllEntity.AssessmentBean assessmentBean = assessment.get(4);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("isFromNextAnswerActivity" + (assessmentBean.assessmentId - 1),false);
                    editor.commit();
                    if(r4progress==100){
                        Toast.makeText(context, context.getResources().getString(R.string.agree_test_has_end), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(context, AnswerActivity.class);
                        intent.putExtra("assessmentBean", assessmentBean);
                        intent.putExtra("isFromEnterpriseHappiness",true);
                        intent.putExtra("questionnaireName",titleTextChengZhang);//问卷名称
                        if(getHasAnswerCount(assennmentScoreInfos) !=null && getHasAnswerCount(assennmentScoreInfos).size()>0) {//有缓存情况下
                            if (!hasQuestionCache4) { //判断问卷是否有缓存 true 有缓存 false 无缓存
                                intent.putExtra("getHasAnswerCount", (Serializable) getHasAnswerCount(assennmentScoreInfos).get(0));
                                intent.putExtra("getHasAnswerScroe", ((double)getHasAnswerCount(assennmentScoreInfos).get(1)) + 0.5);
                            }
                        }
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                }
            });

            // Entry 5 feeds hv_xinfu2.
            final AllEntity.AssessmentBean assessmentBean15 = assessment.get(5);
            final int size4=assessmentBean15.Questionnaire.get(0).question.size();
            final  int r5progress=setProgress(context,assessmentBean15.assessmentId,size4,UserId,assennmentScoreInfos);
            final String titleTextXinFu2 = setTitleText(assessmentBean15.Questionnaire.get(0), isEn);
            hv_xinfu2.setTopText(titleTextXinFu2);
            hv_xinfu2.setBottomText("" + getScore(context, assennmentScoreInfos, assessmentBean15.assessmentId, UserId));
            final boolean hasQuestionCache5 = hasQuestionCache;
            hv_xinfu2.setProgressNum(r5progress);
            setEnable(hv_xinfu2.ivIcon,r5progress);
            hv_xinfu2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final AllEntity.AssessmentBean assessmentBean = assessment.get(5);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("isFromNextAnswerActivity" + (assessmentBean.assessmentId - 1),false);
                    editor.commit();
                    if(r5progress==100){
                        Toast.makeText(context, context.getResources().getString(R.string.agree_test_has_end), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(context, AnswerActivity.class);
                        intent.putExtra("assessmentBean", assessmentBean);
                        intent.putExtra("isFromEnterpriseHappiness",true);
                        intent.putExtra("questionnaireName", titleTextXinFu2);//问卷名称
                        if(getHasAnswerCount(assennmentScoreInfos) !=null && getHasAnswerCount(assennmentScoreInfos).size()>0) {//有缓存情况下
                            if (!hasQuestionCache5) { //判断问卷是否有缓存 true 有缓存 false 无缓存
                                intent.putExtra("getHasAnswerCount", (Serializable) getHasAnswerCount(assennmentScoreInfos).get(0));
                                intent.putExtra("getHasAnswerScroe",  ((double)getHasAnswerCount(assennmentScoreInfos).get(1)) + 0.5);
                            }
                        }
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                }
            });

            // Entry 6 feeds hv_lingdao.
            final AllEntity.AssessmentBean assessmentBean16 = assessment.get(6);
            final int size5=assessmentBean16.Questionnaire.get(0).question.size();
            final  int r6progress=setProgress(context,assessmentBean16.assessmentId,size5,UserId,assennmentScoreInfos);
            final String titleTextLingDao = setTitleText(assessmentBean16.Questionnaire.get(0), isEn);
            hv_lingdao.setTopText(titleTextLingDao);
            hv_lingdao.setBottomText("" + getScore(context, assennmentScoreInfos, assessmentBean16.assessmentId, UserId));
            final boolean hasQuestionCache6 = hasQuestionCache;
            hv_lingdao.setProgressNum(r6progress);
            setEnable(hv_lingdao.ivIcon,r6progress);
            hv_lingdao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final AllEntity.AssessmentBean assessmentBean = assessment.get(6);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("isFromNextAnswerActivity" + (assessmentBean.assessmentId - 1),false);
                    editor.commit();
                    if(r6progress==100){
                        Toast.makeText(context, context.getResources().getString(R.string.agree_test_has_end), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(context, AnswerActivity.class);
                        intent.putExtra("assessmentBean", assessmentBean);
                        intent.putExtra("isFromEnterpriseHappiness",true);
                        intent.putExtra("questionnaireName", titleTextLingDao);//问卷名称
                        if(getHasAnswerCount(assennmentScoreInfos) !=null && getHasAnswerCount(assennmentScoreInfos).size()>0) {//有缓存情况下
                            if (!hasQuestionCache6) { //判断问卷是否有缓存 true 有缓存 false 无缓存
                                intent.putExtra("getHasAnswerCount", (Serializable) getHasAnswerCount(assennmentScoreInfos).get(0));
                                intent.putExtra("getHasAnswerScroe",  ((double)getHasAnswerCount(assennmentScoreInfos).get(1)) + 0.5);
                            }
                        }
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                }
            });

            // Entry 7 feeds hv_renji.
            final AllEntity.AssessmentBean assessmentBean17 = assessment.get(7);
            final int size6=assessmentBean17.Questionnaire.get(0).question.size();
            final  int r7progress=setProgress(context,assessmentBean17.assessmentId,size6,UserId,assennmentScoreInfos);
            final String titleTextRenJi= setTitleText(assessmentBean17.Questionnaire.get(0), isEn);
            hv_renji.setTopText(titleTextRenJi);
            hv_renji.setBottomText("" + getScore(context, assennmentScoreInfos, assessmentBean17.assessmentId, UserId));
            final boolean hasQuestionCache7 = hasQuestionCache;
            hv_renji.setProgressNum(r7progress);
            setEnable(hv_renji.ivIcon,r7progress);
            hv_renji.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final AllEntity.AssessmentBean assessmentBean = assessment.get(7);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("isFromNextAnswerActivity" + (assessmentBean.assessmentId - 1),false);
                    editor.commit();
                    if(r7progress==100){
                        Toast.makeText(context, context.getResources().getString(R.string.agree_test_has_end), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(context, AnswerActivity.class);
                        intent.putExtra("assessmentBean", assessmentBean);
                        intent.putExtra("isFromEnterpriseHappiness",true);
                        intent.putExtra("questionnaireName", titleTextRenJi);//问卷名称
                        if(getHasAnswerCount(assennmentScoreInfos) !=null && getHasAnswerCount(assennmentScoreInfos).size()>0) {//有缓存情况下
                            if (!hasQuestionCache7) { //判断问卷是否有缓存 true 有缓存 false 无缓存
                                intent.putExtra("getHasAnswerCount", (Serializable) getHasAnswerCount(assennmentScoreInfos).get(0));
                                intent.putExtra("getHasAnswerScroe", ((double)getHasAnswerCount(assennmentScoreInfos).get(1))+ 0.5);
                            }
                        }
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                }
            });

            // Entry 8 feeds hv_zuzhi. It is the highest index read, which is why the assessment
            // list needs at least nine entries.
            final AllEntity.AssessmentBean assessmentBean18 = assessment.get(8);
            final int size7=assessmentBean18.Questionnaire.get(0).question.size();
            final   int r8progress=setProgress(context,assessmentBean18.assessmentId,size7,UserId,assennmentScoreInfos);
            final String titleTextZuZhi = setTitleText(assessmentBean18.Questionnaire.get(0), isEn);
            hv_zuzhi.setTopText(titleTextZuZhi);
            hv_zuzhi.setBottomText("" + getScore(context, assennmentScoreInfos, assessmentBean18.assessmentId, UserId));
            final boolean hasQuestionCache8 = hasQuestionCache;
            hv_zuzhi.setProgressNum(r8progress);
            setEnable(hv_zuzhi.ivIcon,r8progress);
            hv_zuzhi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final AllEntity.AssessmentBean assessmentBean = assessment.get(8);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("isFromNextAnswerActivity" + (assessmentBean.assessmentId - 1),false);
                    editor.commit();
                    if(r8progress==100){
                        Toast.makeText(context, context.getResources().getString(R.string.agree_test_has_end), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(context, AnswerActivity.class);
                        intent.putExtra("assessmentBean", assessmentBean);
                        intent.putExtra("isFromEnterpriseHappiness",true);
                        intent.putExtra("questionnaireName", titleTextZuZhi);//问卷名称
                        if(getHasAnswerCount(assennmentScoreInfos) !=null && getHasAnswerCount(assennmentScoreInfos).size()>0) {//有缓存情况下
                            if (!hasQuestionCache8) { //判断问卷是否有缓存 true 有缓存 false 无缓存
                                intent.putExtra("getHasAnswerCount", (Serializable) getHasAnswerCount(assennmentScoreInfos).get(0));
                                intent.putExtra("getHasAnswerScroe", ((double)getHasAnswerCount(assennmentScoreInfos).get(1)) + 0.5);
                            }
                        }
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                }
            });


            // Closing with this button both dismisses the dialog and makes textView clickable
            // again.
            LinearLayout dialog_close = (LinearLayout) view.findViewById(R.id.dialog_close);
            dialog_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    textView.setClickable(true);
                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    // The back key is consumed by returning true, so the default cancel path is
                    // skipped and textView is re-enabled here. Any other key falls through to
                    // normal handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK){
                        dialogInterface.dismiss();
                        textView.setClickable(true);
                        return true;
                    }
                    return false;
                }
            });
            // Uses the same show-then-resize order as the other full-screen dialogs, so the custom
            // view replaces AlertDialog's own layout.
            dialog.show();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = DensityUtils.getScreenWidth(context);
            lp.height = DensityUtils.getScreenHeight(context) - DensityUtils.getStatusHight(context);
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setBackgroundDrawableResource(R.color.agree_trans);
            dialog.getWindow().setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Enables the view only for progress above zero; zero or a negative value disables it.
     */
    private static void setEnable(View view, int progress){
        if(progress>0){
            view.setEnabled(true);
        }
        else {
            view.setEnabled(false);
        }
    }

    //设置进度条
    public static int setProgress(Context context, int assessmentId,int size,String UserId,List<AssennmentScoreInfo> assennmentScoreInfos){
        // Returns 100 when a score exists for the assessment or its commit flag is set. Otherwise
        // it returns the saved question position as a percentage of size. The getScore call here
        // also resets the static hasQuestionCache.
        String score=getScore(context,assennmentScoreInfos,assessmentId,UserId);
        int progress1;
        // Keys join their parts with no separators; for example, UserId "u1" and assessmentId 3
        // read "u13isCommit".
        if(score.isEmpty()&&!PreferenceUtils.getBoolean(context,UserId + assessmentId + "isCommit",false)){
            // Integer arithmetic truncates: question 7 of 20 gives 700 / 20 = 35, and question 3
            // of 7 gives 300 / 7 = 42. size must be non-zero, since integer division by zero
            // throws ArithmeticException.
            progress1 = PreferenceUtils.getInt(context, UserId+"currentQuestionSerialNumber" + assessmentId, 0)*100/size;
        }
        else {
            progress1=100;
        }
        return progress1;
    }

    /**
     * Returns an empty list for null or empty input. Otherwise it returns two elements: the number
     * of distinct assessment ids minus one, and the sum of all scores truncated to an int.
     */
    public static List<Integer> getHasAnswerCount(List<AssennmentScoreInfo> assennmentScoreInfos) {
        List<Integer> list = new ArrayList<>();
        List<Integer> list0 = new ArrayList<>();
        // Collects distinct assessment ids in first-seen order. The first id is added without a
        // check because the list starts empty.
        if (assennmentScoreInfos != null && assennmentScoreInfos.size() > 0) {
            for (int i = 0; i < assennmentScoreInfos.size(); i++) {
                if (list0 != null && list0.size() > 0) {
                    if (!list0.contains(assennmentScoreInfos.get(i).getAssessmentId()))
                        list0.add(assennmentScoreInfos.get(i).getAssessmentId());
                } else {
                    list0.add(assennmentScoreInfos.get(i).getAssessmentId());
                }
            }
        }
        double count = 0;
        // Every entry's id is already in list0, so this double loop adds each entry's score
        // exactly once.
        if (list0 != null && list0.size() > 0 && assennmentScoreInfos != null && assennmentScoreInfos.size() > 0) {
            for (int j = 0; j < list0.size(); j++) {
                for (int k = 0; k < assennmentScoreInfos.size(); k++) {
                    if (assennmentScoreInfos.get(k).getAssessmentId() == list0.get(j)) {
                        count += assennmentScoreInfos.get(k).getScore();
                    }
                }
            }
            // For example, ids 1, 2, 2 with scores 3.5, 4.2 and 1.0 give list0 [1, 2] and count
            // 8.7, so the result is [1, 8].
            list.add(list0.size() - 1);
            list.add((int) count);
        }
        return list;
    }


    /**
     * Prefers the stored average score. Only when it equals the default "0" does it fall back to
     * the list entry with assessment id 1, and it returns an empty string if there is none.
     */
    public static String setTitleScore(Context context,List<AssennmentScoreInfo> assennmentScoreInfos,String UserId) {
        String score="";
        String string= PreferenceUtils.getString(context,UserId+"avgScore","0");
        Log.i("xiaoli",string);
        // A stored value must parse as a double, or Double.valueOf throws NumberFormatException;
        // for example, "3.456" formats to "3.46". A stored "0.0" is not equal to "0", so it is
        // formatted rather than skipped.
        if(!"0".equals(string)){
            score = DialogUtils.changeData(Double.valueOf(string));
        }
        else {
            if (assennmentScoreInfos != null && assennmentScoreInfos.size() > 0) {
                for (int i = 0; i < assennmentScoreInfos.size(); i++) {
                    // There is no break, so if several entries have id 1 the last one wins.
                    if (assennmentScoreInfos.get(i).getAssessmentId() == 1) {
                        score = changeData(assennmentScoreInfos.get(i).getScore());
                    }
                }
            }
        }
        return score;
    }

    /**
     * Returns the two-decimal score for assessmentId, or an empty string when neither the cached
     * answer nor the list has one. As a side effect it sets hasQuestionCache to whether the cache
     * was the source.
     */
    public static String getScore(Context context,List<AssennmentScoreInfo> assennmentScoreInfos, int assessmentId, String UserId) {
        String score="";
        // Reset first so a value left by an earlier call cannot carry into this one.
        hasQuestionCache = false;
        String scoreCache = PreferenceUtils.getString(context,UserId + assessmentId + "answer","");
        // A false result means the cache holds text and the list has no positive score for this
        // id. The cached string is then used, and it must be numeric for Double.valueOf.
        if(!chooseDataFrom(scoreCache,assennmentScoreInfos,assessmentId)) {
            hasQuestionCache = true;
            score = changeData(Double.valueOf(scoreCache));
        } else {
            if(!hasQuestionCache) {
                if (assennmentScoreInfos != null && assennmentScoreInfos.size() > 0) {
                    for (int i = 0; i < assennmentScoreInfos.size(); i++) {
                        // The first matching entry wins. Even a zero score produces a non-empty
                        // string, which setProgress treats as finished.
                        if (assessmentId == assennmentScoreInfos.get(i).getAssessmentId()) {
                            score =changeData(assennmentScoreInfos.get(i).getScore());
                            break;
                        }
                    }
                }
            }
        }
        return score;
    }


    /**
     * Returns true, which selects the score list, when Tools.isStrEmpty reports the cached string
     * empty or when the list has a positive score for this id. It returns false only when the
     * cache has text and no such entry exists.
     */
    private static boolean chooseDataFrom(String scoreCache,List<AssennmentScoreInfo> assennmentScoreInfos,int assessmentId) {
        boolean isChooseFromCache = false;
        if(Tools.isStrEmpty(scoreCache))
            isChooseFromCache = true;
        else {
            if(assennmentScoreInfos != null && assennmentScoreInfos.size()>0) {
                for (int i = 0; i < assennmentScoreInfos.size(); i++) {
                    // For example, with cache "4.5" and a list score of 0 for this id, the score
                    // fails the greater-than-zero test, false is returned and the cache is used. A
                    // list score of 3.2 returns true instead.
                    if(assessmentId == assennmentScoreInfos.get(i).getAssessmentId() && assennmentScoreInfos.get(i).getScore()>0){
                        isChooseFromCache = true;
                        break;
                    }
                }
            }
        }
        return isChooseFromCache;
    }

    /**
     * Picks the questionnaire name in the requested language; isEn true selects
     * questionnaireNameEn.
     */
    public static String setTitleText(AllEntity.AssessmentBean.QuestionnaireBean questionnaireBean, boolean isEn) {
        String titleText = "";
        if (!isEn) {
            titleText = questionnaireBean.questionnaireName;
        } else {
            titleText = questionnaireBean.questionnaireNameEn;
        }
        return titleText;
    }

    //解析Json
    public static AllEntity praseJson(String json){
        // Uses the shared Gson from GsonUtils. Malformed JSON makes fromJson throw
        // JsonSyntaxException, which is not caught here, so enterpriseHappiness fails with it.
        Gson gson=GsonUtils.getGson();
        AllEntity allEntity=gson.fromJson(json,AllEntity.class);
        return allEntity;
    }

    /**
     * One decimal place with no forced integer digit: 4.26 gives "4.3" and 0.26 gives ".3". The
     * decimal separator follows the default locale.
     */
    public static String change1Data(double data){
        decimalFormat=new DecimalFormat(".0");
        return decimalFormat.format(data);
    }

    /**
     * Two decimal places with no forced integer digit: 12.3 gives "12.30" and 0.5 gives ".50".
     * Every score string in this class goes through this method.
     */
    public static String changeData(double data){
        decimalFormat=new DecimalFormat(".00");
        return decimalFormat.format(data);
    }

    /**
     * Same full-screen pattern with a single action: tapping test_tel_phone runs clickListener and
     * then dismisses.
     */
    public static void telPhoneDialog(Context context,View.OnClickListener clickListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View view=inflater.inflate(R.layout.agree_dialog_test_tel_phone,null);
        LinearLayout dialog_close = (LinearLayout) view.findViewById(R.id.dialog_close);
        TextView textView= (TextView) view.findViewById(R.id.test_tel_phone);
        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clickListener runs before the dismiss, so it can still read from or act on the
                // dialog's views.
                clickListener.onClick(view);
                dialog.dismiss();
            }
        });
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DensityUtils.getScreenWidth(context);
        lp.height = DensityUtils.getScreenHeight(context) - DensityUtils.getStatusHight(context);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(R.color.agree_trans);
        dialog.getWindow().setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * A generic confirm dialog: the four strings fill the title, the body and both buttons. The no
     * button only dismisses, while yes runs clickListener first and then dismisses.
     */
    public static void titleDialog(Context context,String title,String content,String no,String yes,View.OnClickListener clickListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View view=inflater.inflate(R.layout.agree_dialog_common_title,null);
        TextView title_text= (TextView) view.findViewById(R.id.common_dialog_title);
        TextView content_text= (TextView) view.findViewById(R.id.common_dialog_content);
        TextView no_text= (TextView) view.findViewById(R.id.common_dialog_no);
        TextView yes_text= (TextView) view.findViewById(R.id.common_dialog_yes);
        title_text.setText(title);
        content_text.setText(content);
        no_text.setText(no);
        yes_text.setText(yes);
        no_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        yes_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onClick(view);
                dialog.dismiss();
            }
        });
        // Same show-then-resize order as above, so the custom layout replaces AlertDialog's
        // default one.
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DensityUtils.getScreenWidth(context);
        lp.height = DensityUtils.getScreenHeight(context) - DensityUtils.getStatusHight(context);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(R.color.agree_trans);
        dialog.getWindow().setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
    }

}
