// Stand-in for RongCloud IMLib (io.rong.message.VoiceMessage), which no registry serves: a voice
// message (its recording and length in seconds).
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {

	private final Uri uri;
	private final int duration;

	public VoiceMessage(Uri uri, int duration) {
		this.uri = uri;
		this.duration = duration;
	}

	@Override
	public byte[] encode() {
		return Json.encode("uri", uri == null ? null : uri.toString(), "duration", duration);
	}
}
