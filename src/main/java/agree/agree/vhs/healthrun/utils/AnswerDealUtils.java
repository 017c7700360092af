/*
 * Turns answered options into a ReqInfoBean request by matching them against question and norm
 * data parsed from a bundled assets JSON file and cached in allEntity. getDate(context, contrast,
 * order, userId) builds one answer from an order value and hands it to getResultForAnswer, which
 * sorts the matched assessment's questions into full, mid and base levels by their dimensionID01
 * and dimensionID02 values. It then nests norm values and the matching answers into AnswerBean,
 * DimensionID02Bean and DimensionID03Bean trees inside the request's answer list. Most fields are
 * scratch state rewritten during each call, so calls on one instance must not overlap.
 */
package agree.agree.vhs.healthrun.utils;

import agree.agree.vhs.healthrun.bean.AllEntity;
import agree.agree.vhs.healthrun.bean.AnswerBean;
import agree.agree.vhs.healthrun.bean.AnswerEntity;
import agree.agree.vhs.healthrun.bean.DimensionID02Bean;
import agree.agree.vhs.healthrun.bean.DimensionID03Bean;
import agree.agree.vhs.healthrun.bean.ReqInfoBean;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 答案处理工具类
 */

public class AnswerDealUtils {

    /**
     * These three lists are instance fields; getResultForAnswer clears them at the start of each
     * call, and the dimensionId checks stop exact repeats within a call.
     */
    private ArrayList<AllEntity.AssessmentBean.QuestionBean> baseList = new ArrayList<>();           //基础任务集合
    /**
     * Questions with a non-zero dimensionID01 and a zero dimensionID02 land here; baseList takes
     * every question whose dimensionID01 is zero, whatever its dimensionID02.
     */
    private ArrayList<AllEntity.AssessmentBean.QuestionBean> midList = new ArrayList<>();            //中级任务集合
    /**
     * Questions whose dimensionID01 and dimensionID02 are both non-zero; these are the only ones
     * that produce DimensionID03Bean entries.
     */
    private ArrayList<AllEntity.AssessmentBean.QuestionBean> fullList = new ArrayList<>();           //高级任务集合

    /**
     * Parsed once by whichever public method runs first, then reused by every later call on this
     * instance.
     */
    private AllEntity allEntity;                                                                    //总实体类
    /**
     * The fields from here to assessmentBean are loop cursors rewritten inside getResultForAnswer;
     * after a call they hold whatever the last iteration left.
     */
    private AllEntity.DNormArrBean dNormArrBean;                                                    //当前维度数据
    private AllEntity.AssessmentBean.QuestionnaireBean questionnaireBean;                           //问卷bean
    private AllEntity.AssessmentBean.QuestionBean questionBean;                                     //问卷任务题目bean
    private List<AllEntity.DNormArrBean> dNormArr;                                                  //全部维度数据数组
    private List<AllEntity.AssessmentBean> assessment;                                              //总数组
    private AllEntity.AssessmentBean assessmentBean;                                                //某个任务bean
    /**
     * getDate(context, ...) builds its single answer here; getResultForAnswer later reuses the
     * field as a cursor over the answer list.
     */
    private AnswerEntity chuanDate;                                                                 //传回的数据实体类
    /**
     * Only written by the mid-level loop; the full-level loop declares a local of the same name
     * that shadows it.
     */
    private DimensionID02Bean dimensionID02Bean;
    /**
     * Reset at the start of each request build and replaced again for each matched full-level norm
     * entry.
     */
    private DimensionID03Bean dimensionID03Bean = new DimensionID03Bean();


    /**
     * 将assets中的json文件转换成实体类型数据
     */
    private AllEntity getDate(Context context) {
        //获取本地json文件
        String jsonData = FilesUtils.getAssestFile(context, "ChinaJsondata_Ch.txt");
        //利用GSON解析,统一转换
        Gson gson = new Gson();
        // Gson maps the JSON keys onto AllEntity's fields; a key with no matching field is ignored
        // and a missing key leaves its field at the default value.
        allEntity = gson.fromJson(jsonData,AllEntity.class);
        return allEntity;
    }

