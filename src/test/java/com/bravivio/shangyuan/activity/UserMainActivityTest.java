/*
 * Robolectric tests of UserMainActivity. They cover the bottom tabs, the badge and screen changes
 * driven by EventBus strings, double-back to exit, and publishing a video. A video can be
 * published by picking a file, by recording with the camera, or by sharing it in with ACTION_SEND.
 * Picked or recorded files become AppUtils.CurrRecordVideoFile, which a browser page then reads
 * through the "getRecordVideo" bridge call. Each test must call start(), because the @After method
 * destroys the controller that start() stores.
 */
package com.bravivio.shangyuan.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.bravivio.android.base.AConfig;
import com.bravivio.android.base.activity.BravivioBrowserActivity;
import com.bravivio.android.base.views.control.BravivioWebView;
import com.bravivio.shangyuan.*;
import com.bravivio.shangyuan.entity.UserEntity;
import com.bravivio.shangyuan.server.ServerRequest;
import com.bravivio.shangyuan.utils.AppUtils;

import java.io.*;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** 主界面 */
@RunWith(RobolectricTestRunner.class)
public class UserMainActivityTest {

    /** 未读通知 3 条 */
    private static void loginUser1() {
        UserEntity user = new UserEntity();
        user.setUserId(1);
        user.setUserCode("u10001");
        // Only sets the application user. Screens that are already open learn of it when the test
        // posts "LoginSuccess".
        SYApplication.setUser(user);
    }

    /**
     * Set by start() and destroyed after each test.
     */
    private ActivityController<UserMainActivity> controller;

    private UserMainActivity start() {
        controller = Robolectric.buildActivity(UserMainActivity.class).setup();
        return controller.get();
    }

    @After
    public void destroy() {
        controller.destroy();
    }

    private static View tab(UserMainActivity main, int index) {
        // Index into the bottom tabs as the tests use them: 1 is share, 3 is messages, and 3 and 4
        // need a login.
        return main.pageBottomTabLayout.getChildAt(index);
    }

    private static String started(Activity activity) {
        // Pops the next started Intent and maps it with LoginActivityTest.target.
        return LoginActivityTest.target(shadowOf(activity).getNextStartedActivity());
    }

    private static ShadowActivity.IntentForResult publish(UserMainActivity main, String how) {
        // Publishing must not switch the pager, which is checked right after the tap.
        TestUtils.tap(main.pageBottomTabLayout, "发布");
        assertEquals(0, main.viewPager.getCurrentItem());
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        // "取消" is collected first, so with a single cancel match, index 1 is the chosen option.
        // Its parent row is what takes the click.
        menu.findViewsWithText(found, "取消", View.FIND_VIEWS_WITH_TEXT);
        menu.findViewsWithText(found, how, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(1).getParent()).performClick();
        // The plain started-Intent record is popped so that it does not show up in later started()
        // checks. The for-result record is returned with its request code.
        shadowOf(main).getNextStartedActivity();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * Writes 64 zero bytes under target/ and registers the duration ms for that path with
     * ShadowMediaPlayer. For example, 15 * 60000 = 900000 ms is exactly fifteen minutes, which is
     * accepted.
     */
    private static File mp4(String name, int ms) throws IOException {
        File file = new File("target", name).getAbsoluteFile();
        Files.write(file.toPath(), new byte[64]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return file;
    }

    /**
     * Opens the page Intent in BrowserActivity and calls the bridge method "getRecordVideo" with
     * no arguments and callback id "c1". It then waits for the javascript:onCallBack URL that
     * carries the JSON reply and returns that URL.
     */
    private static String getRecordVideo(Intent page) {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
        ((BravivioWebView) browser.findViewById(R.id.webView)).getBravivioBaseJavaScript().invoke("getRecordVideo", "[]", "c1");
        TestUtils.waitFor(() -> LoginActivityTest.webUrl(browser).startsWith("javascript:onCallBack(\"c1\""));
        return LoginActivityTest.webUrl(browser);
    }

    @Test
    public void tabsLoginChecksBadgeEventsAndBack() {
        UserMainActivity main = start();
        // The first load is the bare user URL, with no "?t=" suffix.
        assertEquals(ServerRequest.userUrl(), LoginActivityTest.webUrl(main));
        tab(main, 1).performClick();
        // The share tab opens a page titled 邀请好友 and leaves the pager on page 0.
        assertEquals(ServerRequest.shareUrl(), started(main));
        assertEquals("邀请好友", AConfig.getWebTitle());
        assertEquals(0, main.viewPager.getCurrentItem());
        for (int i = 3; i <= 4; i++) {
            tab(main, i).performClick();
            // Without a user, tabs 3 and 4 each start exactly one LoginActivity and do not move
            // the pager.
            assertEquals(LoginActivity.class.getName(), started(main));
            assertNull(shadowOf(main).getNextStartedActivity());
            assertEquals(0, main.viewPager.getCurrentItem());
        }
        loginUser1();
        EventBus.getDefault().post("LoginSuccess");
        TextView badge = tab(main, 3).findViewById(R.id.tvMessage);
        // The badge text arrives asynchronously after "LoginSuccess", so the test polls until it
        // shows "3".
        TestUtils.waitFor(() -> badge.isShown() && "3".equals(badge.getText().toString()));
        tab(main, 3).performClick();
        assertEquals(3, main.viewPager.getCurrentItem());
        EventBus.getDefault().post("CheckVersion");
        TestUtils.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        main.onBackPressed();
        assertEquals("再按一次退出尚缘", ShadowToast.getTextOfLatestToast());
        // Idling 801 ms lets the first back press expire, so the next press again only warns. The
        // third press comes right after it and finishes the activity.
        ShadowLooper.idleMainLooper(801, TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // "Logout" clears the user, hides the badge and returns the pager to page 0.
        EventBus.getDefault().post("Logout");
        assertNull(SYApplication.getLoginUser());
        assertFalse(badge.isShown());
        assertEquals(0, main.viewPager.getCurrentItem());
    }

    @Test
    public void publishAPickedVideoAndThePageUploadsIt() throws Exception {
        loginUser1();
        UserMainActivity main = start();
        ShadowActivity.IntentForResult pick = publish(main, "从相册中选择");
        assertEquals("video/mp4", pick.intent.getType());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of each MediaPlayer that gets created, so the test can check that
        // the one used to read the duration was released.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Exactly fifteen minutes passes the length check.
        main.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp4("clip15.MP4", 15 * 60000))));
        // 读过时长的播放器已释放
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(ServerRequest.sendVideoUrl(), page.getStringExtra(BravivioBrowserActivity.EXTRA_URL));
        assertEquals("发布视频", AConfig.getWebTitle());
        String answer = getRecordVideo(page);
        // The reply reports success and a fileUrl ending in "_clip15.MP4", which is the picked
        // name after a prefix.
        assertTrue(answer, answer.contains("{\"success\":true") && answer.contains("_clip15.MP4\",\"fileUrl\""));
    }

