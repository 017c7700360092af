/*
 * Adds a third string slot, text3, to the two-slot TextPair.
 */
package velravo.vhs.healthrun.entity;

public class TextTriad extends TextPair {
    private String text3;

    public String getText3() {
        return text3;
    }

    public void setText3(String text3) {
        this.text3 = text3;
    }
}
