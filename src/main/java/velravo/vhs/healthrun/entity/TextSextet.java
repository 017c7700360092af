/*
 * Adds a sixth string slot, text6, to the five-slot TextQuintet.
 */
package velravo.vhs.healthrun.entity;

public class TextSextet extends TextQuintet {
    private String text6;

    public String getText6() {
        return text6;
    }

    public void setText6(String text6) {
        this.text6 = text6;
    }
}
