/*
 * Accessor-based counterpart of AssennmentScoreBean with the same fields, except that score is a
 * double and inputtime is a single InputtimeInfo rather than a list.
 */
package agree.agree.vhs.healthrun.bean;

/**
 * description : 总评分接受对象
 */
public class AssennmentScoreInfo {
    private int assessmentId;
    private String cancel;
    private String id;
    private InputtimeInfo inputtime;
    /**
     * A double, so a fractional total such as 7.5 parses here, whereas Gson would reject that
     * value for an int field.
     */
    private double score;
    private String userId;



    public int getAssessmentId() {
        return assessmentId;
    }

    public String getCancel() {
        return cancel;
    }

    public String getId() {
        return id;
    }

    public InputtimeInfo getInputtime() {
        return inputtime;
    }

    public double getScore() {
        return score;
    }

    public String getUserId() {
        return userId;
    }

    public void setAssessmentId(int assessmentId) {
        this.assessmentId = assessmentId;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInputtime(InputtimeInfo inputtime) {
        this.inputtime = inputtime;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
