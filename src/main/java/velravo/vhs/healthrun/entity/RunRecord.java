/*
 * Stores one run's summary: start and end times, duration, distance, steps, calories, speed, heart
 * rate and a remark. Every metric is kept as a String, so no units, rounding or arithmetic happen
 * here; whatever text the caller sets is returned unchanged. Nothing ties the fields together, so
 * duration is not recomputed from start and end, and speed is not derived from distance and
 * duration.
 */
package velravo.vhs.healthrun.entity;

public class RunRecord {
    private String startTime;
    private String endTime;
    private String duration;
    private String distance;
    /**
     * Held as text like the other metrics, so it must be parsed before counts are added or
     * compared.
     */
    private String steps;
    private String calories;
    private String speed;
    private String heartRate;
    private String remark;

    public String getRemark(){
        return remark;
    }

    public void setRemark(String remark){
        this.remark=remark;
    }
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getSteps() {
        return steps;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    public String getCalories() {
        return calories;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(String heartRate) {
        this.heartRate = heartRate;
    }
}
