/*
 * One answered question: its assessment, dimension, countRules and questionnaire id, plus the
 * chosen option and its score. AnswerDealUtil groups these by dimensionId.
 */
package agree.agree.vhs.healthrun.bean;

import java.io.Serializable;

public class AnswerEntity implements Serializable {
    public int assessmentId;
    public int dimensionId;
    public String countRules;
    public String questionnaireId;
    public OptionsBean options;

    public static class  OptionsBean implements Serializable {
        public String optionsType;
        public int score;
        public int questionId;
        public int optionsId;
        public double statisticalWeight;
    }
}
