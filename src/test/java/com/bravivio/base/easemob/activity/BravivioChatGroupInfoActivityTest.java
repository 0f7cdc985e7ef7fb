/*
 * Robolectric tests for the group info screen. Each test logs a user in with chosen chat functions
 * and usually creates a fresh group through ERequestHelper. It then opens
 * BravivioChatGroupInfoActivity through the Screens rule, taps rows and dialogs, and waits on
 * titles, toasts or conversation state, because server replies arrive asynchronously. Screens
 * keeps every started ActivityController and every event posted on EventBus. The static helpers
 * here are shared with the create-group test through a static import. A screen counts as loaded
 * once its title ends with "）", as in "测试群（2）".
 */
package com.bravivio.base.easemob.activity;

import static com.bravivio.base.easemob.EConstant.ChatFunctionEnum.*;
import static com.bravivio.shangyuan.TestUtils.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.gridlayout.widget.GridLayout;

import com.alibaba.fastjson.JSONObject;
import com.bravivio.android.base.activity.BravivioBrowserActivity;
import com.bravivio.android.base.activity.image.BravivioAlbumActivity;
import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.android.base.utils.BaseAppUtils;
import com.bravivio.android.base.views.list.BravivioRecyclerView;
import com.bravivio.base.easemob.EConfig;
import com.bravivio.base.easemob.EConstant.ChatFunctionEnum;
import com.bravivio.base.easemob.EMessage;
import com.bravivio.base.easemob.R;
import com.bravivio.base.easemob.entity.EChatGroupEntity;
import com.bravivio.base.easemob.server.ERequestHelper;
import com.bravivio.shangyuan.SYApplication;
import com.bravivio.shangyuan.TestUtils;
import com.bravivio.shangyuan.entity.UserEntity;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * 群组详情和群管理员；每个测试新建自己的群。Screens 和静态方法本包共用
 */
@RunWith(RobolectricTestRunner.class)
public class BravivioChatGroupInfoActivityTest {

    @Rule
    public final Screens screens = new Screens();

