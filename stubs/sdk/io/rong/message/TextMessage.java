package io.rong.message;

import io.rong.imlib.model.MessageContent;

/** Stand-in for the RongCloud text message (not served by any registry): a message's text. */
public class TextMessage extends MessageContent {
	private final String content;

	private TextMessage(String content) {
		this.content = content;
	}

	public static TextMessage obtain(String text) {
		return new TextMessage(text);
	}

	public String getContent() {
		return content;
	}
}
