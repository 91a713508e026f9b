package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

/** Stand-in for the RongCloud IM kit's camera input extension (not served by any registry): the chat screen's 拍照 button. */
public class CameraInputProvider extends InputProvider.ExtendProvider {
	public CameraInputProvider(RongContext context) {
	}
}
