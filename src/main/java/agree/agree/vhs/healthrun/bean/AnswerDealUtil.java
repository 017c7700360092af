/*
 * Turns a list of answered questions into the nested request body OldRequEntity.ReqInfoBean. The
 * constructor parses the bundled catalogue into AllEntity. getResultForAnswer then takes the
 * answered assessment's questions, sorts them into three lists by depth, drops duplicate dimension
 * ids and builds nodes bottom-up: third-level nodes first, then second-level nodes that adopt
 * them, then top-level nodes that adopt those. Each node copies its norm figures from
 * AllEntity.dNormArr and gathers the answers whose dimensionId equals its id. All working lists
 * are instance fields filled during that call.
 */
package agree.agree.vhs.healthrun.bean;

import agree.agree.vhs.healthrun.utils.FilesUtils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AnswerDealUtil {
    int countAssessment = 8;
    private static final String TAG = "AnswerDealUtil";
    /**
     * Questions of the chosen assessment, split by depth: top-level ones (dimensionID01 is 0),
     * second-level ones (dimensionID02 is 0) and third-level ones (both set).
     */
    private ArrayList<AllEntity.AssessmentBean.QuestionBean> dimensionID01s = new ArrayList<>();
    private ArrayList<AllEntity.AssessmentBean.QuestionBean> dimensionID02s = new ArrayList<>();
    private ArrayList<AllEntity.AssessmentBean.QuestionBean> dimensionID03s = new ArrayList<>();
    /**
     * Third-level working nodes, each keeping its parent id in dimensionID02 until a second-level
     * node adopts it.
     */
    private ArrayList<OldRequEntity.ReqInfoBean.AnswerBean.DimensionID02Bean.DimensionID03Bean> dimensionID03Beans = new ArrayList<>();
    /**
     * Second-level working nodes, both those backed by a question and those built from a parent id
     * alone; each keeps dimensionID01 so a top-level node can find it.
     */
    private ArrayList<OldRequEntity.ReqInfoBean.AnswerBean.DimensionID02Bean> dimensionID02Beans = new ArrayList<>();
    private ArrayList<OldRequEntity.ReqInfoBean.AnswerBean.DimensionID02Bean.DimensionID03BeanReal> dimensionID03BeanReals = new ArrayList<>();
    /**
     * The finished top-level nodes; this list becomes ReqInfoBean.answer.
     */
    private ArrayList<OldRequEntity.ReqInfoBean.AnswerBean.DimensionID01BeanReal> dimensionID01BeanReals = new ArrayList<>();
    private List<AllEntity.AssessmentBean.QuestionBean> questions = new ArrayList<>();
    /**
     * Distinct parent ids taken from the built nodes, used to find parents that have no question
     * of their own.
     */
    private ArrayList<Integer> id02s = new ArrayList<>();
    private ArrayList<Integer> id01s = new ArrayList<>();
    private AllEntity allEntity;
    public AnswerDealUtil(Context context) {
        // If the parse yields null, the first check in getResultForAnswer skips the assessment
        // lookup.
        this.allEntity = new Gson().fromJson(FilesUtils.getAssestFile(context,"ChinaJsondata_Ch.txt"),AllEntity.class);
    }

    public static AnswerDealUtil getSingleInstance(Context context){
        AnswerDealUtil answerDealUtil = null;
        if ( answerDealUtil == null)
            answerDealUtil = new AnswerDealUtil(context);
        return answerDealUtil;
    }

    /**
     *
     * @param answerEntities 答题集合
     * @param currtime 当前时间
     * @param userID 用户身份ID
     * @return
     */
    public OldRequEntity.ReqInfoBean getResultForAnswer(List<AnswerEntity> answerEntities, String currtime, String userID){
        // Precondition: answerEntities holds at least one entry, because its first element
        // supplies the assessmentId used here and the assessmentId, countRules and questionnaireId
        // copied into the request at the end. The lookup stops at the first assessment with that
        // id and takes the question list of its first questionnaire only; with no match, questions
        // keeps its current value.
        if (answerEntities != null && allEntity != null && allEntity.assessment != null && allEntity.assessment.size() > 0 ){
            for (AllEntity.AssessmentBean assessmentBean : allEntity.assessment){
                if (assessmentBean.assessmentId == answerEntities.get(0).assessmentId){
                    questions = assessmentBean.Questionnaire.get(0).question;
                    break;
                }
            }
        }

        // Sorts each question by depth. For example, a question with dimensionID01 1,
        // dimensionID02 23 and dimensionId 231 fails the first two tests and goes to
        // dimensionID03s.
        if (questions != null && questions.size() > 0){
            for (AllEntity.AssessmentBean.QuestionBean questionBean : questions){
                if (questionBean.dimensionID01 == 0)
                    dimensionID01s.add(questionBean);
                else if (questionBean.dimensionID01 != 0 && questionBean.dimensionID02 == 0){
                    dimensionID02s.add(questionBean);
                }
                else if (questionBean.dimensionID01 != 0 && questionBean.dimensionID02 != 0){
                    dimensionID03s.add(questionBean);
                }
            }
            // Many questions share a dimension. Deduplicating by dimensionId gives one node per
            // dimension, while the answer loops below still gather every answer for that dimension
            // by matching dimensionId.
            removeSamePropertyElement(dimensionID01s);
            removeSamePropertyElement(dimensionID02s);
            removeSamePropertyElement(dimensionID03s);

            // Third-level pass: each deduplicated question whose dimensionId has a norm entry
            // becomes a DimensionID03Bean that carries that entry's figures and its dimensionID02
            // parent id. A question without a norm entry produces no node.
            for (AllEntity.AssessmentBean.QuestionBean questionBean : dimensionID03s){
                for (AllEntity.DNormArrBean dNormArrBean : allEntity.dNormArr){
                    if (questionBean.dimensionId == dNormArrBean.id){
                        OldRequEntity.ReqInfoBean.AnswerBean.DimensionID02Bean.DimensionID03Bean dimensionID03Bean = new OldRequEntity.ReqInfoBean.AnswerBean.DimensionID02Bean.DimensionID03Bean();
                        dimensionID03Bean.setNormaverage(dNormArrBean.normaverage);
                        dimensionID03Bean.setNormstandard(dNormArrBean.normstandard);
                        dimensionID03Bean.setStatisticalWeight(dNormArrBean.statisticalWeight);
                        dimensionID03Bean.setId(String.valueOf(dNormArrBean.id));
                        dimensionID03Bean.setDimensionID02(dNormArrBean.dimensionID02);
                        // Collects every answer tagged with this dimension id, in answer-list
                        // order, and stores the answer's options object itself.
                        for (AnswerEntity answerEntity:answerEntities){
                            if (answerEntity.dimensionId == dNormArrBean.id){
                                dimensionID03Bean.getQuestion().add(answerEntity.options);
                            }
                        }
                        dimensionID03Beans.add(dimensionID03Bean);
                    }
                }
            }
        }

        // Second-level pass: builds one node for each deduplicated second-level question with a
        // norm entry, then adopts every third-level node whose stored parent id equals this id.
        // Each adopted node is rewrapped as a DimensionID03BeanReal so its figures sit in that
        // subclass's own public fields.
        for(AllEntity.AssessmentBean.QuestionBean questionBean :dimensionID02s){
            for (AllEntity.DNormArrBean dNormArrBean : allEntity.dNormArr){
                if (questionBean.dimensionId == dNormArrBean.id){
                    OldRequEntity.ReqInfoBean.AnswerBean.DimensionID02Bean dimensionID02Bean = new OldRequEntity.ReqInfoBean.AnswerBean.DimensionID02Bean();
                    dimensionID02Bean.normaverage = dNormArrBean.normaverage;
                    dimensionID02Bean.normstandard = dNormArrBean.normstandard;
                    dimensionID02Bean.statisticalWeight = dNormArrBean.statisticalWeight;
                    dimensionID02Bean.id = String.valueOf(dNormArrBean.id);
                    dimensionID02Bean.dimensionID01 = dNormArrBean.dimensionID01;
                    for (AnswerEntity answerEntity:answerEntities){
                        if (answerEntity.dimensionId == dNormArrBean.id){
                            dimensionID02Bean.question.add(answerEntity.options);
                        }
                    }
                    for (OldRequEntity.ReqInfoBean.AnswerBean.DimensionID02Bean.DimensionID03Bean dimensionID03Bean : dimensionID03Beans){
                        if (dimensionID03Bean.getDimensionID02() == dNormArrBean.id){
                            OldRequEntity.ReqInfoBean.AnswerBean.DimensionID02Bean.DimensionID03BeanReal dimensionID03BeanReal =new OldRequEntity.ReqInfoBean.AnswerBean.DimensionID02Bean.DimensionID03BeanReal();
                            dimensionID03BeanReal.id=dimensionID03Bean.getId();
                            dimensionID03BeanReal.normaverage=dimensionID03Bean.getNormaverage();
                            dimensionID03BeanReal.normstandard=dimensionID03Bean.getNormstandard();
                            // The new node points at the same question list instance as its source
                            // bean.
                            dimensionID03BeanReal.question=dimensionID03Bean.getQuestion();
                            dimensionID03BeanReal.statisticalWeight=dimensionID03Bean.getStatisticalWeight();
                            dimensionID02Bean.dimensionID03.add(dimensionID03BeanReal);
                        }
                    }
                    dimensionID02Beans.add(dimensionID02Bean);
                }
            }
        }

        // Gathers each distinct parent id referenced by the third-level nodes, in the order first
        // seen.
        for (OldRequEntity.ReqInfoBean.AnswerBean.DimensionID02Bean.DimensionID03Bean dimensionID03Bean : dimensionID03Beans){
            if (!id02s.contains(dimensionID03Bean.getDimensionID02())){
                id02s.add(dimensionID03Bean.getDimensionID02());
            }
        }

        // Fills in second-level parents that have no question of their own. For example,
        // third-level node 141 with parent 14 still ends up under a node 14 built from the norm
        // table alone, with the same answer gathering and child adoption as above.
        for (Integer integer : id02s){
            boolean ifHave = false;
            for (OldRequEntity.ReqInfoBean.AnswerBean.DimensionID02Bean dimensionID02Bean : dimensionID02Beans){
                // Node ids were written with String.valueOf of an int, so parsing them back here
                // always succeeds.
                if (integer == Integer.parseInt(dimensionID02Bean.id)){
                    ifHave = true;
                }
            }

            if (!ifHave){
                for (AllEntity.DNormArrBean dNormArrBean : allEntity.dNormArr){
                    if (dNormArrBean.id == integer){
                        OldRequEntity.ReqInfoBean.AnswerBean.DimensionID02Bean dimensionID02Bean = new OldRequEntity.ReqInfoBean.AnswerBean.DimensionID02Bean();
                        dimensionID02Bean.normaverage = dNormArrBean.normaverage;
                        dimensionID02Bean.normstandard = dNormArrBean.normstandard;
                        dimensionID02Bean.statisticalWeight = dNormArrBean.statisticalWeight;
                        dimensionID02Bean.id = String.valueOf(dNormArrBean.id);
                        dimensionID02Bean.dimensionID01 = dNormArrBean.dimensionID01;
                        for (AnswerEntity answerEntity:answerEntities){
                            if (answerEntity.dimensionId == dNormArrBean.id){
                                dimensionID02Bean.question.add(answerEntity.options);
                            }
                        }
                        for (OldRequEntity.ReqInfoBean.AnswerBean.DimensionID02Bean.DimensionID03Bean dimensionID03Bean : dimensionID03Beans){
                            if (dimensionID03Bean.getDimensionID02() == dNormArrBean.id){
                                OldRequEntity.ReqInfoBean.AnswerBean.DimensionID02Bean.DimensionID03BeanReal dimensionID03BeanReal =new OldRequEntity.ReqInfoBean.AnswerBean.DimensionID02Bean.DimensionID03BeanReal();
                                dimensionID03BeanReal.id=dimensionID03Bean.getId();
                                dimensionID03BeanReal.normaverage=dimensionID03Bean.getNormaverage();
                                dimensionID03BeanReal.normstandard=dimensionID03Bean.getNormstandard();
                                dimensionID03BeanReal.question=dimensionID03Bean.getQuestion();
                                dimensionID03BeanReal.statisticalWeight=dimensionID03Bean.getStatisticalWeight();
                                dimensionID02Bean.dimensionID03.add(dimensionID03BeanReal);
                            }
                        }
                        dimensionID02Beans.add(dimensionID02Bean);
                    }
                }
            }
        }



        // Top-level pass: the same pattern one level up, adopting each second-level node whose
        // dimensionID01 equals this id and copying it into a DimensionID02BeanReal.
        for(AllEntity.AssessmentBean.QuestionBean questionBean :dimensionID01s){
            for (AllEntity.DNormArrBean dNormArrBean : allEntity.dNormArr){
                if (questionBean.dimensionId == dNormArrBean.id){
                    OldRequEntity.ReqInfoBean.AnswerBean.DimensionID01BeanReal dimensionID01bean = new OldRequEntity.ReqInfoBean.AnswerBean.DimensionID01BeanReal();
                    dimensionID01bean.normaverage = dNormArrBean.normaverage;
                    dimensionID01bean.normstandard = dNormArrBean.normstandard;
                    dimensionID01bean.statisticalWeight = dNormArrBean.statisticalWeight;
                    dimensionID01bean.id = String.valueOf(dNormArrBean.id);
                    for (AnswerEntity answerEntity:answerEntities){
                        if (answerEntity.dimensionId == dNormArrBean.id){
                            dimensionID01bean.question.add(answerEntity.options);
                        }
                    }
                    for (OldRequEntity.ReqInfoBean.AnswerBean.DimensionID02Bean dimensionID02Bean : dimensionID02Beans){
                        if (dimensionID02Bean.dimensionID01 == dNormArrBean.id){
                            OldRequEntity.ReqInfoBean.AnswerBean.DimensionID02BeanReal dimensionID02BeanReal = new OldRequEntity.ReqInfoBean.AnswerBean.DimensionID02BeanReal();
                            dimensionID02BeanReal.id = dimensionID02Bean.id;
                            // The child list and the answer list are shared by reference with the
                            // second-level node.
                            dimensionID02BeanReal.dimensionID03 = dimensionID02Bean.dimensionID03;
                            dimensionID02BeanReal.question = dimensionID02Bean.question;
                            dimensionID02BeanReal.normaverage = dimensionID02Bean.normaverage;
                            dimensionID02BeanReal.normstandard = dimensionID02Bean.normstandard;
                            dimensionID02BeanReal.statisticalWeight = dimensionID02Bean.statisticalWeight;
                            dimensionID01bean.dimensionID02.add(dimensionID02BeanReal);
                        }
                    }
                    dimensionID01BeanReals.add(dimensionID01bean);
                }
            }
        }

        // Includes ids from synthesized second-level nodes, so a chain of parents built only from
        // the norm table still reaches a top-level node.
        for (OldRequEntity.ReqInfoBean.AnswerBean.DimensionID02Bean dimensionID02Bean : dimensionID02Beans){
            if (!id01s.contains(dimensionID02Bean.dimensionID01)){
                id01s.add(dimensionID02Bean.dimensionID01);
            }
        }

        // Same gap filling as for the second level: a top-level id without a node gets one built
        // from dNormArr, and that node adopts its second-level children.
        for (Integer integer : id01s){
            boolean ifHave = false;
            for (OldRequEntity.ReqInfoBean.AnswerBean.DimensionID01BeanReal dimension01Bean : dimensionID01BeanReals){
                if (integer == Integer.parseInt(dimension01Bean.id)){
                    ifHave = true;
                }
            }

            if (!ifHave){
                for (AllEntity.DNormArrBean dNormArrBean : allEntity.dNormArr){
                    if (integer == dNormArrBean.id){
                        OldRequEntity.ReqInfoBean.AnswerBean.DimensionID01BeanReal dimensionID01bean = new OldRequEntity.ReqInfoBean.AnswerBean.DimensionID01BeanReal();
                        dimensionID01bean.normaverage = dNormArrBean.normaverage;
                        dimensionID01bean.normstandard = dNormArrBean.normstandard;
                        dimensionID01bean.statisticalWeight = dNormArrBean.statisticalWeight;
                        dimensionID01bean.id = String.valueOf(dNormArrBean.id);
                        for (AnswerEntity answerEntity:answerEntities){
                            if (answerEntity.dimensionId == dNormArrBean.id){
                                dimensionID01bean.question.add(answerEntity.options);
                            }
                        }
                        for (OldRequEntity.ReqInfoBean.AnswerBean.DimensionID02Bean dimensionID02Bean : dimensionID02Beans){
                            if (dimensionID02Bean.dimensionID01 == dNormArrBean.id){
                                OldRequEntity.ReqInfoBean.AnswerBean.DimensionID02BeanReal dimensionID02BeanReal = new OldRequEntity.ReqInfoBean.AnswerBean.DimensionID02BeanReal();
                                dimensionID02BeanReal.id = dimensionID02Bean.id;
                                dimensionID02BeanReal.normstandard = dimensionID02Bean.normstandard;
                                dimensionID02BeanReal.statisticalWeight = dimensionID02Bean.statisticalWeight;
                                dimensionID02BeanReal.normaverage = dimensionID02Bean.normaverage;
                                dimensionID02BeanReal.question = dimensionID02Bean.question;
                                dimensionID02BeanReal.dimensionID03 = dimensionID02Bean.dimensionID03;
                                dimensionID01bean.dimensionID02.add(dimensionID02BeanReal);
                            }
                        }
                        dimensionID01BeanReals.add(dimensionID01bean);
                    }
                }
            }
        }


        Log.i(TAG, dimensionID01BeanReals.size()+"");
        // Assembles the request: answer is the top-level list, currtime is stored unchanged as
        // answerEnd, and the ids and countRules come from the first answer.
        OldRequEntity.ReqInfoBean reqInfoBean = new OldRequEntity.ReqInfoBean();
        reqInfoBean.answer = dimensionID01BeanReals;
        reqInfoBean.answerEnd=currtime;
        reqInfoBean.assessmentId=String.valueOf(answerEntities.get(0).assessmentId);
        reqInfoBean.assessment01=1;//总评估
        reqInfoBean.countAssessment="8";//评估类是个数
        reqInfoBean.countRules=answerEntities.get(0).countRules;
        reqInfoBean.questionnaireId=answerEntities.get(0).questionnaireId;
        reqInfoBean.answer=dimensionID01BeanReals;
        // A fixed literal for every request built here.
        reqInfoBean.deviceForm="Android";
        reqInfoBean.userId = userID;
        return reqInfoBean;
    }


    //去除集合中dimensionId重复的对象
    public void removeSamePropertyElement(ArrayList<AllEntity.AssessmentBean.QuestionBean> dimensionID03s) {
        // Removes later elements whose dimensionId equals an earlier one, so the first occurrence
        // of each id survives in place. The inner loop walks from the end toward i, so removing
        // index j never shifts an element that is still to be checked. For example, ids [5, 7, 5,
        // 5] become [5, 7]. Empty and one-element lists pass through unchanged.
        for (int i = 0; i < dimensionID03s.size()-1; i++) {
            for (int j = dimensionID03s.size()-1; j >i ; j--) {

                if (dimensionID03s.get(j).dimensionId==dimensionID03s.get(i).dimensionId) {
                    dimensionID03s.remove(j);
                }
            }
        }
    }
}
