/*
 * Adds text7 and text8 to the six-slot TextSextet, giving eight string slots that are null until
 * set.
 */
package velravo.vhs.healthrun.entity;

public class TextOctetHolder extends TextSextet {
    private String text7;
    private String text8;

    public String getText7() {
        return text7;
    }

    public void setText7(String text7) {
        this.text7 = text7;
    }

    public String getText8() {
        return text8;
    }

    public void setText8(String text8) {
        this.text8 = text8;
    }
}
