/*
 * Stand-in for com.hyphenate.chat.EMMessage of the Easemob IM SDK: the served SDK needs
 * Android-only native libraries and Easemob's servers. A plain message: chat type, sender,
 * recipient, body and ext attributes. Only the members the app calls.
 */
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * An IM message.
 */
public class EMMessage {

    public enum ChatType {
        Chat,
        GroupChat,
        ChatRoom
    }

    public enum Type {
        CMD
    }

    private ChatType chatType = ChatType.Chat;

    private String from;

    private String to;

    private EMMessageBody body;

    private Map<String, Object> attributes = new HashMap<>();

    private boolean unread;

    /**
     * A message to send; its body (which tells its type) is added with addBody.
     */
    public static EMMessage createSendMessage(Type type) {
        return new EMMessage();
    }

    /**
     * A text message to send to this user (or group, with setChatType).
     */
    public static EMMessage createTxtSendMessage(String content, String to) {
        EMMessage message = new EMMessage();
        message.addBody(new EMTextMessageBody(content));
        message.setTo(to);
        return message;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getFrom() {
        return from;
    }

    void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public boolean isUnread() {
        return unread;
    }

    /**
     * The copy that arrives at the recipient: same content, not yet read.
     */
    EMMessage receivedCopy() {
        EMMessage copy = new EMMessage();
        copy.chatType = chatType;
        copy.from = from;
        copy.to = to;
        copy.body = body;
        copy.attributes = new HashMap<>(attributes);
        copy.unread = true;
        return copy;
    }
}
