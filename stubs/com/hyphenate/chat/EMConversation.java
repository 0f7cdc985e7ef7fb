/*
 * Stand-in for com.hyphenate.chat.EMConversation of the Easemob IM SDK: the served SDK needs
 * Android-only native libraries and Easemob's servers. An in-memory list of messages with the
 * conversation's ext field. Only the members the app calls.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * One conversation of the current user.
 */
public class EMConversation {

    private final List<EMMessage> messages = new ArrayList<>();

    private String extField = "";

    /**
     * The app's own field ("" until set).
     */
    public String getExtField() {
        return extField;
    }

    public void setExtField(String extField) {
        this.extField = extField == null ? "" : extField;
    }

    public List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public void clearAllMessages() {
        messages.clear();
    }

    public int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.isUnread()) {
                count++;
            }
        }
        return count;
    }

    void addMessage(EMMessage message) {
        messages.add(message);
    }
}
