/*
 * Models one top-level dimension node of a scoring tree: norm figures, a list of question entries
 * and a dimensionID02 list of DimensionID02Bean children, which in turn hold DimensionID03Bean
 * leaves. It is separate from OldRequEntity.ReqInfoBean.AnswerBean, which sits inside the request
 * body that AnswerDealUtil assembles.
 */
package agree.agree.vhs.healthrun.bean;

import java.util.List;

public class AnswerBean {


    /**
     * normaverage : 0.44
     * id : 1
     * normstandard : 0.445
     * statisticalWeight : 0.285
     * question : []
     * dimensionID02 : [{"normaverage":0.423,"id":11,"normstandard":0.347,"statisticalWeight":0.334,"question":[],"dimensionID03":[]},{"normaverage":0.423,"id":12,"normstandard":0.347,"statisticalWeight":0.334,"question":[],"dimensionID03":[]},{"normaverage":0.437,"id":13,"normstandard":0.445,"statisticalWeight":0.285,"question":[],"dimensionID03":[]},{"normaverage":0.437,"id":14,"normstandard":0.445,"statisticalWeight":0.285,"question":[],"dimensionID03":[{"normaverage":0.421,"id":141,"normstandard":0.448,"statisticalWeight":0.314,"question":[]}]},{"normaverage":0.594,"id":21,"normstandard":0.165,"statisticalWeight":0.381,"question":[],"dimensionID03":[]},{"normaverage":0.594,"id":22,"normstandard":0.165,"statisticalWeight":0.381,"question":[],"dimensionID03":[]},{"normaverage":0.596,"id":23,"normstandard":0.11,"statisticalWeight":0.305,"question":[],"dimensionID03":[{"normaverage":0.354,"id":221,"normstandard":0.119,"statisticalWeight":0.132,"question":[]},{"normaverage":0.43,"id":231,"normstandard":0.125,"statisticalWeight":0.089,"question":[]},{"normaverage":0.43,"id":232,"normstandard":0.125,"statisticalWeight":0.089,"question":[]},{"normaverage":0.43,"id":233,"normstandard":0.125,"statisticalWeight":0.089,"question":[]},{"normaverage":0.714,"id":24,"normstandard":0.202,"statisticalWeight":0.204,"question":[],"dimensionID03":[{"normaverage":0.663,"id":241,"normstandard":0.26,"statisticalWeight":0.151,"question":[]},{"normaverage":0.663,"id":242,"normstandard":0.26,"statisticalWeight":0.151,"question":[]}]}]}]
     */

    public double normaverage;
    /**
     * The id is an int here, whereas the request-side node classes in OldRequEntity hold ids as
     * Strings.
     */
    public int id;
    public double normstandard;
    public double statisticalWeight;
    /**
     * The element type is a wildcard, so Gson has no concrete class for the entries and reads them
     * as untyped objects.
     */
    public List<?> question;
    /**
     * Child nodes of the second level; each can carry its own third-level list.
     */
    public List<DimensionID02Bean> dimensionID02;

}
