package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the RongCloud image message (not served by any registry): a picture on the sender's device, and its
 * address in the IM cloud's file storage once sending has stored it there.
 */
public class ImageMessage extends MessageContent {
	private final Uri localUri;
	private Uri remoteUri;

	private ImageMessage(Uri localUri) {
		this.localUri = localUri;
	}

	public static ImageMessage obtain(Uri localUri) {
		return new ImageMessage(localUri);
	}

	public Uri getLocalUri() {
		return localUri;
	}

	public Uri getRemoteUri() {
		return remoteUri;
	}

	public void setRemoteUri(Uri remoteUri) {
		this.remoteUri = remoteUri;
	}
}