    @Test
    public void ownerManagesTheGroup() {
        // values() is ChatFunctionEnum.values() through the static import, so every chat function
        // is on.
        login("u10001", values());
        // The owner u10001 plus one member gives the count of 2 in the title.
        String code = newGroup("u10002");
        // A message is sent first so a local conversation exists for conversation(code) to return.
        EMessage.sendTextMessage(EMMessage.ChatType.GroupChat, code, "你好", null);
        BravivioChatGroupInfoActivity info = screens.open(code);
        assertEquals("测试群（2）", info.getTitle().toString());
        // 2 个成员、加人、踢人、空格
        assertEquals(5, ((GridLayout) info.findViewById(R.id.android_base_grid_layout)).getChildCount());
        click(info, R.id.android_base_llTop);
        // Pinning writes a field starting with "TOP" into the conversation. The second click sets
        // it back to "".
        assertTrue(conversation(code).getExtField().startsWith("TOP"));
        click(info, R.id.android_base_llTop);
        assertEquals("", conversation(code).getExtField());
        // All-mute is switched on here. The check comes after the member reload, showing the value
        // was saved on the server.
        click(info, R.id.android_base_llAllMute);

        click(info, R.id.android_base_llName);
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, null)).setText("新群名");
        confirm();
        // The title changes only once the server accepts the rename, hence the polling.
        waitFor(() -> "新群名".contentEquals(info.getTitle()));
        assertTrue(screens.events.contains("action_refresh_group"));

        click(info, R.id.android_base_llDetails);
        Activity editor = screens.next(info);
        ((EditText) editor.findViewById(R.id.android_base_etContent)).setText("周五聚餐");
        click(editor, R.id.android_base_btnOk);
        // The announcement is also sent as a group text message with a fixed prefix. "周五聚餐"
        // becomes "群公告：\n\n周五聚餐".
        waitFor(() -> conversation(code).getAllMessages().stream().anyMatch(m -> "群公告：\n\n周五聚餐".equals(((EMTextMessageBody) m.getBody()).getMessage())));

        // The add tile opens the member picker. Ticking one user and pressing OK raises the count
        // from 2 to 3.
        click(info, R.id.android_base_add_flItem);
        Activity select = screens.next(info);
        row(select, "合肥小厨").performClick();
        click(select, R.id.android_base_btnOk);
        waitFor(() -> "新群名（3）".contentEquals(info.getTitle()));
        // 全体禁言已存到服务端
        assertTrue(((Checkable) info.findViewById(R.id.android_base_switchAllMute)).isChecked());

        // The remove tile uses the same picker flow, but for a result, so pick hands the chosen
        // user back to info.
        click(info, R.id.android_base_del_flItem);
        screens.pick(info, users -> row(users, "合肥小厨").performClick());
        waitFor(() -> "新群名（2）".contentEquals(info.getTitle()));

        // A second screen opened before the group is dissolved. It is used afterwards to act on a
        // group that no longer exists.
        BravivioChatGroupInfoActivity stale = screens.open(code);
        // The owner's delete dissolves the group. The local conversation is removed, and an Intent
        // with DELETE_CONTACT set to the code is posted.
        click(info, R.id.android_base_delete);
        confirm();
        waitFor(info::isFinishing);
        assertNull(conversation(code));
        assertTrue(screens.deleted(code));
        // 群已解散：全体禁言失败，开关和缓存回到原样，提示服务端的消息
        click(stale, R.id.android_base_llAllMute);
        waitFor(() -> "群组不存在！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((Checkable) stale.findViewById(R.id.android_base_switchAllMute)).isChecked());
        // The cache key is the group code followed by "AllMute", so group g1 uses "g1AllMute". The
        // value is stored as the string "true".
        assertEquals("true", BaseAppUtils.getCacheValue(code + "AllMute", null));
    }

    @Test
    public void memberSeesNoManagementRowsAndLeaves() {
        login("u10004");
        // u10004 creates the group, so u10004 is the owner and u10001 is only a member.
        String code = newGroup("u10001");
        // 群主看过后退出，群员登录
        screens.open(code);
        // Logs the owner out of the chat SDK before the member logs in.
        EConfig.eUserLogout();
        // Only the five listed functions are on for the member's session.
        login("u10001", 消息免打扰, 群组加好友, 群组踢好友, 群管理员, 群禁言);
        EMessage.sendTextMessage(EMMessage.ChatType.GroupChat, code, "你好", null);
        BravivioChatGroupInfoActivity info = screens.open(code);
        // 关闭的功能和群员不能管理的行都隐藏
        for (int id : new int[]{R.id.android_base_llTop, R.id.android_base_llQRCode, R.id.android_base_llAdmins, R.id.android_base_llMute}) {
            assertEquals(View.GONE, info.findViewById(id).getVisibility());
        }
        // For a member the remove tile is never built, so findViewById returns null instead of a
        // hidden view.
        assertNull(info.findViewById(R.id.android_base_del_flItem));
        click(info, R.id.android_base_llNotice);
        // A freshly opened screen reads the notice switch as checked, so the change was stored
        // rather than only shown.
        assertTrue(((Checkable) screens.open(code).findViewById(R.id.android_base_switchNotice)).isChecked());

        // For a member, delete means leaving. The local conversation goes away just as it does
        // when the owner dissolves the group.
        click(info, R.id.android_base_delete);
        confirm();
        waitFor(info::isFinishing);
        assertNull(conversation(code));
    }

    @Test
    public void ownerAppointsSearchesAndRemovesAdmins() {
        login("u10001", values());
        // Owner u10001 with members u10002 and u10004, three rows in all for the admin picker.
        BravivioChatGroupInfoActivity info = screens.open(newGroup("u10002", "u10004"));
        // 没有备注的好友显示昵称
        assertNotNull(find(info.findViewById(R.id.android_base_grid_layout), TextView.class, "合肥小厨"));
        click(info, R.id.android_base_llAdmins);
        Activity admins = screens.next(info);
        // The admin list loads asynchronously, and an empty list shows a count of 0 in the title.
        waitFor(() -> "群管理员（0）".contentEquals(admins.getTitle()));
        // 群主那一行不能勾选
        shadowOf(admins).clickMenuItem(R.id.android_base_add);
        // Three rows are tapped but the title reaches 2, because the owner's row (小商) cannot be
        // ticked.
        screens.pick(admins, users -> {
            row(users, "小商").performClick();
            row(users, "远哥").performClick();
            row(users, "合肥小厨").performClick();
        });
        waitFor(() -> "群管理员（2）".contentEquals(admins.getTitle()));

        SearchView search = (SearchView) find(admins.getWindow().getDecorView(), SearchView.class, null);
        // The search filters by name: "远" leaves only 远哥. An empty query brings back both admins.
        search.setQuery("远", false);
        assertEquals(1, ((BravivioRecyclerView<?>) admins.findViewById(R.id.android_base_bravivioRecyclerView)).getData().size());
        search.setQuery("", false);
        assertEquals(2, ((BravivioRecyclerView<?>) admins.findViewById(R.id.android_base_bravivioRecyclerView)).getData().size());

        row(admins, "合肥小厨").performLongClick();
        ((View) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "移除管理员").getParent()).performClick();
        waitFor(() -> "群管理员（1）".contentEquals(admins.getTitle()));

        row(admins, "远哥").performClick();
        // Tapping an admin opens that user's page in the browser. The URL ends with 远哥's code,
        // u10002.
        assertTrue(shadowOf(admins).getNextStartedActivity().getStringExtra(BravivioBrowserActivity.EXTRA_URL).endsWith("userCode=u10002"));
    }

    /** 群头像、我的群昵称、聊天背景的设置和重置、清空聊天记录 */
    @Test
    public void ownerSetsHeadNicknameBackgroundAndClearsHistory() throws Exception {
        login("u10001", values());
        String code = newGroup("u10002");
        EMessage.sendTextMessage(EMMessage.ChatType.GroupChat, code, "你好", null);
        BravivioChatGroupInfoActivity info = screens.open(code);
        // 群头像：相册 → 裁剪 → 上传
        click(info, R.id.android_base_llhead);
        // The head row starts the album. album() runs it and picks an image, and that result is
        // fed back to info by hand.
        Intent intent = shadowOf(info).getNextStartedActivity();
        shadowOf(info).receiveResult(intent, Activity.RESULT_OK, shadowOf(album(intent)).getResultIntent());
        // The next screen is the crop step. There is nothing to tick, so the consumer is empty and
        // pick just presses OK and returns the result.
        screens.pick(info, crop -> {
        });
        waitFor(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The uploaded head URL has the form ".../files/<digits>_crop_<digits>.jpg".
        assertTrue(details(code).getCgroupImageUrl().matches(".*/files/\\d+_crop_\\d+\\.jpg"));

        click(info, R.id.android_base_llGNickName);
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, null)).setText("老商");
        confirm();
        waitFor(() -> "老商".contentEquals(((TextView) info.findViewById(R.id.android_base_tvGNickName)).getText()));
        assertEquals("老商", details(code).getCurrUser().getUserGNickName());

        // 聊天背景：相册按 SetChatBg 交回的图片存入缓存；重置删除它
        SharedPreferences cache = info.getSharedPreferences("AppCache", Context.MODE_PRIVATE);
        click(info, R.id.android_base_llChatBg);
        menu("从相册中选择图片");
        // The path is read from the album's own result Intent, the same one the info screen
        // received.
        String image = shadowOf(album(shadowOf(info).getNextStartedActivity())).getResultIntent().getStringExtra(BravivioAlbumActivity.RESULT_SINGLE_IMAGES_PATH);
        assertTrue(cache.getAll().containsValue(image));
        click(info, R.id.android_base_llChatBg);
        menu("重置当前聊天背景");
        assertFalse(cache.getAll().containsValue(image));
        // Setting and resetting each post one ACTION_REFRESH_CHAT_BG event, two in all.
        assertEquals(2, Collections.frequency(screens.events, "ACTION_REFRESH_CHAT_BG"));

        click(info, R.id.android_base_llClear);
        confirm();
        // Clearing the history empties the messages but keeps the conversation, so
        // conversation(code) is still non-null.
        assertTrue(conversation(code).getAllMessages().isEmpty());
    }

    /** 种子群 g20001（只有这个测试用，不改它）：投诉、二维码、群详情页的意图，群禁言名单，两个开关的缓存 */
    @Test
    public void ownerOpensOtherScreensAndSwitchesKeepValues() {
        login("u10001", values());
        // g20001 is a group that already exists on the server and is not created by this test.
        BravivioChatGroupInfoActivity info = screens.open("g20001");
        click(info, R.id.android_base_llComplain);
        // started() checks the action is "com.bravivio.action." plus the name.
        // "BravivioComplainChatActivity" gives "com.bravivio.action.BravivioComplainChatActivity".
        assertEquals("g20001", started(info, "BravivioComplainChatActivity").getStringExtra("EXTRA_CONVERSATION_ID"));
        click(info, R.id.android_base_llMoreDetails);
        assertEquals("g20001", started(info, "BravivioChatGroupDetailsActivity").getStringExtra("EXTRA_GROUP_CODE"));
        click(info, R.id.android_base_llQRCode);
        Intent qr = started(info, "BravivioShowQRCodeActivity");
        assertEquals("bravivio://bravivio.join.chat.group/g20001", qr.getStringExtra("EXTRA_QR_CONTENT"));
        assertEquals("商圆交流群 用尚缘软件，扫一扫加入本群", qr.getStringExtra("EXTRA_QR_TITLE") + " " + qr.getStringExtra("EXTRA_QR_SUBTITLE"));
        assertTrue(qr.getStringExtra("EXTRA_QR_LOGO").endsWith("/files/group_1.png"));

        // 被禁言的只有合肥小厨
        click(info, R.id.android_base_llMute);
        Activity mute = screens.next(info);
        // row waits until 合肥小厨 is shown, so the list has loaded before its size is checked.
        row(mute, "合肥小厨");
        assertEquals(1, ((BravivioRecyclerView<?>) mute.findViewById(R.id.android_base_bravivioRecyclerView)).getData().size());

        // The notice switch is flipped twice, once here and once on a second screen, and ends off.
        // The nickname switch is flipped once and ends on. Each newly opened screen reads both
        // values back from the cache.
        click(info, R.id.android_base_llNotice);
        click(info, R.id.android_base_llGroupNickName);
        click(screens.open("g20001"), R.id.android_base_llNotice);
        info = screens.open("g20001");
        assertFalse(((Checkable) info.findViewById(R.id.android_base_switchNotice)).isChecked());
        assertTrue(((Checkable) info.findViewById(R.id.android_base_switchGroupNickName)).isChecked());
    }

    /** 媒体库里添一张图片，打开相册，点第一张 */
    private Activity album(Intent intent) throws IOException {
        // Inserts a MediaStore row and reads back its DATA path. It then writes a 400×300 PNG
        // there so the album lists a real file.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "album.png");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        File image;
        try (Cursor row = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values), new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            image = new File(row.getString(0));
        }
        // The directory behind the MediaStore path may not exist yet, and the file cannot be
        // written without it.
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity album = screens.start(intent);
        ((GridView) album.findViewById(R.id.android_base_gridView)).performItemClick(null, 0, 0);
        return album;
    }

    private static EChatGroupEntity details(String code) {
        // A one-element array lets the anonymous callback hand back its value. waitFor polls until
        // the reply has set it.
        EChatGroupEntity[] group = new EChatGroupEntity[1];
        ERequestHelper.showGroupDetails(code, new SimpleHttpCallBack<EChatGroupEntity>() {
            @Override
            public void onCallBackEntity(boolean success, String message, EChatGroupEntity data) {
                group[0] = data;
            }
        });
        waitFor(() -> group[0] != null);
        return group[0];
    }

    private static void menu(String item) {
        ((View) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, item).getParent()).performClick();
        // idle runs work posted by the menu click before the test checks its effect.
        TestUtils.idle();
    }

    private static Intent started(Activity screen, String name) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Every screen started here is launched by action name, not by class.
        assertEquals("com.bravivio.action." + name, intent.getAction());
        return intent;
    }

    /** 打开的界面（测试后销毁）和收到的事件 */
    public static class Screens extends ExternalResource {
        /**
         * Every event posted on EventBus while the rule is active, in posting order. The
         * subscriber takes Object, so events of every type arrive here.
         */
        public final List<Object> events = new ArrayList<>();
        private final List<ActivityController<?>> controllers = new ArrayList<>();

        @Subscribe
        public void on(Object event) {
            events.add(event);
        }

        @Override
        protected void before() {
            EventBus.getDefault().register(this);
        }

        @Override
        protected void after() {
            // Unregisters first so that destroying the screens adds no more events. Then every
            // activity started during the test is destroyed.
            EventBus.getDefault().unregister(this);
            controllers.forEach(ActivityController::destroy);
        }

        boolean deleted(String code) {
            // True when some posted Intent carries a DELETE_CONTACT extra equal to the code.
            return events.stream().anyMatch(e -> e instanceof Intent && code.equals(((Intent) e).getStringExtra("DELETE_CONTACT")));
        }

        BravivioChatGroupInfoActivity open(String code) {
            Activity info = start(new Intent(RuntimeEnvironment.getApplication(), BravivioChatGroupInfoActivity.class)
                    .putExtra(BravivioChatGroupInfoActivity.EXTRA_GROUP_CODE, code));
            // The title gains its "（count）" ending only after the group details load, so the
            // caller gets a filled screen.
            waitFor(() -> info.getTitle().toString().endsWith("）"));
            return (BravivioChatGroupInfoActivity) info;
        }

        Activity start(Intent intent) {
            // Explicit intents name their class directly. Action-only intents such as
            // "com.bravivio.action.X" are resolved through the package manager to the activity
            // that handles them.
            String name = (intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager())).getClassName();
            // setup() takes the activity through create, start and resume. The controller is kept
            // so after() can destroy it.
            controllers.add(Robolectric.buildActivity((Class<Activity>) ReflectionHelpers.loadClass(getClass().getClassLoader(), name), intent).setup());
            return controllers.get(controllers.size() - 1).get();
        }

        Activity next(Activity caller) {
            // getNextStartedActivity removes the intent it returns, so each launch by caller can
            // be started only once.
            return start(shadowOf(caller).getNextStartedActivity());
        }

        /** 在 caller 为结果打开的名单里勾选，结果交回 */
        void pick(Activity caller, Consumer<Activity> check) {
            // The same intent object is passed back to receiveResult, so caller matches the result
            // to the request it made.
            Intent intent = shadowOf(caller).getNextStartedActivity();
            Activity picker = start(intent);
            check.accept(picker);
            click(picker, R.id.android_base_btnOk);
            shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        }
    }

    /** 登录，打开这些聊天功能 */
    static void login(String userCode, ChatFunctionEnum... functions) {
        // SYApplication's user is set before EConfig runs, and the chat SDK login uses password
        // "1". The callbacks are left empty.
        UserEntity user = new UserEntity();
        user.setUserCode(userCode);
        SYApplication.setUser(user);
        EMClient.getInstance().login(userCode, "1", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String error) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        // Functions not passed stay off. With no arguments the array is empty.
        EConfig.initConfig("", RuntimeEnvironment.getApplication(), ERequestHelper.mainUrl, functions);
    }

    static String newGroup(String... users) {
        String[] code = new String[1];
        // The logged-in user creates the group and users become members. The raw cast lets a
        // JSONObject callback fit the parameter.
        ERequestHelper.createChatGroup(null, "测试群", "群介绍", users, null, (SimpleHttpCallBack) new SimpleHttpCallBack<JSONObject>() {
            @Override
            public void onCallBackEntity(boolean success, String message, JSONObject data) {
                code[0] = data.getString("cgroupCode");
            }
        });
        waitFor(() -> code[0] != null);
        return code[0];
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtils.idle();
    }

    static View find(View view, Class<?> type, String text) {
        // Depth-first search that returns the first match. A null text matches any view of the
        // type. A non-null text requires the type to be a TextView, because of the cast.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), type, text);
        }
        return found;
    }

    static View row(Activity screen, String name) {
        ViewGroup list = screen.findViewById(R.id.android_base_bravivioRecyclerView);
        View[] text = new View[1];
        waitFor(() -> {
            // The list is measured and laid out at 480×800 on each poll. The RecyclerView creates
            // its rows only during layout, so without this a loaded row would never be found.
            list.measure(480 | View.MeasureSpec.EXACTLY, 800 | View.MeasureSpec.EXACTLY);
            list.layout(0, 0, 480, 800);
            return (text[0] = find(list, TextView.class, name)) != null;
        });
        // Returns the text's parent, which the tests click as the row.
        return (View) text[0].getParent();
    }

    static EMConversation conversation(String code) {
        // Returns null when no local conversation exists. The tests use that to check a group is
        // gone.
        return EMClient.getInstance().chatManager().getConversation(code);
    }
}
