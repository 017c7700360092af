/*
 * Holds the detail of an assessment report: an assessment time string, a list of per-dimension
 * report rows, and one object grouping points into bad, good and normal string arrays. Both inner
 * classes are non-static and package-private. Code outside this package cannot name their types,
 * though it still receives them from the public getters.
 */
package agree.agree.vhs.healthrun.bean;

import java.util.List;

/**
 * 测评报告详情实体类
 */

public class TestReportDetailResult {
    /**
     * assessmentTime is kept as a raw string; nothing here parses it or checks its format.
     */
    private String assessmentTime;//评定时间
    private List<TestReports>  report;//维度
    /**
     * points is null until setPoints runs, so getPoints may return null.
     */
    private TestReportPoints points;

    public String getAssessmentTime() {
        return assessmentTime;
    }

    public TestReportPoints getPoints() {
        return points;
    }

    public List<TestReports> getReport() {
        return report;
    }

    public void setAssessmentTime(String assessmentTime) {
        this.assessmentTime = assessmentTime;
    }

    public void setPoints(TestReportPoints points) {
        this.points = points;
    }

    public void setReport(List<TestReports> report) {
        this.report = report;
    }

    /**
     * Each row describes one dimension of one assessment. Every score and grade is kept as a
     * string, so it must be parsed before any arithmetic or numeric comparison.
     */
    class TestReports{
        private String assessmentId;//评定序列号（之后所有请求需要带此参）
        private String dimensionId;//维度ID（如：00表示总的得分）
        private String dimensionName;//维度名字（如果ID为00，则为空字符串）
        private String gradeDetail;//等级（注：字符串类型）
        private String scoreOriginal;//原始分
        private String scorePercentile;//百分数

        public String getAssessmentId() {
            return assessmentId;
        }

        public String getDimensionId() {
            return dimensionId;
        }

        public String getDimensionName() {
            return dimensionName;
        }

        public String getGradeDetail() {
            return gradeDetail;
        }

        public String getScoreOriginal() {
            return scoreOriginal;
        }

        public String getScorePercentile() {
            return scorePercentile;
        }

        public void setAssessmentId(String assessmentId) {
            this.assessmentId = assessmentId;
        }

        public void setDimensionId(String dimensionId) {
            this.dimensionId = dimensionId;
        }

        public void setDimensionName(String dimensionName) {
            this.dimensionName = dimensionName;
        }

        public void setGradeDetail(String gradeDetail) {
            this.gradeDetail = gradeDetail;
        }

        public void setScoreOriginal(String scoreOriginal) {
            this.scoreOriginal = scoreOriginal;
        }

        public void setScorePercentile(String scorePercentile) {
            this.scorePercentile = scorePercentile;
        }
    }

    /**
     * The three arrays are stored and returned by reference, so a caller that edits a returned
     * array changes this object. Each array is null until its setter runs.
     */
    class TestReportPoints{
        private String[] badPoints;//不足之处
        private String[] goodPoints;//好的方面
        private String[] normalPoints;//正常维度
        public String[] getBadPoints() {
            return badPoints;
        }

        public String[] getGoodPoints() {
            return goodPoints;
        }

        public String[] getNormalPoints() {
            return normalPoints;
        }

        public void setBadPoints(String[] badPoints) {
            this.badPoints = badPoints;
        }

        public void setGoodPoints(String[] goodPoints) {
            this.goodPoints = goodPoints;
        }

        public void setNormalPoints(String[] normalPoints) {
            this.normalPoints = normalPoints;
        }
    }
}
