/*
 * Six-text record with its own seventh text; text4 starts empty instead of null.
 */
package velravo.vhs.healthrun.entity;

public class FriendRequest extends TextSextet {
    private String text7;

    public FriendRequest() {
        setText4("");
    }

    public String getText7() {
        return text7;
    }

    public void setText7(String text7) {
        this.text7 = text7;
    }
}
