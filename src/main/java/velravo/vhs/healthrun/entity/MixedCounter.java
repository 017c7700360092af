/*
 * Holds two texts and two ints. getActionId and getTime are read-only aliases of text1 and text3,
 * so setText1 and setText3 change what they return. count and level start at 0.
 */
package velravo.vhs.healthrun.entity;

public class MixedCounter {
    private String text1;
    private int count;
    private String text3;
    private int level;

    public String getText1() {
        return text1;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getText3() {
        return text3;
    }

    public void setText3(String text3) {
        this.text3 = text3;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * No matching setter exists; write the value through setText1.
     */
    public String getActionId() {
        return text1;
    }

    public String getTime() {
        return text3;
    }
}
