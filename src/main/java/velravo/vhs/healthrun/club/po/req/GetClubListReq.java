/*
 * Paging request for the club list. The page number, page size and type are all strings, so every
 * non-null field survives toFieldMap.
 */
package velravo.vhs.healthrun.club.po.req;

/**
 * @see 俱乐部列表数据
 */
public class GetClubListReq {

	private String currentPageNum;
	private String everyPageNum;
	private String type;

	public String getCurrentPageNum() {
		return currentPageNum;
	}

	public String getEveryPageNum() {
		return everyPageNum;
	}

	public String getType() {
		return type;
	}

	public void setCurrentPageNum(String currentPageNum) {
		this.currentPageNum = currentPageNum;
	}

	public void setEveryPageNum(String everyPageNum) {
		this.everyPageNum = everyPageNum;
	}

	public void setType(String type) {
		this.type = type;
	}

}
