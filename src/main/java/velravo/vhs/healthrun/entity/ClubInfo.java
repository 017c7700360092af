package velravo.vhs.healthrun.entity;

/**
 * 俱乐部列表的一项。
 */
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
}
