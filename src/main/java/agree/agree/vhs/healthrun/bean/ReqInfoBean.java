/*
 * Holds one questionnaire request: who sent it, from which device and in which language, which
 * questionnaire, assessment and norm number apply, a year value, the answers and an end value.
 * Every field is private except answer, which is public and also has a getter and setter, so code
 * may reach that list either way. Setters store values as given, without checks or copies.
 */
package agree.agree.vhs.healthrun.bean;

import java.util.List;

public class ReqInfoBean {
    /**
     * assessment01 is a boxed Integer, so unlike the int fields it is null until set. Unboxing the
     * getter's null result into an int would throw NullPointerException.
     */
    private Integer assessment01;
    private String deviceForm;//设备来源
    private String userId;//用户ID
    private String language;//语言切换
    /**
     * The int fields default to 0 when never set. That default cannot be told apart from a real
     * value of 0.
     */
    private int questionnaireId;//问卷ID
    private int assessmentId;//评定ID
    private int countRules;//常模号
    private int countAssessment;//上次评定记录
    private String year; //测定生日记录id
    /**
     * Because answer is public, code can replace or null the list without going through setAnswer.
     */
    public List<AnswerBean> answer;//答案
    private String answerEnd;

    public List<AnswerBean> getAnswer() {
        return answer;
    }

    public String getAnswerEnd() {
        return answerEnd;
    }

    public Integer getAssessment01() {
        return assessment01;
    }

    public int getAssessmentId() {
        return assessmentId;
    }

    public int getCountAssessment() {
        return countAssessment;
    }

    public int getCountRules() {
        return countRules;
    }

    public String getDeviceForm() {
        return deviceForm;
    }

    public String getLanguage() {
        return language;
    }

    public int getQuestionnaireId() {
        return questionnaireId;
    }

    public String getUserId() {
        return userId;
    }

    public String getYear() {
        return year;
    }

    public void setAnswer(List<AnswerBean> answer) {
        this.answer = answer;
    }

    public void setAnswerEnd(String answerEnd) {
        this.answerEnd = answerEnd;
    }

    public void setAssessment01(Integer assessment01) {
        this.assessment01 = assessment01;
    }

    public void setAssessmentId(int assessmentId) {
        this.assessmentId = assessmentId;
    }

    public void setCountAssessment(int countAssessment) {
        this.countAssessment = countAssessment;
    }

    public void setCountRules(int countRules) {
        this.countRules = countRules;
    }

    public void setDeviceForm(String deviceForm) {
        this.deviceForm = deviceForm;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setQuestionnaireId(int questionnaireId) {
        this.questionnaireId = questionnaireId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
