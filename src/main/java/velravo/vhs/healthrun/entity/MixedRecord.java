/*
 * Adds two doubles to MixedCounter. getLongitude returns value1 and getLatitude returns value2, so
 * writers must put longitude in value1 and latitude in value2.
 */
package velravo.vhs.healthrun.entity;

public class MixedRecord extends MixedCounter {
    private double value1;
    private double value2;

    public double getValue1() {
        return value1;
    }

    public void setValue1(double value1) {
        this.value1 = value1;
    }

    public double getValue2() {
        return value2;
    }

    public void setValue2(double value2) {
        this.value2 = value2;
    }

    public double getLongitude() {
        return value1;
    }

    public double getLatitude() {
        return value2;
    }
}
