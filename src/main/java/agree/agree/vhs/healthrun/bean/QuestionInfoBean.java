/*
 * Holds one answered option of a question as plain mutable state: an option id, a type string, the
 * question id and two int scores. Each field is read and written only through its own getter and
 * setter, with no checks.
 */
package agree.agree.vhs.healthrun.bean;

public class QuestionInfoBean {
    private int optionid;//选项id（示例）int型
    private String optionsType;//选项类型 1多选，2单选（示例）

    public int getOptionid() {
        return optionid;
    }

    public String getOptionsType() {
        return optionsType;
    }

    public int getQuestionid() {
        return questionid;
    }

    public int getScore() {
        return score;
    }

    public int getScore_1() {
        return score_1;
    }

    public void setOptionid(int optionid) {
        this.optionid = optionid;
    }

    public void setOptionsType(String optionsType) {
        this.optionsType = optionsType;
    }

    public void setQuestionid(int questionid) {
        this.questionid = questionid;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setScore_1(int score_1) {
        this.score_1 = score_1;
    }

    /**
     * These fields sit after the accessors, which Java allows. Until a setter runs, the getters
     * return the defaults: 0 for each int.
     */
    private int questionid;//题目id（示例）
    private int score;//得分（示例）
    private int score_1;//反向得分（示例）
}
