// Stand-in for RongCloud IMLib (io.rong.message.ImageMessage), which no registry serves: an image
// message, with the address of the uploaded image.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

	private final Uri remoteUri;

	public ImageMessage(Uri remoteUri) {
		this.remoteUri = remoteUri;
	}

	public Uri getRemoteUri() {
		return remoteUri;
	}

	@Override
	public byte[] encode() {
		return Json.encode("imageUri", remoteUri == null ? null : remoteUri.toString());
	}
}
