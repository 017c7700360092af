/*
 * Public-field form of a total assessment score, where score is an int and inputtime is a list.
 */
package agree.agree.vhs.healthrun.bean;

import java.util.List;

public class AssennmentScoreBean {
    public int assessmentId;
    public String cancel;
    public String id;
    public int score;
    public String userId;
    public List<InputtimeBean> inputtime;

}
