package io.rong.imlib.model;

/** Stand-in for the RongCloud message content base (not served by any registry): what a message carries. */
public abstract class MessageContent {
}
