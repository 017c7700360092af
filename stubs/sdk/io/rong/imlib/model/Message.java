// Stand-in for RongCloud IMLib (io.rong.imlib.model.Message), which no registry serves: a message of a
// conversation, with its body and whether it went out.
package io.rong.imlib.model;

public class Message {

	public enum SentStatus {
		SENT, FAILED
	}

	private final Conversation.ConversationType conversationType;
	private final String targetId;
	private final MessageContent content;
	private SentStatus sentStatus = SentStatus.SENT;

	public Message(Conversation.ConversationType conversationType, String targetId, MessageContent content) {
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.content = content;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public MessageContent getContent() {
		return content;
	}

	public SentStatus getSentStatus() {
		return sentStatus;
	}

	public void setSentStatus(SentStatus sentStatus) {
		this.sentStatus = sentStatus;
	}
}
