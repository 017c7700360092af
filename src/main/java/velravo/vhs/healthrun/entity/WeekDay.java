/*
 * Holds a label fixed at construction and an enabled flag that can be changed later. The label has
 * no setter.
 */
package velravo.vhs.healthrun.entity;

public class WeekDay {
    private String text1;
    private boolean enabled;

    public WeekDay(String text1, boolean enabled) {
        this.text1 = text1;
        this.enabled = enabled;
    }

    public String getText1() {
        return text1;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
