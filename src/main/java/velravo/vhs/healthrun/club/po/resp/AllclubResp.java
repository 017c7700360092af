/*
 * Summary of one club as read from a response: name, description, clubUrl and person count, all
 * kept as strings.
 */
package velravo.vhs.healthrun.club.po.resp;

public class AllclubResp {

	private String clubDesc;
	private String clubName;
	private String clubUrl;
	/**
	 * The count is held as text, so populateFromJson reads it with getString rather than getInt.
	 */
	private String personCount;

	public String getClubDesc() {
		return clubDesc;
	}

	public String getClubName() {
		return clubName;
	}

	public String getClubUrl() {
		return clubUrl;
	}

	public String getPersonCount() {
		return personCount;
	}

	public void setClubDesc(String clubDesc) {
		this.clubDesc = clubDesc;
	}

	public void setClubName(String clubName) {
		this.clubName = clubName;
	}

	public void setClubUrl(String clubUrl) {
		this.clubUrl = clubUrl;
	}

	public void setPersonCount(String personCount) {
		this.personCount = personCount;
	}

}
