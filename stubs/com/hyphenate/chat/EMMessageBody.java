/*
 * Stand-in for com.hyphenate.chat.EMMessageBody of the Easemob IM SDK (see EMClient for why).
 * The base of a message's content.
 */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
