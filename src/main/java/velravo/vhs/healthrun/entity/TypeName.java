/*
 * Pairs an integer type with a display name; each is set and read on its own, starting at zero and
 * null.
 */
package velravo.vhs.healthrun.entity;

public class TypeName {
    private int type;
    private String name;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
