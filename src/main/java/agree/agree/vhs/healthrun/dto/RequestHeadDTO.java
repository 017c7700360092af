/*
 * Carries two string fields, Contrast and TransServiceCode, with a plain getter and setter for
 * each and no logic of its own.
 */
package agree.agree.vhs.healthrun.dto;

public class RequestHeadDTO {

    private String Contrast;
    private String TransServiceCode;

    public String getContrast() {
        return Contrast;
    }

    public String getTransServiceCode() {
        return TransServiceCode;
    }

    public void setContrast(String Contrast) {
        this.Contrast = Contrast;
    }

    public void setTransServiceCode(String TransServiceCode) {
        this.TransServiceCode = TransServiceCode;
    }
}
