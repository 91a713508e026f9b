package io.rong.imlib.model;

/** Stand-in for the RongCloud conversation model (not served by any registry): the conversation types. */
public class Conversation {
	public enum ConversationType {
		PRIVATE
	}
}
