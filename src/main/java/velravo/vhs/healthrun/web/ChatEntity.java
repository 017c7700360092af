package velravo.vhs.healthrun.web;

/**
 * 意见反馈对话中的一条消息（AdvicePageActivity）：自己的反馈或客服的回复
 */
public class ChatEntity {
	private boolean comeMsg; // true: 回复, false: 自己的反馈
	private String content;
	private String chatTime;
	private int userImage; // 头像的 drawable id

	public boolean isComeMsg() {
		return comeMsg;
	}

	public void setComeMsg(boolean comeMsg) {
		this.comeMsg = comeMsg;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getChatTime() {
		return chatTime;
	}

	public void setChatTime(String chatTime) {
		this.chatTime = chatTime;
	}

	public int getUserImage() {
		return userImage;
	}
}
