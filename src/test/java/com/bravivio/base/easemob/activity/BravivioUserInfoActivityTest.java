/*
 * Drives the user-profile screen through an empty subclass under Robolectric. It logs in as a
 * seeded user and opens a friend's profile, then checks that the add-contact and send-message
 * actions start the matching actions with that user code. It then runs the delete-contact flow
 * through its confirmation dialogs. The Screens rule starts the activity and reports deleted
 * contacts; login, confirm, conversation and find come in by static import.
 */
package com.bravivio.base.easemob.activity;

import static com.bravivio.base.easemob.activity.BravivioChatGroupInfoActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bravivio.android.base.AConstant;
import com.bravivio.base.easemob.EMessage;
import com.bravivio.shangyuan.TestUtils;
import com.hyphenate.chat.EMMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * 用户资料：由调用方的子类打开
 */
@RunWith(RobolectricTestRunner.class)
public class BravivioUserInfoActivityTest {

    /**
     * The extra key is the enum constant's name, so every intent here, sent or received, uses the
     * same key for the user code.
     */
    private static final String USER_CODE = AConstant.BravivioChatContactActivity.EXTRA_USER_CODE.name();

    @Rule
    public final Screens screens = new Screens();

    /**
     * Concrete subclass with no changes, so screens.start can launch the profile screen by class.
     */
    public static class ProfileActivity extends BravivioUserInfoActivity {
    }

    @Test
    public void addsMessagesAndDeletesTheContact() {
        // 种子里 u10003 与 u10001 互为好友，只有这个测试删除这一对
        login("u10003");
        EMessage.sendTextMessage(EMMessage.ChatType.Chat, "u10001", "你好", null);
        ProfileActivity profile = (ProfileActivity) screens.start(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra(USER_CODE, "u10001"));
        // The profile loads asynchronously, so the actions are only called once the private
        // userEntity field, read by reflection, is filled.
        TestUtils.waitFor(() -> ReflectionHelpers.getField(profile, "userEntity") != null);
        profile.addContact();
        assertStarted(profile, "BravivioDoAddContactActivity");
        profile.sendMessage();
        assertStarted(profile, "BravivioSingleChatActivity");

        // The first confirm accepts the deletion and the conversation with u10001 goes away, but
        // the screen stays open until the second confirm dismisses the result dialog.
        profile.deleteContact();
        confirm();
        TestUtils.waitFor(() -> conversation("u10001") == null);
        assertTrue(screens.deleted("u10001"));
        assertFalse(profile.isFinishing());
        confirm();
        assertTrue(profile.isFinishing());
        // 已不是好友：只提示服务端的消息
        profile.deleteContact();
        confirm();
        TestUtils.waitFor(() -> "对方不是您的好友！".equals(ShadowToast.getTextOfLatestToast()));

        // 资料没有取到时，提示里用用户编码
        ((ProfileActivity) screens.start(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra(USER_CODE, "u19999"))).deleteContact();
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "将联系人u19999删除，将同时删除与该联系人的聊天记录！"));
    }

    /**
     * Reads the next intent started by the profile and checks its action is com.bravivio.action
     * plus the screen name, carrying u10001. Each call consumes one started intent, so it must
     * follow the matching action in order.
     */
    private static void assertStarted(ProfileActivity profile, String screen) {
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.bravivio.action." + screen, intent.getAction());
        assertEquals("u10001", intent.getStringExtra(USER_CODE));
    }
}
