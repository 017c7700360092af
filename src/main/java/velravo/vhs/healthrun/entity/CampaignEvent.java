/*
 * Gives names to the eight inherited text slots: event id is text1, title text2, cover text3,
 * start day text4, end day text5, member count text6, status text7 and URL text8. Only id, title
 * and URL have named getters, so the other fields are read back through getTextN. The member count
 * is kept as a string.
 */
package velravo.vhs.healthrun.entity;

public class CampaignEvent extends TextOctetHolder {
    public String getEventId() {
        return getText1();
    }

    public void setEventId(String eventId) {
        setText1(eventId);
    }

    public String getTitle() {
        return getText2();
    }

    public void setTitle(String title) {
        setText2(title);
    }

    public void setCover(String cover) {
        setText3(cover);
    }

    public void setStartDay(String startDay) {
        setText4(startDay);
    }

    public void setEndDay(String endDay) {
        setText5(endDay);
    }

    public void setMemberNum(String memberNum) {
        setText6(memberNum);
    }

    public void setStatus(String status) {
        setText7(status);
    }

    public String getEventUrl() {
        return getText8();
    }

    public void setEventUrl(String eventUrl) {
        setText8(eventUrl);
    }
}
