/*
 * Holds one recorded activity as plain fields: ids, an int mode, type and method strings, a float
 * distance, and int seconds, calorie, step and score, plus start time and upload strings. Nothing
 * is validated, so numbers default to 0 and strings to null until set. Calorie has two setters. An
 * int argument such as setCalorie(5) picks the int overload and is stored as is. A float argument
 * picks the float overload and is truncated.
 */
package velravo.vhs.healthrun.entity;

public class ActionLst {
    private String action_id;
    private String member_id;
    private int action_mode;
    private String action_type;
    private String test_method;
    private float distance;
    private int seconds;
    private int calorie;
    private int step;
    private String start_time;
    private int score;
    private String upload;

    public String getAction_id() {
        return action_id;
    }

    public void setAction_id(String action_id) {
        this.action_id = action_id;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public int getAction_mode() {
        return action_mode;
    }

    public void setAction_mode(int action_mode) {
        this.action_mode = action_mode;
    }

    public String getAction_type() {
        return action_type;
    }

    public void setAction_type(String action_type) {
        this.action_type = action_type;
    }

    public String getTest_method() {
        return test_method;
    }

    public void setTest_method(String test_method) {
        this.test_method = test_method;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    /** 计步记录按浮点热量保存，存入时取整。 */
    public void setCalorie(float calorie) {
        // The cast truncates toward zero, so 12.9f is stored as 12 and -0.5f as 0. Floats beyond
        // int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
        this.calorie = (int) calorie;
    }
}
