/*
 * Stand-in for com.hyphenate.chat.EMChatManager of the Easemob IM SDK: the served SDK needs
 * Android-only native libraries and Easemob's servers. Conversations are kept in memory per user;
 * a single-chat message is also delivered, unread, into the recipient's conversation with the
 * sender. Only the members the app calls.
 */
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory conversations of each user.
 */
public class EMChatManager {

    private final EMClient client;

    /** user name -> (conversation id -> conversation) */
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /**
     * The current user's conversation with this id, or null when there is none (or nobody is
     * logged in).
     */
    public EMConversation getConversation(String id) {
        return conversationsOf(client.getCurrentUser()).get(id);
    }

    /**
     * Removes the current user's conversation; its messages go with it.
     *
     * @return whether there was one
     */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        return conversationsOf(client.getCurrentUser()).remove(id) != null;
    }

    /**
     * Sends a message from the current user: it is stored in the conversation named by its
     * recipient, and a single-chat message also reaches the recipient as unread.
     */
    public void sendMessage(EMMessage message) {
        String from = client.getCurrentUser();
        if (from == null) {
            return;
        }
        message.setFrom(from);
        conversation(from, message.getTo()).addMessage(message);
        if (message.getChatType() == EMMessage.ChatType.Chat && !from.equals(message.getTo())) {
            conversation(message.getTo(), from).addMessage(message.receivedCopy());
        }
    }

    private Map<String, EMConversation> conversationsOf(String user) {
        if (user == null) {
            return new HashMap<>();
        }
        Map<String, EMConversation> map = conversations.get(user);
        if (map == null) {
            map = new HashMap<>();
            conversations.put(user, map);
        }
        return map;
    }

    private EMConversation conversation(String user, String id) {
        Map<String, EMConversation> map = conversationsOf(user);
        EMConversation conversation = map.get(id);
        if (conversation == null) {
            conversation = new EMConversation();
            map.put(id, conversation);
        }
        return conversation;
    }
}