    @Test
    public void publishChecksPicksRecordingsSharesAndEmptyPage() throws Exception {
        UserMainActivity main = start();
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mp4("shared.mp4", 1000)));
        main.onNewIntent(send);
        // A shared video without a user only leads to login. The same Intent after login opens the
        // send page and sets the current file.
        assertEquals(LoginActivity.class.getName(), started(main));
        loginUser1();
        main.onNewIntent(send);
        assertEquals(ServerRequest.sendVideoUrl(), started(main));
        assertTrue(AppUtils.CurrRecordVideoFile.endsWith("shared.mp4"));
        // 相机应用经给它的 content:// Uri 写入录像
        ShadowActivity.IntentForResult camera = publish(main, "拍摄");
        try (OutputStream out = main.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(new byte[64]);
        }
        // The camera result carries no data; the activity uses the output Uri it handed out.
        main.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        assertEquals(ServerRequest.sendVideoUrl(), started(main));
        assertEquals(main.recordVideoPath, AppUtils.CurrRecordVideoFile);
        File missing = mp4("missing.mp4", 1000);
        // The file keeps its registered duration but no longer exists, so only the existence check
        // can reject it.
        missing.delete();
        // Pairs of picked Uri and expected alert: an unknown content row, a non-mp4 name, one
        // millisecond over fifteen minutes, and a deleted file.
        Object[][] picks = {{Uri.parse("content://media/404"), "文件选择失败！请稍后重试！"},
                {Uri.fromFile(new File("/sdcard/a.avi")), "请选择有效的mp4视频！"},
                {Uri.fromFile(mp4("long.mp4", 15 * 60000 + 1)), "视频时长不允许超过15分钟！"},
                {Uri.fromFile(missing), "文件不存在！"}};
        // One request code is reused for all four results.
        int requestCode = publish(main, "从相册中选择").requestCode;
        for (Object[] p : picks) {
            main.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData((Uri) p[0]));
            assertEquals(p[1], LoginActivityTest.alertText());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // No progress dialog may be left showing after the rejected picks.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // With no current file, the bridge answers success false with 暂无视频可发布.
        AppUtils.CurrRecordVideoFile = "";
        assertTrue(getRecordVideo(new Intent().putExtra(BravivioBrowserActivity.EXTRA_URL, ServerRequest.sendVideoUrl()))
                .contains("{\"success\":false,\"data\":\"暂无视频可发布！\"}"));
    }
}
