/*
 * Holds start and end date strings and a list of dimension scores. Java serialization of it also
 * requires every list element to be Serializable.
 */
package agree.agree.vhs.healthrun.bean;

import java.io.Serializable;
import java.util.List;

public class RegisterBean implements Serializable{
   public String startDate; //开始时间
    public String endDate; //结束时间
    public List<AssennmentScoreBean> assennmentScore;  //维度得分

}
