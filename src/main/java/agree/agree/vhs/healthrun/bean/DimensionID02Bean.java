/*
 * Second-level node of the sample tree shown in AnswerBean: norm figures, an int id, untyped
 * question entries and a list of DimensionID03Bean leaves.
 */
package agree.agree.vhs.healthrun.bean;

import java.util.List;

public class DimensionID02Bean {

    /**
     * normaverage : 0.437
     * id : 14
     * normstandard : 0.445
     * statisticalWeight : 0.285
     * question : []
     * dimensionID03 : [{"normaverage":0.421,"id":141,"normstandard":0.448,"statisticalWeight":0.314,"question":[]}]
     */

    public double normaverage;
    public int id;
    public double normstandard;
    public double statisticalWeight;
    public List<?> question;
    /**
     * Leaves of this node; an empty list means the dimension has no third level.
     */
    public List<DimensionID03Bean> dimensionID03;

}
