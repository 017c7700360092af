package velravo.vhs.healthrun.entity;

public class TextOctet {
    private String text1;
    private String text2;
    private String text3;
    private String text4;
    private String text5;
    private String text6;
    private String text7;
    private String text8;

    public String getText1() {
        return text1;
    }

    public String getText2() {
        return text2;
    }

    public String getText3() {
        return text3;
    }

    public String getText4() {
        return text4;
    }

    public String getText5() {
        return text5;
    }

    public String getText6() {
        return text6;
    }

    public String getText7() {
        return text7;
    }

    public String getEventId() {
        return text1;
    }

    public void setEventId(String eventId) {
        this.text1 = eventId;
    }

    public String getTitle() {
        return text2;
    }

    public void setTitle(String title) {
        this.text2 = title;
    }

    public void setCover(String cover) {
        this.text3 = cover;
    }

    public void setStartDay(String startDay) {
        this.text4 = startDay;
    }

    public void setEndDay(String endDay) {
        this.text5 = endDay;
    }

    public void setMemberNum(String memberNum) {
        this.text6 = memberNum;
    }

    public void setStatus(String status) {
        this.text7 = status;
    }

    public String getEventUrl() {
        return text8;
    }

    public void setEventUrl(String eventUrl) {
        this.text8 = eventUrl;
    }
}
