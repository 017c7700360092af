/*
 * Pairs a chosen option with its questionPro value and its dimension and assessment ids.
 */
package agree.agree.vhs.healthrun.bean;

public class ChuanDate {
    public int questionPro;
    public OptionsInfo options;
    public int dimensionId;//小维度id
    public int assessmentId;//评估类id

}
