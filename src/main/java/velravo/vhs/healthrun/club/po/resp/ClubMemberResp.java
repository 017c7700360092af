/*
 * One entry in a group member list, holding display data, the member's id and type, and a
 * per-member rongcloudToken.
 */
package velravo.vhs.healthrun.club.po.resp;

/**
 * @see 查看群成员
 */
public class ClubMemberResp {

	private String headerUrl;// 头像 URL
	private String memberId;// 俱乐部会员ID
	/**
	 * Because the type is Integer, populateFromJson routes this field to its getInt branch and
	 * toFieldMap leaves it out as a non-String value.
	 */
	private Integer memberType;// 成员类型
	private String name;// 名称

	private String rongcloudToken;// 融云token

	public String getHeaderUrl() {
		return headerUrl;
	}

	public String getMemberId() {
		return memberId;
	}

	public Integer getMemberType() {
		return memberType;
	}

	public String getName() {
		return name;
	}

	public String getRongcloudToken() {
		return rongcloudToken;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public void setMemberType(Integer memberType) {
		this.memberType = memberType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRongcloudToken(String rongcloudToken) {
		this.rongcloudToken = rongcloudToken;
	}

}
