/*
 * Holds one mission: a name, an action mode, an int rule code, target calorie, distance and minute
 * values, a week string and a start and end time, and the matching completed values. The class
 * only stores them. Comparing completed values against targets is left to callers.
 */
package velravo.vhs.healthrun.entity;

public class Mission {
    private String mission_name;
    private int action_mode;
    /**
     * A plain int code; this class gives no meaning to its values.
     */
    private int rule;
    private int rule_calorie;
    private float rule_distance;
    private int rule_minute;
    /**
     * The week and the time window are raw strings with no parsing or format checks, so their
     * format is whatever the producer writes.
     */
    private String rule_week;
    private String rule_time_start;
    private String rule_time_end;
    /**
     * Completed values mirror the targets with the same types: int calorie and minute, float
     * distance. Each target lines up with its completed value field by field for direct
     * comparison.
     */
    private int completed_calorie;
    private float completed_distance;
    private int completed_minute;

    public String getMission_name() {
        return mission_name;
    }

    public void setMission_name(String mission_name) {
        this.mission_name = mission_name;
    }

    public int getAction_mode() {
        return action_mode;
    }

    public void setAction_mode(int action_mode) {
        this.action_mode = action_mode;
    }

    public int getRule() {
        return rule;
    }

    public void setRule(int rule) {
        this.rule = rule;
    }

    public int getRule_calorie() {
        return rule_calorie;
    }

    public void setRule_calorie(int rule_calorie) {
        this.rule_calorie = rule_calorie;
    }

    public float getRule_distance() {
        return rule_distance;
    }

    public void setRule_distance(float rule_distance) {
        this.rule_distance = rule_distance;
    }

    public int getRule_minute() {
        return rule_minute;
    }

    public void setRule_minute(int rule_minute) {
        this.rule_minute = rule_minute;
    }

    public String getRule_week() {
        return rule_week;
    }

    public void setRule_week(String rule_week) {
        this.rule_week = rule_week;
    }

    public String getRule_time_start() {
        return rule_time_start;
    }

    public void setRule_time_start(String rule_time_start) {
        this.rule_time_start = rule_time_start;
    }

    public String getRule_time_end() {
        return rule_time_end;
    }

    public void setRule_time_end(String rule_time_end) {
        this.rule_time_end = rule_time_end;
    }

    public int getCompleted_calorie() {
        return completed_calorie;
    }

    public void setCompleted_calorie(int completed_calorie) {
        this.completed_calorie = completed_calorie;
    }

    public float getCompleted_distance() {
        return completed_distance;
    }

    public void setCompleted_distance(float completed_distance) {
        this.completed_distance = completed_distance;
    }

    public int getCompleted_minute() {
        return completed_minute;
    }

    public void setCompleted_minute(int completed_minute) {
        this.completed_minute = completed_minute;
    }
}
