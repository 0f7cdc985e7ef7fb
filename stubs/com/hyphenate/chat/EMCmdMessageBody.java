/*
 * Stand-in for com.hyphenate.chat.EMCmdMessageBody of the Easemob IM SDK (see EMClient for why).
 * The action of a command (pass-through) message.
 */
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {

    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }
}
