/*
 * Paging request for a group's member list, keyed by rongGroupId. All three fields are strings, so
 * toFieldMap copies each non-null one.
 */
package velravo.vhs.healthrun.club.po.req;

/**
 * @see 查看群成员
 */
public class GetClubMemberListReq {

	private String currentPageNum;// 当前页数
	private String everyPageNum;// 每页数量
	private String rongGroupId;// 融云群ID

	public String getCurrentPageNum() {
		return currentPageNum;
	}

	public String getEveryPageNum() {
		return everyPageNum;
	}

	public String getRongGroupId() {
		return rongGroupId;
	}

	public void setCurrentPageNum(String currentPageNum) {
		this.currentPageNum = currentPageNum;
	}

	public void setEveryPageNum(String everyPageNum) {
		this.everyPageNum = everyPageNum;
	}

	public void setRongGroupId(String rongGroupId) {
		this.rongGroupId = rongGroupId;
	}

}
