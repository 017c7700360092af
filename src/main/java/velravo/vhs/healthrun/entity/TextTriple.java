package velravo.vhs.healthrun.entity;

public class TextTriple {
    private String text1;
    private String text2;
    private String text3;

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

    public String getCode() {
        return text1;
    }

    public void setCode(String code) {
        this.text1 = code;
    }

    public String getName() {
        return text2;
    }

    public void setName(String name) {
        this.text2 = name;
    }

    public String getData() {
        return text3;
    }

    public void setData(String data) {
        this.text3 = data;
    }
}
