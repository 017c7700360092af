/*
 * Holds the assessment catalogue that AnswerDealUtil parses with Gson from a bundled text asset:
 * assessments with their questionnaires, questions and options, plus two flat tables, fwArr and
 * dNormArr. Each question is placed in a dimension tree through dimensionID01 and dimensionID02,
 * which AnswerDealUtil reads as "no value at this level" when zero. dNormArr supplies, for each
 * dimension id, the normaverage, normstandard and statisticalWeight figures and parent ids that
 * get copied into the request tree. Gson maps fields by name, so each field name must equal its
 * JSON key.
 */
package agree.agree.vhs.healthrun.bean;

import java.io.Serializable;
import java.util.List;

public class AllEntity implements Serializable {

    /**
     * AnswerDealUtil uses only the assessment whose assessmentId equals the first answer's, and
     * only that assessment's first questionnaire.
     */
    public List<AssessmentBean> assessment;
    public List<FwArrBean> fwArr;
    /**
     * AnswerDealUtil scans this table linearly for every dimension id it needs, so a dimension id
     * missing here yields no node for that dimension.
     */
    public List<DNormArrBean> dNormArr;

    public class AssessmentBean implements Serializable{

        public int assessmentType;
        public int scoreType;
        public int assessmentId;
        public int questionnaireId;
        public String assessmentName;
        /**
         * BeginTimeBean and EndTimeBean have identical fields: the calendar parts are ints and
         * time is a long.
         */
        public BeginTimeBean beginTime;
        public EndTimeBean endTime;
        public int companyId;
        /**
         * The capitalized name must stay, since Gson matches it to a JSON key of the same
         * spelling; AnswerDealUtil reads only element 0.
         */
        public List<QuestionnaireBean> Questionnaire;

        public class BeginTimeBean implements Serializable{

            public int date;
            public int day;
            public int hours;
            public int minutes;
            public int month;
            public int seconds;
            public int year;
            public int timezoneOffset;
            public int nanos;
            public long time;
        }

        public class EndTimeBean implements Serializable{

            public int date;
            public int day;
            public int hours;
            public int minutes;
            public int month;
            public int seconds;
            public int year;
            public int timezoneOffset;
            public int nanos;
            public long time;
        }

        public class QuestionnaireBean implements Serializable{

            public String items;
            public String questionnaireName;
            public String questionnaireNameEn;
            public int id;
            public int countRules;
            public int liedetectType;
            public String questionnaireNumber;
            public List<QuestionBean> question;
        }

        public class QuestionBean implements Serializable{

            /**
             * A zero dimensionID01 makes the question top-level; a non-zero dimensionID01 with a
             * zero dimensionID02 makes it second-level; both non-zero makes it third-level.
             */
            public int dimensionID01;
            public int dimensionID02;
            public String questionName;
            public int id;
            public String questionNamerEn;
            public String statisticalWeight;
            public String questionTitleEn;
            /**
             * The question's own dimension, matched against DNormArrBean.id and
             * AnswerEntity.dimensionId when the request tree is built.
             */
            public int dimensionId;
            public String questionnaireNumber;
            public String questionTitle;
            public String qNo;
            public String questionNameEn;
            public String questionPro;
            public String questionNamer;
            public String questionType;
            public List<OptionsBean> options;
        }

        public class OptionsBean  implements Serializable{

            public int id;
            public int questionId;
            public int score_1;
            public String optionsEn;
            public int score;
            public String optionsType;
            public String questionnaireNumber;
            public String options;
        }
    }

    public class FwArrBean implements Serializable{

        public int id;
        public int dimensionId;
        public String qNo;
        public String wNameEn;
        public String fNameEn;
        public String fName;
        public int questionId;
        public String wName;
    }

    public class DNormArrBean implements Serializable{

        public double normaverage;
        public int id;
        public double normstandard;
        public String questionnaireNumber;
        public int dimensionIn;
        /**
         * Parent links: for a third-level entry, dimensionID02 names its second-level parent; for
         * a second-level entry, dimensionID01 names its top-level parent.
         */
        public int dimensionID02;
        public int dimensionID01;
        public double statisticalWeight;
    }
}
