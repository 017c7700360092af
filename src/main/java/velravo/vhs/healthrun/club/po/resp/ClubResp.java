/*
 * Club details for the current member: identity, images, counts, member type, unread marker,
 * notice link, group id and slogan. When populateFromJson fills this object, Integer fields go
 * through getInt and String fields through getString; toFieldMap would keep only the String ones.
 */
package velravo.vhs.healthrun.club.po.resp;

/**
 * @see 会员俱乐部信息
 */
public class ClubResp {

	/**
	 * Numeric here, while request types such as ClubNoticeReq carry clubId as a String.
	 */
	private Integer clubId;// 俱乐部id
	private String clubName;// 俱乐部名称
	private String clubUrl;// 俱乐部头像
	private String coverUrl;// 封面
	private Integer layoutType;// 类型
	private Integer memberCount;// 俱乐部人数
	private Integer memberType;// 会员类型
	/**
	 * An absent or JSON-null key leaves this at null, since populateFromJson skips such keys.
	 */
	private Integer newMsg;// 新消息
	private String noticeUrl;// 公告url
	/**
	 * Same field name as rongGroupId in GetClubMemberListReq, so the value can be copied across
	 * unchanged.
	 */
	private String rongGroupId;// 融云组ID
	private String slogan;// 俱乐部口号

	public Integer getClubId() {
		return clubId;
	}

	public String getClubName() {
		return clubName;
	}

	public String getClubUrl() {
		return clubUrl;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public Integer getLayoutType() {
		return layoutType;
	}

	public Integer getMemberCount() {
		return memberCount;
	}

	public Integer getMemberType() {
		return memberType;
	}

	public Integer getNewMsg() {
		return newMsg;
	}

	public String getNoticeUrl() {
		return noticeUrl;
	}

	public String getRongGroupId() {
		return rongGroupId;
	}

	public String getSlogan() {
		return slogan;
	}

	public void setClubId(Integer clubId) {
		this.clubId = clubId;
	}

	public void setClubName(String clubName) {
		this.clubName = clubName;
	}

	public void setClubUrl(String clubUrl) {
		this.clubUrl = clubUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setLayoutType(Integer layoutType) {
		this.layoutType = layoutType;
	}

	public void setMemberCount(Integer memberCount) {
		this.memberCount = memberCount;
	}

	public void setMemberType(Integer memberType) {
		this.memberType = memberType;
	}

	public void setNewMsg(Integer newMsg) {
		this.newMsg = newMsg;
	}

	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}

	public void setRongGroupId(String rongGroupId) {
		this.rongGroupId = rongGroupId;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

}
