/*
 * Adds text4 and text5 to the three-slot TextTriad, giving five string slots. TextSextet and the
 * eight-slot types build on it.
 */
package velravo.vhs.healthrun.entity;

public class TextQuintet extends TextTriad {
    private String text4;
    private String text5;

    public String getText4() {
        return text4;
    }

    public void setText4(String text4) {
        this.text4 = text4;
    }

    public String getText5() {
        return text5;
    }

    public void setText5(String text5) {
        this.text5 = text5;
    }
}
