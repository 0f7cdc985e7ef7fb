/*
 * Stand-in for com.hyphenate.chat.EMMessage of the Easemob IM SDK: the served SDK needs
 * Android-only native libraries and Easemob's servers. A plain message: type, chat type, sender,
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
        TXT,
        CMD
    }

    private final Type type;

    private ChatType chatType = ChatType.Chat;

    private String from;

    private String to;

    private EMMessageBody body;

    private Map<String, Object> attributes = new HashMap<>();

    private boolean unread;

    private EMMessage(Type type) {
        this.type = type;
    }

    /**
     * A message to send, of this type; its body is added with addBody.
     */
    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type);
    }

    /**
     * A text message to send to this user (or group, with setChatType).
     */
    public static EMMessage createTxtSendMessage(String content, String to) {
        EMMessage message = new EMMessage(Type.TXT);
        message.addBody(new EMTextMessageBody(content));
        message.setTo(to);
        return message;
    }

    public Type getType() {
        return type;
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

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    /**
     * The ext attributes.
     */
    public Map<String, Object> ext() {
        return new HashMap<>(attributes);
    }

    public boolean isUnread() {
        return unread;
    }

    /**
     * The copy that arrives at the recipient: same content, not yet read.
     */
    EMMessage receivedCopy() {
        EMMessage copy = new EMMessage(type);
        copy.chatType = chatType;
        copy.from = from;
        copy.to = to;
        copy.body = body;
        copy.attributes = new HashMap<>(attributes);
        copy.unread = true;
        return copy;
    }
}
