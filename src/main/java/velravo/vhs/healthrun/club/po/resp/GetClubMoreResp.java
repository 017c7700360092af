/*
 * One entry of a club's More menu, with a display name, a type, a url and an unread marker.
 */
package velravo.vhs.healthrun.club.po.resp;

/**
 * @see 更多
 */
public class GetClubMoreResp {

	private String moreName;
	private String moreType;
	/**
	 * Integer, so populateFromJson reads it with getInt and leaves it null when the key is missing
	 * or null.
	 */
	private Integer newMsg;// 是否有未读
	private String url;

	public String getMoreName() {
		return moreName;
	}

	public String getMoreType() {
		return moreType;
	}

	public Integer getNewMsg() {
		return newMsg;
	}

	public String getUrl() {
		return url;
	}

	public void setMoreName(String moreName) {
		this.moreName = moreName;
	}

	public void setMoreType(String moreType) {
		this.moreType = moreType;
	}

	public void setNewMsg(Integer newMsg) {
		this.newMsg = newMsg;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
