// Stand-in for RongCloud IMLib (io.rong.imlib.model.Conversation), which no registry serves.
package io.rong.imlib.model;

public class Conversation {

	public enum ConversationType {
		GROUP, CHATROOM, SYSTEM
	}
}
