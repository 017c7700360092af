package velravo.vhs.healthrun.entity;

public class MixedRecord {
    private String text1;
    private int count;
    private String text3;
    private double value1;
    private double value2;

    public String getText1() {
        return text1;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getText3() {
        return text3;
    }

    public void setText3(String text3) {
        this.text3 = text3;
    }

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

    public String getActionId() {
        return text1;
    }

    public String getTime() {
        return text3;
    }

    public double getLongitude() {
        return value1;
    }

    public double getLatitude() {
        return value2;
    }
}