    /**
     * 根据序号选出单题答案并求结果
     * @param context                   当前上下文
     * @param contrast                  assessment索引
     * @param order                     序号
     * @param userId                    用户标识
     * @return                          传递给服务的实体类
     */
    public ReqInfoBean getDate(Context context, int contrast, int order, String userId) {

        // A fresh AnswerEntity for each call, so the list passed on below holds exactly one
        // answer.
        chuanDate = new AnswerEntity();
        List<AnswerEntity> list = new ArrayList<>();
        if (allEntity == null) {
            allEntity = getDate(context);
        }
        // contrast is a list index, not an id: 0 picks the first assessment, and only the first
        // question of its first questionnaire is used.
        AllEntity.AssessmentBean assessmentBean =  allEntity.assessment.get(contrast);
        List<AllEntity.AssessmentBean.QuestionBean> questionBeans = assessmentBean.Questionnaire.get(0).question;
        // order is bucketed in steps of 20 onto option indexes 0 to 4: for example 45 falls in 40
        // to 59 and takes options.get(2); anything below 0 or at 80 and above falls to the last
        // branch and takes index 4, so the question needs five options for those values.
        if (order >= 0 && order < 20) {
            AllEntity.AssessmentBean.QuestionBean questionBean = questionBeans.get(0);
            chuanDate.assessmentId = assessmentBean.assessmentId;
            chuanDate.dimensionId = questionBean.dimensionId;
            //大内层
            chuanDate.options = new AnswerEntity.OptionsBean();
            chuanDate.options.optionsId = questionBean.options.get(0).id;
            // Unlike the other branches, the first option's type is the fixed string "A" rather
            // than the option's own optionsType.
            chuanDate.options.optionsType = "A";
            chuanDate.options.questionId = questionBean.options.get(0).questionId;
            chuanDate.options.score  = questionBean.options.get(0).score;
            // statisticalWeight is taken from the question, not from the chosen option, in every
            // branch.
            chuanDate.options.statisticalWeight = Double.valueOf(questionBean.statisticalWeight);
            list.add(chuanDate);
        } else if (order >= 20 && order < 40) {
            AllEntity.AssessmentBean.QuestionBean questionBean = questionBeans.get(0);
            chuanDate.assessmentId = assessmentBean.assessmentId;
            chuanDate.dimensionId = questionBean.dimensionId;
            //大内层
            chuanDate.options = new AnswerEntity.OptionsBean();
            chuanDate.options.optionsId = questionBean.options.get(1).id;
            chuanDate.options.optionsType = questionBean.options.get(1).optionsType;
            chuanDate.options.questionId = questionBean.options.get(1).questionId;
            chuanDate.options.score  = questionBean.options.get(1).score;
            chuanDate.options.statisticalWeight = Double.valueOf(questionBean.statisticalWeight);
            list.add(chuanDate);
        } else if (order >= 40 && order < 60) {
            AllEntity.AssessmentBean.QuestionBean questionBean = questionBeans.get(0);
            chuanDate.assessmentId = assessmentBean.assessmentId;
            chuanDate.dimensionId = questionBean.dimensionId;
            //大内层
            chuanDate.options = new AnswerEntity.OptionsBean();
            chuanDate.options.optionsId = questionBean.options.get(2).id;
            chuanDate.options.optionsType = questionBean.options.get(2).optionsType;
            chuanDate.options.questionId = questionBean.options.get(2).questionId;
            chuanDate.options.score  = questionBean.options.get(2).score;
            chuanDate.options.statisticalWeight = Double.valueOf(questionBean.statisticalWeight);
            list.add(chuanDate);
        } else if (order >= 60 && order < 80) {
            AllEntity.AssessmentBean.QuestionBean questionBean = questionBeans.get(0);
            chuanDate.assessmentId = assessmentBean.assessmentId;
            chuanDate.dimensionId = questionBean.dimensionId;
            //大内层
            chuanDate.options = new AnswerEntity.OptionsBean();
            chuanDate.options.optionsId = questionBean.options.get(3).id;
            chuanDate.options.optionsType = questionBean.options.get(3).optionsType;
            chuanDate.options.questionId = questionBean.options.get(3).questionId;
            chuanDate.options.score  = questionBean.options.get(3).score;
            chuanDate.options.statisticalWeight = Double.valueOf(questionBean.statisticalWeight);
            list.add(chuanDate);
        } else {
            AllEntity.AssessmentBean.QuestionBean questionBean = questionBeans.get(0);
            chuanDate.assessmentId = assessmentBean.assessmentId;
            chuanDate.dimensionId = questionBean.dimensionId;
            //大内层
            chuanDate.options = new AnswerEntity.OptionsBean();
            chuanDate.options.optionsId = questionBean.options.get(4).id;
            chuanDate.options.optionsType = questionBean.options.get(4).optionsType;
            chuanDate.options.questionId = questionBean.options.get(4).questionId;
            chuanDate.options.score  = questionBean.options.get(4).score;
            chuanDate.options.statisticalWeight = Double.valueOf(questionBean.statisticalWeight);
            list.add(chuanDate);
        }

        // answerEnd is passed as "0", and userId goes in as the telephone argument, which becomes
        // the request's userId.
        return getResultForAnswer(context,list,"0",userId);
    }

