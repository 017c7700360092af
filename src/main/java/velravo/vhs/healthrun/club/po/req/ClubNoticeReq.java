/*
 * Request for publishing a club notice. Every field is a String, so toFieldMap copies each
 * non-null one into its map.
 */
package velravo.vhs.healthrun.club.po.req;

/**
 * @see 发布公告
 */
public class ClubNoticeReq {

	private String clubId;// 俱乐部ID

	private String noticeContent;// 公告新闻内容

	private String noticeId;// 公告新闻 ID

	private String noticeTitle;// 公告新闻标题

	/**
	 * Held as text rather than a boolean, so toFieldMap keeps it; that method drops non-String
	 * values.
	 */
	private String top;// 是否置顶

	public String getClubId() {
		return clubId;
	}

	public String getNoticeContent() {
		return noticeContent;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public String getTop() {
		return top;
	}

	public void setClubId(String clubId) {
		this.clubId = clubId;
	}

	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}

	public void setTop(String top) {
		this.top = top;
	}

}
