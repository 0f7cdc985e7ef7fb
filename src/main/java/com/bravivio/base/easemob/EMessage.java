/*
 * Builds Hyphenate chat messages and sends them through the chat manager. The two public send
 * methods only create the message (plain text, or a command body carrying an action string) and
 * set its recipient. Both then go through send, which sets the chat type, copies the extension map
 * into message attributes and hands the message to the SDK.
 */
package com.bravivio.base.easemob;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;

import java.util.Map;

/**
 * 发送消息
 */
public class EMessage {

    /**
     * 发送文字消息
     */
    public static void sendTextMessage(EMMessage.ChatType chatType, String to, String text, Map<String, Object> ext) {
        EMMessage message = EMMessage.createTxtSendMessage(text, to);
        send(message, chatType, ext);
    }

    /**
     * 发送动作（透传）消息
     */
    public static void sendActionMessage(EMMessage.ChatType chatType, String action, String to, Map<String, Object> ext) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.addBody(new EMCmdMessageBody(action));
        message.setTo(to);
        send(message, chatType, ext);
    }

    /**
     * 单聊消息的对方用户名：我发出的为接收人，我收到的为发送人
     */
    public static String getMsgUserName(EMMessage message) {
        // A message sent by the current user yields its receiver. Any other message, including one
        // with a null sender, yields its sender.
        if (message.getFrom() != null && message.getFrom().equals(EMClient.getInstance().getCurrentUser())) {
            return message.getTo();
        }
        return message.getFrom();
    }

    private static void send(EMMessage message, EMMessage.ChatType chatType, Map<String, Object> ext) {
        message.setChatType(chatType);
        if (ext != null) {
            for (Map.Entry<String, Object> entry : ext.entrySet()) {
                // Booleans keep their type and every other value becomes its string form, so an
                // Integer 5 is stored as "5" and a null value as "null".
                if (entry.getValue() instanceof Boolean) {
                    message.setAttribute(entry.getKey(), (Boolean) entry.getValue());
                } else {
                    message.setAttribute(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        EMClient.getInstance().chatManager().sendMessage(message);
    }
}
