package io.rong.imkit.widget.provider;

/**
 * Stand-in for the RongCloud IM kit's input panel providers (not served by any registry): types
 * only, as the stand-in chat screen sends text alone.
 */
public abstract class InputProvider {
	public abstract static class ExtendProvider extends InputProvider {
	}
}
