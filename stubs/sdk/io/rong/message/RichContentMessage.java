// Stand-in for RongCloud IMLib (io.rong.message.RichContentMessage), which no registry serves: a title,
// a text and an image.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {

	private final String title;
	private final String content;
	private final String imageUrl;

	public RichContentMessage(String title, String content, String imageUrl) {
		this.title = title;
		this.content = content;
		this.imageUrl = imageUrl;
	}

	@Override
	public byte[] encode() {
		return Json.encode("title", title, "content", content, "imageUri", imageUrl);
	}
}
