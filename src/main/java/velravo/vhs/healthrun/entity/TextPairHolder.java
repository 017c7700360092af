/*
 * Names the two inherited slots: code reads and writes text1, and name reads and writes text2,
 * sharing the same storage.
 */
package velravo.vhs.healthrun.entity;

public class TextPairHolder extends TextPair {
    public String getCode() {
        return getText1();
    }

    public void setCode(String code) {
        setText1(code);
    }

    public String getName() {
        return getText2();
    }

    public void setName(String name) {
        setText2(name);
    }
}
