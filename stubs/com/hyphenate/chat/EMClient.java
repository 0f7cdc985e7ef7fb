/*
 * Stand-in for com.hyphenate.chat.EMClient of the Easemob IM SDK: the served SDK needs Android-only
 * native libraries and Easemob's servers. This one keeps the session in memory: login / logout /
 * current user and the chat manager. Only the members the app calls.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

/**
 * In-memory IM client: one session per process, answered synchronously.
 */
public class EMClient {

    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager(this);

    private String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    /**
     * Logs the user in; any user name and password are accepted, as there is no account server
     * behind this stand-in.
     */
    public void login(String userName, String password, EMCallBack callBack) {
        currentUser = userName;
        callBack.onSuccess();
    }

    /**
     * Ends the session; the user's conversations stay stored for the next login.
     */
    public void logout(boolean unbindToken) {
        currentUser = null;
    }

    /**
     * The logged-in user name, or null.
     */
    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }
}
