/*
 * Leaf node of the AnswerBean tree: norm figures, an int id and a question list with untyped
 * elements, and no children below it.
 */
package agree.agree.vhs.healthrun.bean;

import java.util.List;

public class DimensionID03Bean {

    /**
     * normaverage : 0.421
     * id : 141
     * normstandard : 0.448
     * statisticalWeight : 0.314
     * question : []
     */

    public double normaverage;
    public int id;
    public double normstandard;
    public double statisticalWeight;
    public List<?> question;

}
