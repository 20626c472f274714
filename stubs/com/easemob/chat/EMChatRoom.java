/* Stand-in for the chat SDK's chat room. */
package com.easemob.chat;

public class EMChatRoom {
    private final String name;

    public EMChatRoom(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
