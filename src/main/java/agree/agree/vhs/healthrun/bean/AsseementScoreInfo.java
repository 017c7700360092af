/*
 * One score record in the shape of its Javadoc sample: original, weighted, Z and percentile
 * scores, a gradeName and a begin time that reuses AllEntity's BeginTimeBean. Gson fills the
 * String id fields from numeric JSON values as well.
 */
package agree.agree.vhs.healthrun.bean;

public  class  AsseementScoreInfo {
    /**
     * beginTime : {"date":9,"day":4,"hours":16,"minutes":14,"month":10,"seconds":10,"time":1512807250000,"timezoneOffset":-480,"year":117}
     * scoreZ : -1.0
     * scoreWeighting : 1.428
     * assessmentId : 7
     * gradeName : 较差
     * id : 4
     * scorePercentile : 15.0
     * dimensionId : 0
     * scoreOriginal : 7.0
     */

    public AllEntity.AssessmentBean.BeginTimeBean beginTime;
    public double scoreZ;
    public double scoreWeighting;
    public String assessmentId;
    public String gradeName;
    public String id;
    public String userId;
    public double scorePercentile;
    public String dimensionId;
    public double scoreOriginal;

}
