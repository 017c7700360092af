/*
 * Holds one event's descriptive fields: title, location, organizer, start and end dates, contact,
 * capacity and status. Dates are kept as raw strings with no parsing, so nothing here checks that
 * the end follows the start. Capacity is a plain int that defaults to zero and accepts any value,
 * including negatives. Each accessor just reads or writes its own field.
 */
package velravo.vhs.healthrun.entity;

public class EventInfo {
    private String title;
    private String location;
    private String organizer;
    /**
     * Stored exactly as given; the caller and reader must agree on the format.
     */
    private String startDate;
    private String endDate;
    private String contact;
    private int capacity;
    private String status;

    public String getStatus() {
        return status;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public int getCapacity(){
        return capacity;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public String getOrganizer() {
        return organizer;
    }
}
