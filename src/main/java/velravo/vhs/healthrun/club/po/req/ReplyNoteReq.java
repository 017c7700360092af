/*
 * Request for replying to a post, identified by bbsId and clubId, carrying the reply text and its
 * replyType. All fields are strings, so toFieldMap includes each non-null one.
 */
package velravo.vhs.healthrun.club.po.req;

/**
 * @see 回复帖子
 */
public class ReplyNoteReq {

	private String bbsId;
	private String clubId;
	private String replyContent;
	private String replyType;

	public String getBbsId() {
		return bbsId;
	}

	public String getClubId() {
		return clubId;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public String getReplyType() {
		return replyType;
	}

	public void setBbsId(String bbsId) {
		this.bbsId = bbsId;
	}

	public void setClubId(String clubId) {
		this.clubId = clubId;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public void setReplyType(String replyType) {
		this.replyType = replyType;
	}

}
