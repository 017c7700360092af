package velravo.vhs.healthrun.entity;

public class TextTripleFlagged {
    private String text1;
    private String text2;
    private String text3;
    private boolean enabled;

    public String getText1() {
        return text1;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public String getText3() {
        return text3;
    }

    public void setText3(String text3) {
        this.text3 = text3;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getMemberId() {
        return text1;
    }

    public String getTitle() {
        return text2;
    }

    public String getHeadPic() {
        return text3;
    }
}
