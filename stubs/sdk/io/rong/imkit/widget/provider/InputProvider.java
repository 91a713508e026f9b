package io.rong.imkit.widget.provider;

/**
 * Stand-in for the RongCloud IM kit's input panel providers (not served by any registry): types
 * only; the stand-in chat screen offers a button for each extension the app set.
 */
public abstract class InputProvider {
	public abstract static class ExtendProvider extends InputProvider {
	}
}
