/*
 * Conversation-list row model holding the conversation id, the last message preview, timestamps
 * and the target user or group. Some getters fill in defaults on read. getExtField stores "" over
 * null, and getLastMessage stores a placeholder over empty text, so those fields change on first
 * read. The unread count prefers the live value from the chat SDK's conversation and uses the
 * stored count only when the SDK has none for this id. isTop derives pinning from the extField
 * prefix.
 */
package com.bravivio.base.easemob.entity;

import com.bravivio.base.easemob.EMessage;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class EConversationEntity implements Serializable {

    private String conversationId;                 //会话id

    private boolean group;                         //是否群聊 true 群聊   false 单聊

    private boolean receive;                       //true 我接收的  false 我发出去的

    private CharSequence lastMessage;              //最后一条消息

    private long lastTime;                         //最后一条消息时间戳

    private String lastDateTime;                   //最后消息的时间标识  内部逻辑的时间标识

    private int unreadCount;                       //未读消息数量

    private ETargetEntity target;

    private String extField;                 //自定义字段


    /**
     * 获取会话ID
     * @param emMessage 消息
     * @return 会话标识
     */
    public static String getConversationId(EMMessage emMessage){
        String convId;
        // Group and chat-room messages are keyed by their recipient, the getTo value. Single chats
        // use whatever EMessage.getMsgUserName returns for the message.
        if (emMessage.getChatType() == EMMessage.ChatType.GroupChat || emMessage.getChatType() == EMMessage.ChatType.ChatRoom) {
            convId = emMessage.getTo();
        } else {
            convId = EMessage.getMsgUserName(emMessage);
        }
        return convId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getExtField() {
        if (extField == null) {
            extField = "";
        }
        return extField;
    }

    public String getLastDateTime() {
        return lastDateTime;
    }

    public CharSequence getLastMessage() {
        // isEmpty is true for null or zero length. The placeholder is written into the field, so
        // after setLastMessage(null) each later read returns "暂无消息".
        if (StringUtils.isEmpty(lastMessage)) {
            lastMessage = "暂无消息";
        }
        return lastMessage;
    }

    public long getLastTime() {
        return lastTime;
    }

    public ETargetEntity getTarget() {
        return target;
    }

    public int getUnreadCount() {
        // The SDK is queried on each call, so the count follows messages read after this entity
        // was built. setUnreadCount only matters when no SDK conversation exists.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        if (conversation != null) {
            return conversation.getUnreadMsgCount();
        }
        return unreadCount;
    }

    public boolean isGroup() {
        return group;
    }

    public boolean isReceive() {
        return receive;
    }

    // 是否为置顶
    public boolean isTop() {
        // getExtField never returns null, so startsWith is reached only for non-empty text. The
        // check is case-sensitive: "TOP" and "TOP_1" count as pinned, "top" does not.
        if (StringUtils.isNotEmpty(getExtField())) {
            return getExtField().startsWith("TOP");
        }
        return false;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setExtField(String extField) {
        this.extField = extField;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public void setLastDateTime(String lastDateTime) {
        this.lastDateTime = lastDateTime;
    }

    public void setLastMessage(CharSequence lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setReceive(boolean receive) {
        this.receive = receive;
    }

    public void setTarget(ETargetEntity target) {
        this.target = target;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
