/*
 * Six-text record whose third text starts as an empty string, not null.
 */
package velravo.vhs.healthrun.entity;

public class Alarm extends TextSextet {
    public Alarm() {
        setText3("");
    }
}
