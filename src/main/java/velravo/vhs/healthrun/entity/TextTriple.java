/*
 * Adds a third slot to the code and name pair. getData and setData alias text3, so both names
 * share one value.
 */
package velravo.vhs.healthrun.entity;

public class TextTriple extends TextPairHolder {
    private String text3;

    public String getText3() {
        return text3;
    }

    public void setText3(String text3) {
        this.text3 = text3;
    }

    public String getData() {
        return text3;
    }

    public void setData(String data) {
        this.text3 = data;
    }
}
