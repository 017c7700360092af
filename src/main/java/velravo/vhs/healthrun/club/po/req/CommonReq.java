/*
 * Request body that carries a single club id.
 */
package velravo.vhs.healthrun.club.po.req;

/**
 * @see 通用请求：俱乐部ID
 */
public class CommonReq {

	private String clubId;// 俱乐部ID

	public String getClubId() {
		return clubId;
	}

	public void setClubId(String clubId) {
		this.clubId = clubId;
	}

}
