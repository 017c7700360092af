/*
 * Defines the request body that AnswerDealUtil.getResultForAnswer assembles: a ReqInfo part with
 * the nested answer tree and request metadata, and a SYS_HEAD part of header strings. The tree has
 * three levels: DimensionID01BeanReal nodes hold DimensionID02BeanReal children, which hold
 * third-level nodes. DimensionID02Bean and DimensionID03Bean are working forms that keep a parent
 * id for linking, and their contents are copied into the Real classes that make up the finished
 * tree. Gson maps fields by name, so renaming a field changes its JSON key.
 */
package agree.agree.vhs.healthrun.bean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class OldRequEntity {
    /**
     * ReqInfo : {"answer":[{"normaverage":0.44,"id":1,"normstandard":0.445,"statisticalWeight":0.285,"question":[],"dimensionID02":[{"normaverage":0.423,"id":11,"normstandard":0.347,"statisticalWeight":0.334,"question":[],"dimensionID03":[]},{"normaverage":0.423,"id":12,"normstandard":0.347,"statisticalWeight":0.334,"question":[],"dimensionID03":[]},{"normaverage":0.437,"id":13,"normstandard":0.445,"statisticalWeight":0.285,"question":[],"dimensionID03":[]},{"normaverage":0.437,"id":14,"normstandard":0.445,"statisticalWeight":0.285,"question":[],"dimensionID03":[{"normaverage":0.421,"id":141,"normstandard":0.448,"statisticalWeight":0.314,"question":[]}]},{"normaverage":0.594,"id":21,"normstandard":0.165,"statisticalWeight":0.381,"question":[],"dimensionID03":[]},{"normaverage":0.594,"id":22,"normstandard":0.165,"statisticalWeight":0.381,"question":[],"dimensionID03":[]},{"normaverage":0.596,"id":23,"normstandard":0.11,"statisticalWeight":0.305,"question":[],"dimensionID03":[{"normaverage":0.354,"id":221,"normstandard":0.119,"statisticalWeight":0.132,"question":[]},{"normaverage":0.43,"id":231,"normstandard":0.125,"statisticalWeight":0.089,"question":[]},{"normaverage":0.43,"id":232,"normstandard":0.125,"statisticalWeight":0.089,"question":[]},{"normaverage":0.43,"id":233,"normstandard":0.125,"statisticalWeight":0.089,"question":[]},{"normaverage":0.714,"id":24,"normstandard":0.202,"statisticalWeight":0.204,"question":[],"dimensionID03":[{"normaverage":0.663,"id":241,"normstandard":0.26,"statisticalWeight":0.151,"question":[]},{"normaverage":0.663,"id":242,"normstandard":0.26,"statisticalWeight":0.151,"question":[]}]}]}]},{"normaverage":0.54,"id":3,"normstandard":0.193,"statisticalWeight":0.285,"question":[],"dimensionID02":[{"normaverage":0.54,"id":31,"normstandard":0.193,"statisticalWeight":0.285,"question":[],"dimensionID03":[]}]},{"normaverage":0.512,"id":4,"normstandard":0.176,"statisticalWeight":0.43,"question":[],"dimensionID02":[{"normaverage":0.499,"id":41,"normstandard":0.178,"statisticalWeight":0.581,"question":[],"dimensionID03":[]},{"normaverage":0.506,"id":42,"normstandard":0.146,"statisticalWeight":0.419,"question":[],"dimensionID03":[]},{"normaverage":0.506,"id":43,"normstandard":0.146,"statisticalWeight":0.419,"question":[],"dimensionID03":[]},{"normaverage":0.506,"id":44,"normstandard":0.146,"statisticalWeight":0.419,"question":[],"dimensionID03":[]},{"normaverage":0.506,"id":45,"normstandard":0.146,"statisticalWeight":0.419,"question":[],"dimensionID03":[]},{"normaverage":0.506,"id":46,"normstandard":0.146,"statisticalWeight":0.419,"question":[],"dimensionID03":[]},{"normaverage":0.541,"id":47,"normstandard":0.207,"statisticalWeight":0.335,"question":[],"dimensionID03":[{"normaverage":0.687,"id":471,"normstandard":0.193,"statisticalWeight":0.189,"question":[]},{"normaverage":0.376,"id":472,"normstandard":0.14,"statisticalWeight":0.146,"question":[]}]}]},{"normaverage":0.682,"id":5,"normstandard":0.194,"statisticalWeight":0.318,"question":[],"dimensionID02":[{"normaverage":0.673,"id":51,"normstandard":0.224,"statisticalWeight":0.223,"question":[],"dimensionID03":[]},{"normaverage":0.24,"id":52,"normstandard":0.116,"statisticalWeight":0.218,"question":[],"dimensionID03":[]},{"normaverage":0.767,"id":53,"normstandard":0.142,"statisticalWeight":0.022,"question":[],"dimensionID03":[]},{"normaverage":0.505,"id":54,"normstandard":0.184,"statisticalWeight":0.226,"question":[],"dimensionID03":[]},{"normaverage":0.762,"id":55,"normstandard":0.132,"statisticalWeight":0.311,"question":[],"dimensionID03":[]}]}],"answerEnd":226,"assessmentId":"1","assessment01":1,"countAssessment":"8","countRules":"88#89#90#92#93","questionnaireId":"OHT","deviceForm":"Android"}
     * SYS_HEAD : {"TransServiceCode":"AlcoholQuestionnaire"}
     */

    public ReqInfoBean ReqInfo;
    /**
     * Both field names are spelled exactly as their JSON keys.
     */
    public SYS_HEADBean SYS_HEAD;

    public static class ReqInfoBean {

        /**
         * Top-level nodes of the answer tree; each one nests its second- and third-level nodes.
         */
        public List<AnswerBean.DimensionID01BeanReal> answer;
        /**
         * getResultForAnswer stores its currtime argument here unchanged.
         */
        public String answerEnd;
        public String assessmentId;
        /**
         * Boxed, so an unset value stays null, which default Gson leaves out of the JSON;
         * getResultForAnswer sets it to 1.
         */
        public Integer assessment01;
        public String countAssessment;
        /**
         * Copied from the first answer; the sample above shows a '#'-separated string.
         */
        public String countRules;
        public String questionnaireId;
        public String deviceForm;
        public String userId;

        /**
         * Acts as the enclosing scope for the node classes; getResultForAnswer builds
         * DimensionID01BeanReal instances for the top level, not instances of this class.
         */
        public static class AnswerBean {

            public List<DimensionID02Bean> dimensionID02 = new ArrayList<>();
            public List<AnswerEntity.OptionsBean> question = new ArrayList<>();
            public String id;
            public double normaverage;
            public double normstandard;
            public double statisticalWeight;


            /**
             * Working form of a second-level node. getResultForAnswer fills it, uses dimensionID01
             * to find its top-level parent, then copies it into a DimensionID02BeanReal.
             */
            public static class DimensionID02Bean {

                /**
                 * normaverage : 0.423
                 * id : 11
                 * normstandard : 0.347
                 * statisticalWeight : 0.334
                 * question : []
                 * dimensionID03 : []
                 */

                public int dimensionID01;
                public double normaverage;
                public String id;
                public double normstandard;
                public double statisticalWeight;
                /**
                 * Holds the DimensionID03BeanReal nodes adopted by getResultForAnswer; the same
                 * list is then handed on by reference to the DimensionID02BeanReal copy.
                 */
                public List<DimensionID03Bean> dimensionID03 = new ArrayList<>();
                /**
                 * Answers whose dimensionId equals this node's id, shared by reference with the
                 * DimensionID02BeanReal copy.
                 */
                public List<AnswerEntity.OptionsBean> question = new ArrayList<>();



                public static class DimensionID03Bean {

                    /**
                     * normaverage : 0.421
                     * id : 141
                     * normstandard : 0.448
                     * statisticalWeight : 0.314
                     * question : []
                     */
                    @Expose
                    private transient double normaverage;
                    @Expose
                    private transient String id;
                    @Expose
                    private transient double normstandard;
                    @Expose
                    private transient double statisticalWeight;
                    /**
                     * Parent second-level id. getResultForAnswer compares it with norm-table ids
                     * to attach this node and to list parents that need a node built for them.
                     */
                    private int dimensionID02;
                    /**
                     * getResultForAnswer appends answers through getQuestion, and the
                     * DimensionID03BeanReal built from this bean then points at the same list.
                     */
                    public transient List<AnswerEntity.OptionsBean> question = new ArrayList<>();

                    public double getNormaverage() {
                        return normaverage;
                    }

                    public void setNormaverage(double normaverage) {
                        this.normaverage = normaverage;
                    }

                    public String getId() {
                        return id;
                    }

                    public void setId(String id) {
                        this.id = id;
                    }

                    public double getNormstandard() {
                        return normstandard;
                    }

                    public void setNormstandard(double normstandard) {
                        this.normstandard = normstandard;
                    }

                    public double getStatisticalWeight() {
                        return statisticalWeight;
                    }

                    public void setStatisticalWeight(double statisticalWeight) {
                        this.statisticalWeight = statisticalWeight;
                    }

                    public List<AnswerEntity.OptionsBean> getQuestion() {
                        return question;
                    }

                    public void setQuestion(List<AnswerEntity.OptionsBean> question) {
                        this.question = question;
                    }

                    public int getDimensionID02() {
                        return dimensionID02;
                    }

                    public void setDimensionID02(int dimensionID02) {
                        this.dimensionID02 = dimensionID02;
                    }
                }

                /**
                 * Tree form of a third-level node. Its public fields hide the parent's same-named
                 * transient fields, so getResultForAnswer copies values from the getters into
                 * these. Because the parent's copies are transient, Gson sees one field per name
                 * and writes these.
                 */
                public static class DimensionID03BeanReal extends  DimensionID03Bean{
                    /**
                     * normaverage : 0.421
                     * id : 141
                     * normstandard : 0.448
                     * statisticalWeight : 0.314
                     * question : []
                     */
                    public double normaverage;
                    public String id;
                    public double normstandard;
                    public double statisticalWeight;
                    /**
                     * Starts as an empty list, but getResultForAnswer replaces it with the source
                     * bean's list.
                     */
                    public List<AnswerEntity.OptionsBean> question = new ArrayList<>();
                }



            }

            /**
             * Top-level tree node: figures and id copied from the norm table, the answers for its
             * own dimension, and its adopted second-level children.
             */
            public static class DimensionID01BeanReal  {

                public String id;
                public double normaverage;
                public double normstandard;
                public double statisticalWeight;
                public List<AnswerEntity.OptionsBean> question = new ArrayList<>();
                /**
                 * Children whose working node has a dimensionID01 equal to this id, in the order
                 * they were built.
                 */
                public List<DimensionID02BeanReal> dimensionID02 = new ArrayList<>();

            }

                        /**
                         * Tree form of a second-level node. It has no dimensionID01 field, so the
                         * parent link exists only through nesting.
                         */
                        public static class DimensionID02BeanReal {

                            /**
                             * normaverage : 0.423
                             * id : 11
                             * normstandard : 0.347
                             * statisticalWeight : 0.334
                             * question : []
                             * dimensionID03 : []
                             */


                            public String id;
                            public double normaverage;
                            public double normstandard;
                            public double statisticalWeight;
                            public List<AnswerEntity.OptionsBean> question = new ArrayList<>();

                            /**
                             * Declared with the base type, but getResultForAnswer fills it with
                             * DimensionID03BeanReal instances by sharing the working node's list.
                             */
                            public List<DimensionID02Bean.DimensionID03Bean> dimensionID03 = new ArrayList<>();

                        }

        }

    }



    /**
     * Header part of the request; both fields are Strings named exactly as their JSON keys.
     */
    public static class SYS_HEADBean {

        public String Contrast;
        public String TransServiceCode;
    }
}
