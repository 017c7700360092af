/*
 * Groups a total-score string, an assessment score object and a list of dimension entries in
 * public fields, with no accessors.
 */
package agree.agree.vhs.healthrun.bean;

import java.util.List;

public class QuestionMessageBean {
    public String avgScore;   //总得分
    public  AsseementScoreInfo assessmentScore;
    public List<DimensionIdBean> dimension02;  //维度
}