    /**
     * 根据答案来求结果
     * @param context           当前上下文
     * @param list              答案列表
     * @param answerEnd         结束标识
     * @param telephone         用户标识
     * @return                  动态求结果
     */
    public ReqInfoBean getResultForAnswer(Context context, List<AnswerEntity> list, String answerEnd, String telephone) {
        // Shares the cached allEntity with getDate, so whichever call runs first pays for reading
        // and parsing the asset.
        if (allEntity == null) {
            allEntity = getDate(context);
        }
        //得到标准数据
        dNormArr = allEntity.dNormArr;
        assessment = allEntity.assessment;
        baseList.clear();
        midList.clear();
        fullList.clear();
        //创建辅助两个全局集合的ID(去重作用)
        ArrayList<Integer> idList = new ArrayList<>();
        // idList records dimensionID01 values whose AnswerBean already has its norms, and
        // typeIdList does the same for dimensionID02 values; both span the whole call, across the
        // full and mid blocks.
        ArrayList<Integer> typeIdList = new ArrayList<>();

        // list.get(0) alone picks the assessment, so list must hold at least one answer; later
        // steps match answers by dimensionId only, without checking their assessmentId.
        if (assessment != null && assessment.size() > 0) {
            for (int i = 0; i < assessment.size(); i++) {
                //根据assessmentId直接拿到问卷集合
                if (assessment.get(i).assessmentId == list.get(0).assessmentId) {
                    // If several assessments share the id the last one wins; if none match,
                    // assessmentBean keeps the value from an earlier call, or stays null on a
                    // first call so the request build below throws a NullPointerException.
                    assessmentBean = assessment.get(i);
                    if (assessmentBean != null && assessmentBean.Questionnaire.size() > 0) {
                        for (int j = 0; j < assessmentBean.Questionnaire.size(); j ++) {
                            questionnaireBean = assessmentBean.Questionnaire.get(j);
                            //获取问卷实体类
                            if (questionnaireBean != null && questionnaireBean.question.size() > 0) {
                                //获取问卷任务集合,将任务分类
                                for (int k = 0; k < questionnaireBean.question.size(); k++) {
                                    //确定类型
                                    questionBean = questionnaireBean.question.get(k);
                                    //在任务类型中获取三个等级的集合
                                    if (questionBean.dimensionID01 != 0 && questionBean.dimensionID02 != 0) {
                                        //高级集合
                                        if (fullList != null && fullList.size() > 0) {
                                            //去重
                                            boolean isContain = false;
                                            // Within one level the first question for a
                                            // dimensionId is kept and later ones are dropped; the
                                            // same dimensionId can still appear in another level's
                                            // list.
                                            for (int z = 0; z < fullList.size(); z ++) {
                                                if (questionBean.dimensionId == fullList.get(z).dimensionId) {
                                                    isContain = true;
                                                }
                                            }
                                            if (!isContain) {
                                                fullList.add(questionBean);
                                            }
                                        } else {
                                            fullList.add(questionBean);
                                        }
                                    } else if (questionBean.dimensionID01 != 0 && questionBean.dimensionID02 == 0) {
                                        //中级集合
                                        if (midList != null && midList.size() > 0) {
                                            //去重
                                            boolean isContain = false;
                                            for (int z = 0; z < midList.size(); z ++) {
                                                if (questionBean.dimensionId == midList.get(z).dimensionId) {
                                                    isContain = true;
                                                }
                                            }
                                            if (!isContain) {
                                                midList.add(questionBean);
                                            }
                                        } else {
                                            midList.add(questionBean);
                                        }
                                    } else {
                                        //基础集合
                                        if (baseList != null && baseList.size() > 0) {
                                            //去重
                                            boolean isContain = false;
                                            for (int z = 0; z < baseList.size(); z ++) {
                                                if (questionBean.dimensionId == baseList.get(z).dimensionId) {
                                                    isContain = true;
                                                }
                                            }
                                            if (!isContain) {
                                                baseList.add(questionBean);
                                            }
                                        } else {
                                            baseList.add(questionBean);
                                        }
                                    }
                                }
                           }
                        }
                    }
                }
            }
        }

        // The request fields come from the matched assessment; deviceForm is the fixed string
        // "Android" and the two counts set next are fixed values, not derived from the data.
        ReqInfoBean reqInfoBean = new ReqInfoBean();
        reqInfoBean.setAssessmentId(assessmentBean.assessmentId);
        reqInfoBean.setQuestionnaireId(assessmentBean.questionnaireId);
        reqInfoBean.setAnswerEnd(answerEnd);
        reqInfoBean.setDeviceForm("Android");
        reqInfoBean.setCountAssessment(8);
        reqInfoBean.setAssessment01(1);
        // countRules is read from the first questionnaire only, even when the assessment has
        // several.
        reqInfoBean.setCountRules(assessmentBean.Questionnaire.get(0).countRules);
        reqInfoBean.setUserId(telephone);
        dimensionID03Bean = new DimensionID03Bean();
        //设计集合存放类
        AnswerBean answerBean = new AnswerBean();
        // answer keeps insertion order: the full-level AnswerBeans first, then the new mid-level
        // ones, then one AnswerBean for each base question that has a norm entry.
        reqInfoBean.answer = new ArrayList<>();
        // This first AnswerBean never reaches the request: both the full and mid loops replace
        // answerBean before using it, and the base loop uses its own bean.
        answerBean.dimensionID02 = new ArrayList<>();
        // optionsList and emptyList are never filled and are shared by reference among the beans
        // that receive them, so adding to one bean's question list would show in every bean
        // holding the same list.
        List<AnswerEntity.OptionsBean> optionsList = new ArrayList<>();
        List<AnswerEntity.OptionsBean> emptyList = new ArrayList<>();

        //辅存map
        List<Map<Integer,DimensionID02Bean>> dimensionMap = new ArrayList<>();
        // Maps each dimensionID01 to its single AnswerBean in first-use order; the full and mid
        // blocks both look up and add here, so within them a first-level dimension is never split
        // across two beans.
        Map<Integer, AnswerBean> firstBeans = new LinkedHashMap<>();


        // Example: full questions with dimensionId 31 and 32, both with dimensionID01 1 and
        // dimensionID02 21, and norm entries for 1, 21, 31 and 32 yield one AnswerBean with id 1
        // holding one DimensionID02Bean with id 21, whose dimensionID03 has two entries, 31 and
        // 32, each with the answers for its dimensionId.
        if (fullList != null && fullList.size() > 0) {
            //有高级任务,从高级任务开始装
            for (int i = 0; i < fullList.size(); i++) {
                // This local shadows the field of the same name, so the full block never changes
                // the field.
                DimensionID02Bean dimensionID02Bean = null;
                //拿到第i个任务
                questionBean = fullList.get(i);
                answerBean = firstBeans.get(questionBean.dimensionID01);
                if (answerBean == null) {
                    answerBean = new AnswerBean();
                    answerBean.dimensionID02 = new ArrayList<>();
                    firstBeans.put(questionBean.dimensionID01, answerBean);
                }
                boolean isContainsKey = false;
                // dimensionMap is a list of one-entry maps searched in turn for this
                // dimensionID02, so questions sharing a dimensionID02 reuse one DimensionID02Bean
                // even when their dimensionID01 differ.
                if (dimensionMap.size() > 0) {
                    for (int k = 0; k < dimensionMap.size(); k ++) {
                        if (dimensionMap.get(k).containsKey(questionBean.dimensionID02)) {
                            dimensionID02Bean = dimensionMap.get(k).get(questionBean.dimensionID02);
                            isContainsKey = true;
                            break;
                        } else {
                            dimensionID02Bean = null;
                        }
                    }
                } else {
                    // The very first full question creates the first entry here and marks it
                    // found, so the branch below does not add a second one.
                    dimensionID02Bean = new DimensionID02Bean();

                    Map<Integer,DimensionID02Bean> mapd = new HashMap<>();

                    dimensionID02Bean.dimensionID03 = new ArrayList<>();

                    mapd.put(questionBean.dimensionID02, dimensionID02Bean);
                    dimensionMap.add(mapd);
                    //首次已创建,无需再新建
                    isContainsKey = true;
                }

                // Reached only when no entry in dimensionMap holds this dimensionID02; the new
                // bean is registered so later questions find it.
                if (!isContainsKey){
                    dimensionID02Bean = new DimensionID02Bean();
                    dimensionID02Bean.dimensionID03 = new ArrayList<>();

                    Map<Integer,DimensionID02Bean> mapd = new HashMap<>();
                    mapd.put(questionBean.dimensionID02,dimensionID02Bean);
                    dimensionMap.add(mapd);
                }

                //插入高级dimensionID03中的数据
                //循环第j个标准数据
                for (int j = 0; j < dNormArr.size(); j ++) {
                    //得到当前标准数据
                    dNormArrBean = dNormArr.get(j);
                    //得到适配项目的集合
                    List<AnswerEntity.OptionsBean> refquestionList = new ArrayList();
                    //相等的话,就可以提取出相应的答案
                    if (questionBean.dimensionId == dNormArrBean.id) {
                        //提取出相应的答案
                        for (int k = 0; k < list.size(); k ++) {
                            //取出第k个答案
                            chuanDate = list.get(k);
                            // Collects every answer whose dimensionId equals this question's, in
                            // list order; a question with no answers still gets a
                            // DimensionID03Bean with an empty question list.
                            if (questionBean.dimensionId == chuanDate.dimensionId) {
                                refquestionList.add(chuanDate.options);
                            }
                        }
                        // One DimensionID03Bean per matching norm entry, added to the shared
                        // DimensionID02Bean, so its dimensionID03 gathers entries from every full
                        // question with this dimensionID02.
                        dimensionID03Bean = new DimensionID03Bean();

                        dimensionID03Bean.id = dNormArrBean.id;

                        dimensionID03Bean.normaverage = dNormArrBean.normaverage;

                        dimensionID03Bean.normstandard = dNormArrBean.normstandard;

                        dimensionID03Bean.statisticalWeight = dNormArrBean.statisticalWeight;

                        dimensionID03Bean.question = refquestionList;

                        //为dimensionId02的dimensionId03赋值
                        dimensionID02Bean.dimensionID03.add(dimensionID03Bean);
                    }
                    // Only the first question to reach its dimensionID02 fills that bean's norms
                    // and attaches it to its own AnswerBean; later questions still add their
                    // DimensionID03Bean entries to it, and those show through the same reference.
                    if (questionBean.dimensionID02 == dNormArrBean.id) {
                        //表示次级维度的数值
                        if (typeIdList != null && typeIdList.size() > 0) {
                            if (!typeIdList.contains(questionBean.dimensionID02)) {
                                //不相等,表示没有在typeIdList集合里装入,
                                typeIdList.add(questionBean.dimensionID02);
                                //给dimensionID02的实体类赋值
                                dimensionID02Bean.id = dNormArrBean.id;
                                dimensionID02Bean.normaverage = dNormArrBean.normaverage;
                                dimensionID02Bean.normstandard = dNormArrBean.normstandard;
                                dimensionID02Bean.statisticalWeight = dNormArrBean.statisticalWeight;
                                // The DimensionID02Bean's own question list is the shared empty
                                // list; its answers sit in its dimensionID03 entries.
                                dimensionID02Bean.question = emptyList;
                                //如果满足条件,可以装配
                                answerBean.dimensionID02.add(dimensionID02Bean);
                            }
                        } else {
                            //表示次级维度的数值
                            typeIdList.add(questionBean.dimensionID02);
                            //给dimensionID02的实体类赋值
                            dimensionID02Bean.id = dNormArrBean.id;
                            dimensionID02Bean.normaverage = dNormArrBean.normaverage;
                            dimensionID02Bean.normstandard = dNormArrBean.normstandard;
                            dimensionID02Bean.statisticalWeight = dNormArrBean.statisticalWeight;
                            dimensionID02Bean.question = emptyList;

                            answerBean.dimensionID02.add(dimensionID02Bean);
                        }
                    }
                    // answerBean is the bean of this question's dimensionID01. A dimensionID01
                    // not yet in idList writes its id and norms onto that bean.
                    if (questionBean.dimensionID01 == dNormArrBean.id) {
                        // Every bean in firstBeans is added to answer after this loop, including
                        // one whose dimensionID01 matched no norm entry and so keeps its id and
                        // norms unset.
                        if (idList != null && idList.size() > 0) {
                            if (!idList.contains(questionBean.dimensionID01)) {
                                idList.add(questionBean.dimensionID01);
                                //第一维度赋值 只有第一次进来才需要进行赋值,然后用idList判重即可
                                answerBean.id = dNormArrBean.id;
                                answerBean.normaverage = dNormArrBean.normaverage;
                                answerBean.normstandard = dNormArrBean.normstandard;
                                answerBean.statisticalWeight = dNormArrBean.statisticalWeight;
                                // Later dimensionID01 values get optionsList here while the first
                                // one gets emptyList below; both lists are empty, so the
                                // serialised request looks the same either way.
                                answerBean.question = optionsList;
                            }
                        } else {
                            idList.add(questionBean.dimensionID01);
                            //第一维度赋值 只有第一次进来才需要进行赋值,然后用idList判重即可
                            answerBean.id = dNormArrBean.id;
                            answerBean.normaverage = dNormArrBean.normaverage;
                            answerBean.normstandard = dNormArrBean.normstandard;
                            answerBean.statisticalWeight = dNormArrBean.statisticalWeight;
                            answerBean.question = emptyList;
                        }

                    }
                }

            }
            //遍历完之后加入到预期参数中
            reqInfoBean.answer.addAll(firstBeans.values());
        }


        // Shares firstBeans and idList with the full block, so a dimensionID01 used there keeps
        // its bean. A bean is appended to answer only for a dimensionID01 not yet in
        // idList.
        if (midList != null && midList.size() > 0) {
            //有中级任务,从中级任务开始装
            for (int i = 0; i < midList.size(); i++) {
                //拿到第i个任务
                questionBean = midList.get(i);
                // A reused bean is already in answer, so the DimensionID02Beans added below appear
                // inside it without a second append; for example a mid question with dimensionId
                // 22 and dimensionID01 1 after the full example adds a DimensionID02Bean with id
                // 22 to that bean with id 1.
                answerBean = firstBeans.get(questionBean.dimensionID01);
                if (answerBean == null) {
                    answerBean = new AnswerBean();
                    answerBean.dimensionID02 = new ArrayList<>();
                    firstBeans.put(questionBean.dimensionID01, answerBean);
                }
                //循环第j个标准数据
                for (int j = 0; j < dNormArr.size(); j ++) {
                    // A fresh list per norm entry; it is only filled when the norm id equals this
                    // question's dimensionId.
                    List<AnswerEntity.OptionsBean> refquestionList = new ArrayList();
                    //得到当前标准数据
                    dNormArrBean = dNormArr.get(j);
                    //只要得到的ID与任务ID相同时就可以赋值了
                    if (dNormArrBean.id == questionBean.dimensionId) {
                        //相等的话,就可以提取出相应的答案
                        for (int k = 0; k < list.size(); k ++) {
                            chuanDate = list.get(k);
                            if (chuanDate.dimensionId == questionBean.dimensionId) {
                                refquestionList.add(chuanDate.options);
                            }
                        }
                        // This writes the dimensionID02Bean field rather than a local, so the
                        // field keeps the last mid-level bean after the call.
                        dimensionID02Bean = new DimensionID02Bean();
                        //由于是二级任务,所以dimensionID03直接传空集合即可
                        dimensionID02Bean.dimensionID03 = new ArrayList<>();
                        //赋值二级维度
                        dimensionID02Bean.id = dNormArrBean.id;
                        dimensionID02Bean.normaverage = dNormArrBean.normaverage;
                        dimensionID02Bean.normstandard = dNormArrBean.normstandard;
                        dimensionID02Bean.statisticalWeight = dNormArrBean.statisticalWeight;

                        dimensionID02Bean.question = refquestionList;
                        //如果满足条件,可以装配
                        answerBean.dimensionID02.add(dimensionID02Bean);

                    }
                    // If no norm entry matches this dimensionID01, a bean created in this block is
                    // never appended, and the DimensionID02Beans attached to it above do not reach
                    // the request.
                    if (questionBean.dimensionID01 == dNormArrBean.id) {
                        //表示第一维度的数值
                        if (idList != null && idList.size() > 0) {
                            if (!idList.contains(questionBean.dimensionID01)) {
                                //不相等,表示没有在idList集合里装入,
                                idList.add(questionBean.dimensionID01);
                                //给第一维度赋值
                                answerBean.id = dNormArrBean.id;
                                answerBean.normaverage = dNormArrBean.normaverage;
                                answerBean.normstandard = dNormArrBean.normstandard;
                                answerBean.statisticalWeight = dNormArrBean.statisticalWeight;
                                answerBean.question = emptyList;
                                // Appended as soon as its dimensionID01 is first seen, so
                                // mid-level beans follow the full-level ones in order of first
                                // appearance.
                                reqInfoBean.answer.add(answerBean);
                            }
                        } else {
                            idList.add(questionBean.dimensionID01);
                            //给第一维度赋值
                            answerBean.id = dNormArrBean.id;
                            answerBean.normaverage = dNormArrBean.normaverage;
                            answerBean.normstandard = dNormArrBean.normstandard;
                            answerBean.statisticalWeight = dNormArrBean.statisticalWeight;
                            answerBean.question = emptyList;
                            reqInfoBean.answer.add(answerBean);
                        }

                    }
                }
            }
        }

        // Base questions bypass firstBeans and idList: each gets a standalone AnswerBean with its
        // own norms, an empty dimensionID02 list and the answers whose dimensionId matches.
        if (baseList != null && baseList.size() > 0) {
            //有基础任务,从基础任务开始装
            for (int i = 0; i < baseList.size(); i++) {
                //拿到第i个任务
                questionBean = baseList.get(i);
                //循环第j个标准数据
                for (int j = 0; j < dNormArr.size(); j ++) {
                    //得到当前标准数据
                    dNormArrBean = dNormArr.get(j);
                    //只要得到的ID与任务ID相同时就可以赋值了
                    if (questionBean.dimensionId == dNormArrBean.id) {
                        List<AnswerEntity.OptionsBean> commonQuestionList = new ArrayList();
                        //相等的话,就可以提取出相应的答案
                        for (int k = 0; k < list.size(); k ++) {
                            chuanDate = list.get(k);
                            if (chuanDate.dimensionId == questionBean.dimensionId) {
                                commonQuestionList.add(chuanDate.options);
                            }
                        }
                        AnswerBean baseAnswerBean = new AnswerBean();
                        baseAnswerBean.id = dNormArrBean.id;
                        baseAnswerBean.dimensionID02 = new ArrayList<>();
                        baseAnswerBean.normaverage = dNormArrBean.normaverage;
                        baseAnswerBean.normstandard = dNormArrBean.normstandard;
                        baseAnswerBean.statisticalWeight = dNormArrBean.statisticalWeight;
                        baseAnswerBean.question = commonQuestionList;
                        //如果满足条件,可以装配
                        reqInfoBean.answer.add(baseAnswerBean);
                    }
                }
            }
        }

        // Logs the whole request as JSON under the tag answer_debug, including the userId and
        // every answer.
        Log.i("answer_debug", new Gson().toJson(reqInfoBean));

        return reqInfoBean;
    }
}
