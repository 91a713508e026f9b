package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

/** Stand-in for the RongCloud IM kit's image input extension (not served by any registry): the chat screen's 图片 button (the album). */
public class ImageInputProvider extends InputProvider.ExtendProvider {
	public ImageInputProvider(RongContext context) {
	}
}
