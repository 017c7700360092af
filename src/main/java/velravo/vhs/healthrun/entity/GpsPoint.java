/*
 * Represents one GPS sample: a time string plus longitude and latitude kept as boxed Doubles, so
 * either coordinate can be null. The short-named accessors read and write the same three fields as
 * the long-named ones, so setTime and setRecordTime are interchangeable. toString prints all three
 * values for logging.
 */
package velravo.vhs.healthrun.entity;

public class GpsPoint {
    private String recordTime;
    private Double longitude;
    private Double latitude;

    public String getRecordTime() {
        return recordTime;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    @Override
    public String toString() {
        // A null coordinate prints as the text null rather than throwing.
        return "Point [" +
                "record_time=" + recordTime +
                ", lon=" + longitude +
                ", lat=" + latitude +
                ']';
    }

    /** 同 getRecordTime / setRecordTime。 */
    public String getTime() {
        return recordTime;
    }

    public void setTime(String time) {
        this.recordTime = time;
    }

    /** 同 getLongitude / getLatitude。 */
    public Double getLon() {
        return longitude;
    }

    public Double getLat() {
        return latitude;
    }
}
