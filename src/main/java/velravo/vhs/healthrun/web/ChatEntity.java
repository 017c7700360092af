/*
 * Plain data holder for one feedback conversation message: the direction flag, the text, the time
 * label and an avatar resource id, read and written through getters and setters.
 */
package velravo.vhs.healthrun.web;

/**
 * 意见反馈会话的一条消息：comeMsg 为 true 时是回复，false 时是用户的反馈
 */
public class ChatEntity {
    private boolean comeMsg;
    private String content;
    /**
     * Stored as already-formatted text; no date format is enforced here.
     */
    private String chatTime;
    private int userImage; // 头像图片资源id，0 为无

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
