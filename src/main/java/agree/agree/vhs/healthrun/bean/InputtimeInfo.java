/*
 * A plain serializable holder for a date split into public int fields, plus a long time value; it
 * has no behavior.
 */
package agree.agree.vhs.healthrun.bean;

import java.io.Serializable;

/**
 * 录入时间（服务器返回的日期对象）
 */
public class InputtimeInfo implements Serializable {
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
