/*
 * Holds the data of one registration in private fields reached only through getters and setters: a
 * registration date, a start and end date, two version strings and a list of dimension scores. No
 * setter validates or copies its input. Dates therefore stay in whatever string form the caller
 * supplies, and the stored list is the caller's own list object.
 */
package agree.agree.vhs.healthrun.bean;

import java.util.List;

/**
 * 注册实体类
 */

public class RegisterInfo {
    private String date;//注册时间（示例）
    private String startDate;//开始时间（示例）
    private String endDate;//结束时间（示例）
    private String happinessVersion;//幸福版本
    private String appVersion;//APP版本
    /**
     * getAssennmentScore hands back this same list reference, so changes made through it alter
     * this object's state. It is null until setAssennmentScore runs.
     */
    private List<AssennmentScoreInfo> assennmentScore;//维度得分（数组）

    public String getAppVersion() {
        return appVersion;
    }

    public List<AssennmentScoreInfo> getAssennmentScore() {
        return assennmentScore;
    }

    public String getDate() {
        return date;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getHappinessVersion() {
        return happinessVersion;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAssennmentScore(List<AssennmentScoreInfo> assennmentScore) {
        this.assennmentScore = assennmentScore;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setHappinessVersion(String happinessVersion) {
        this.happinessVersion = happinessVersion;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}
