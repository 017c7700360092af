/*
 * Eight-text record with a ninth text slot of its own, and text3 starts empty. Equality and
 * hashing use only text1, so messages with the same text1 count as duplicates in sets and list
 * lookups.
 */
package velravo.vhs.healthrun.entity;

public class ChatMessage extends TextOctetHolder {
    private String text9;

    public ChatMessage() {
        setText3("");
    }

    public String getText9() {
        return text9;
    }

    public void setText9(String text9) {
        this.text9 = text9;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ChatMessage))
            return false;
        String id = ((ChatMessage) o).getText1();
        // A null text1 equals only another null text1, and both hash to 0.
        return getText1() == null ? id == null : getText1().equals(id);
    }

    @Override
    public int hashCode() {
        return getText1() == null ? 0 : getText1().hashCode();
    }
}
