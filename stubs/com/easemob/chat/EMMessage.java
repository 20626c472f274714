/* Stand-in for the chat SDK's message: a text message with its sender and time. */
package com.easemob.chat;

public class EMMessage {
    private final String from;
    private final String text;
    private final long msgTime;
    boolean unread;

    public EMMessage(String from, String text, long msgTime) {
        this.from = from;
        this.text = text;
        this.msgTime = msgTime;
    }

    public String getFrom() {
        return from;
    }

    public String getText() {
        return text;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
