/*
 * Holds a day string and a float distance for that day. Both are stored as given, with no parsing
 * or checks.
 */
package velravo.vhs.healthrun.entity;

public class ChartViewKilometer {
    private String start_day;
    private float distance_day;

    public String getStart_day() {
        return start_day;
    }

    public void setStart_day(String start_day) {
        this.start_day = start_day;
    }

    public float getDistance_day() {
        return distance_day;
    }

    public void setDistance_day(float distance_day) {
        this.distance_day = distance_day;
    }
}
