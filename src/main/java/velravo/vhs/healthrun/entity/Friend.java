/*
 * Three-text record read as member id, title and head picture. Values go in through the inherited
 * setters. It also carries an enabled flag that starts false.
 */
package velravo.vhs.healthrun.entity;

public class Friend extends TextTriad {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getMemberId() {
        return getText1();
    }

    public String getTitle() {
        return getText2();
    }

    public String getHeadPic() {
        return getText3();
    }
}
