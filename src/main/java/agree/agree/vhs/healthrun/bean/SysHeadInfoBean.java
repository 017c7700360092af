/*
 * Holds the two head strings, Contrast and TransServiceCode, behind getters and setters. The
 * setters assign without a this prefix because their parameter names differ from the fields in
 * case.
 */
package agree.agree.vhs.healthrun.bean;

public class SysHeadInfoBean {
    private String Contrast;
    private String TransServiceCode;
    public String getContrast() {
        return Contrast;
    }
    public String getTransServiceCode() {
        return TransServiceCode;
    }
    public void setContrast(String contrast) {
        Contrast = contrast;
    }
    public void setTransServiceCode(String transServiceCode) {
        TransServiceCode = transServiceCode;
    }
}
