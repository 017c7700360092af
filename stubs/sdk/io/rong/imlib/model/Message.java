// Stand-in for RongCloud IMLib (io.rong.imlib.model.Message), which no registry serves: a message of a
// conversation, with its body; with no IM server, none fails to go out.
package io.rong.imlib.model;

public class Message {

	public enum SentStatus {
		SENT, FAILED
	}

	private final Conversation.ConversationType conversationType;
	private final String targetId;
	private final MessageContent content;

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
		return SentStatus.SENT;
	}
}
