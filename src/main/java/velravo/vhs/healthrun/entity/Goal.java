/*
 * Holds one target record: a ymd string, a member id and a mode string, plus calorie, float
 * distance, step, slim_month and slim_weight numbers. Every field is a plain getter and setter
 * pair with no checks, so numbers stay 0 and strings null until set. Callers decide how the mode
 * relates to which target applies; nothing here links them.
 */
package velravo.vhs.healthrun.entity;

public class Goal {
    private String ymd;
    private String member_id;
    private String mode;
    private int calorie;
    private float distance;
    private int step;
    /**
     * slim_month and slim_weight are ints, so fractional values cannot be kept.
     */
    private int slim_month;
    private int slim_weight;

    public String getYmd() {
        return ymd;
    }

    public void setYmd(String ymd) {
        this.ymd = ymd;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getSlim_month() {
        return slim_month;
    }

    public void setSlim_month(int slim_month) {
        this.slim_month = slim_month;
    }

    public int getSlim_weight() {
        return slim_weight;
    }

    public void setSlim_weight(int slim_weight) {
        this.slim_weight = slim_weight;
    }
}
