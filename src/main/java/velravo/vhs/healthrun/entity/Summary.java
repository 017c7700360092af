/*
 * Holds per-member figures: rank, score, experience and honor count, two honor strings, distance,
 * seconds, calorie, step, times and a voice string. The class stores values only and derives
 * nothing. Every field has a plain getter and setter.
 */
package velravo.vhs.healthrun.entity;

public class Summary {
    /**
     * Text fields start as empty strings, so a Summary that was never filled returns "" from these
     * getters. The setters accept null, which is then returned as is.
     */
    private String member_id = "";
    private int rank;
    private int score;
    private int experience;
    private int honor_num;
    /**
     * Honor details are kept as text. The class does not parse them into numbers.
     */
    private String honor_action_times = "";
    private String honor_action_distance = "";
    /**
     * distance is a float while seconds, calorie, step and times are ints, so this object cannot
     * hold fractional seconds or calories.
     */
    private float distance;
    private int seconds;
    private int calorie;
    private int step;
    private int times;
    private String voice = "";

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public int getHonor_num() {
        return honor_num;
    }

    public void setHonor_num(int honor_num) {
        this.honor_num = honor_num;
    }

    public String getHonor_action_times() {
        return honor_action_times;
    }

    public void setHonor_action_times(String honor_action_times) {
        this.honor_action_times = honor_action_times;
    }

    public String getHonor_action_distance() {
        return honor_action_distance;
    }

    public void setHonor_action_distance(String honor_action_distance) {
        this.honor_action_distance = honor_action_distance;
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

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }
}
