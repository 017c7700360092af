/*
 * Root of the text-slot chain: two string slots, text1 and text2, null until set. Subclasses add
 * further slots and named aliases.
 */
package velravo.vhs.healthrun.entity;

public class TextPair {
    private String text1;
    private String text2;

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
}
