// Stand-in for RongCloud IMLib (io.rong.imlib.model.MessageContent), which no registry serves: the body
// of a message, encoded as UTF-8 JSON.
package io.rong.imlib.model;

public abstract class MessageContent {
	public abstract byte[] encode();
}
