/*
 * Checks the IM entity classes against a logged-in IM client and a local server. It covers
 * conversation ids, unread counts, the pinned flag and the empty placeholder of
 * EConversationEntity. It also covers the URL prefix, code case, nickname order and friend rules
 * of the target, user, contact and red-take entities. Messages sent after login create
 * conversations in the client, which message reads back.
 */
package com.bravivio.base.easemob.entity;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.bravivio.android.base.ARecord;
import com.bravivio.base.easemob.EConfig;
import com.bravivio.base.easemob.EMessage;
import com.bravivio.base.link.entity.RedTakeEntity;
import com.bravivio.stub.server.VideoAppServer;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 消息模块的实体 */
@RunWith(RobolectricTestRunner.class)
public class IMEntityTest {

    /** 会话：单聊两个方向同一个会话ID、群聊为群编码；未读数优先取 IM 里的会话；置顶；无消息时的占位 */
    @Test
    public void conversation() {
        login("t2_b");
        EMessage.sendTextMessage(EMMessage.ChatType.Chat, "t2_a", "你好", null);
        EMessage.sendTextMessage(EMMessage.ChatType.GroupChat, "t2_g", "大家好", null);
        // A one-to-one conversation id is always the other party: t2_b's message maps to t2_a, and
        // after logging in as t2_a it maps to t2_b.
        assertEquals("t2_a", EConversationEntity.getConversationId(message("t2_a")));
        assertEquals("t2_g", EConversationEntity.getConversationId(message("t2_g")));
        login("t2_a");
        assertEquals("t2_b", EConversationEntity.getConversationId(message("t2_b")));

        EConversationEntity entity = new EConversationEntity();
        entity.setConversationId("t2_b");
        // The client's own unread count for t2_b wins over the stored 5. For t2_c the client has
        // no conversation, so the stored value is returned.
        entity.setUnreadCount(5);
        assertEquals(1, entity.getUnreadCount());
        entity.setConversationId("t2_c");
        assertEquals(5, entity.getUnreadCount());
        EMClient.getInstance().logout(true);

        assertFalse(entity.isTop());
        // The extField value TOP followed by digits makes isTop true; an entity with no message
        // gives the placeholder text.
        entity.setExtField("TOP1620000000000");
        assertTrue(entity.isTop());
        assertEquals("暂无消息", entity.getLastMessage());
    }

    /** 头像地址补服务端根地址；目标编码转小写并按它取本地ID；昵称顺序、好友；联系人首字母与备注 */
    @Test
    public void targetUserContactAndRedTake() {
        String main = VideoAppServer.start();
        // fastjson accepts the single-quoted JSON. The code T2_G1 comes back lower-cased, and the
        // relative headImg is prefixed with the root that VideoAppServer.start returned.
        ETargetEntity target = JSON.parseObject("{'code':'T2_G1','headImg':'files/group_1.png'}", ETargetEntity.class);
        assertEquals(main + "files/group_1.png", target.getHeadImgUrl());
        assertEquals("t2_g1", target.getCode());
        // getLocalId reads the localId attribute of the ARecord keyed by the lower-cased code, so
        // it must be stored under t2_g1.
        ARecord.get("t2_g1").setAttr("localId", 7);
        assertEquals(7, target.getLocalId());

        EUserEntity user = EUserEntity.objectFromData("{'userHeadImg':'files/head_2.png','userNickName':'阿远','userGNickName':'管理员阿远',"
                + "'markName':'远哥','contact':{'contactId':1,'markNameLetter':'yuan'}}");
        assertEquals(main + "files/head_2.png", user.getUserHeadImgUrl());
        // Nickname order is markName, then userGNickName, then userNickName; an empty markName
        // falls through just like a missing one.
        assertEquals("远哥", user.getUserNickName());
        user.setMarkName("");
        assertEquals("管理员阿远", user.getUserNickName());
        user.setUserGNickName(null);
        assertEquals("阿远", user.getUserNickName());
        assertTrue(user.isFriend());

        EContactEntity contact = user.getContact();
        // The first letter is markNameLetter's first character upper-cased when it is a Latin
        // letter, as yuan gives Y; otherwise it is #, as for 张.
        assertEquals("Y", contact.getFirstLetter());
        contact.setMarkNameLetter("张");
        assertEquals("#", contact.getFirstLetter());
        // getMarkName goes through the linked user, so it is null until setsUser. By then markName
        // is empty and userGNickName null, so the plain nickname comes back.
        assertNull(contact.getMarkName());
        contact.setsUser(user);
        assertEquals("阿远", contact.getMarkName());
        // isFriend follows the nested contact's contactId: 1 counts as a friend and 0 does not.
        contact.setContactId(0);
        assertFalse(user.isFriend());

        RedTakeEntity take = JSON.parseObject("{'userHeadImg':'files/head_3.png'}", RedTakeEntity.class);
        assertEquals(main + "files/head_3.png", take.getUserHeadImgUrl());
    }

    /**
     * Logs in through EConfig with a callback that ignores every result; the sends and lookups
     * that follow run as this user.
     */
    private static void login(String user) {
        EConfig.eUserLogin(user, "pw", new EMCallBack() {
            public void onSuccess() {}
            public void onError(int code, String error) {}
            public void onProgress(int progress, String status) {}
        });
    }

    /**
     * Returns the first stored message of the client's conversation with this id.
     */
    private static EMMessage message(String conversationId) {
        return EMClient.getInstance().chatManager().getConversation(conversationId).getAllMessages().get(0);
    }
}
