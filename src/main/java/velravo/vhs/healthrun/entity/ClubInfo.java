/*
 * Holds a string group id, an int club id and a name, each set and read on its own. The club id
 * defaults to 0 and the strings to null.
 */
package velravo.vhs.healthrun.entity;

public class ClubInfo {
    private String groupId;
    private int clubId;
    private String name;

    public String getGroupId() {
        return groupId;
    }

    public int getClubId() {
        return clubId;
    }

    public String getName() {
        return name;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setClubId(int clubId) {
        this.clubId = clubId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
