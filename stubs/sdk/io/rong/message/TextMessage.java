// Stand-in for RongCloud IMLib (io.rong.message.TextMessage), which no registry serves: a text message.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {

	private final String content;

	public TextMessage(String content) {
		this.content = content;
	}

	@Override
	public byte[] encode() {
		return Json.encode("content", content);
	}
}
