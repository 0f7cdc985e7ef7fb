/*
 * Drives the JavaScript bridge of a BravivioWebView inside a BrowserActivity opened on a server
 * page, calling bridge methods the way the page would. Each result is read back from the last URL
 * the shadowed inner WebView loaded, which is a "javascript:onCallBack(...)" call. Side effects
 * are observed through an EventBus subscriber that keeps the last Map and the last String posted,
 * and through Robolectric's records of started activities, dialogs and toasts. Each test sets web
 * from its own activity before calling answer.
 */
package com.bravivio.shangyuan.server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.bravivio.android.base.activity.BravivioBrowserActivity;
import com.bravivio.android.base.views.control.BravivioWebView;
import com.bravivio.android.base.views.list.BravivioSwipeRefreshRecyclerView;
import com.bravivio.shangyuan.*;
import com.bravivio.shangyuan.activity.*;
import com.bravivio.shangyuan.entity.*;

import java.io.File;
import java.util.*;

import org.greenrobot.eventbus.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class WebJavaScriptTest {

    /**
     * Set by each test from the activity's webView. answer and the direct invoke calls depend on
     * it.
     */
    private BravivioWebView web;

    /**
     * The two overloads split events by type: select actions arrive as a Map, and plain keys
     * arrive as a String.
     */
    public static class Events {
        Map<?, ?> last;
        String key;

        @Subscribe
        public void on(Map<?, ?> event) {
            last = event;
        }

        @Subscribe
        public void on(String key) {
            this.key = key;
        }
    }

    /**
     * checkLogin（未登录时打开登录），selectMusic 下载后发出事件，showComment，startPlayVideo
     */
    @Test
    public void bridge() {
        Events events = new Events();
        EventBus.getDefault().register(events);
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, new Intent().putExtra(BravivioBrowserActivity.EXTRA_URL, ServerRequest.musicListUrl())).setup().get();
        web = page.findViewById(R.id.webView);
        // Joins the callback URL and the next started activity into one string. Without a
        // logged-in user, checkLogin answers success with data false and opens LoginActivity.
        assertEquals(callBack(true, false) + LoginActivity.class.getName(), answer("checkLogin") + shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        String music = ServerRequest.getMainUrl() + "files/music_1.mp3";
        // Arguments are the file URL, the begin second and the end second. The answer echoes the
        // URL, and the posted event carries begin 3, end 18 and a downloaded file of 4096 bytes.
        assertEquals(callBack(true, music), answer("selectMusic", music, "3", "18"));
        Map<?, ?> event = events.last;
        assertEquals("OnSelectMusic 3 18 4096", event.get("action") + " " + event.get("begin") + " " + event.get("end") + " " + new File((String) event.get("file")).length());
        // Unregistering stops this subscriber from receiving events posted later by other code.
        EventBus.getDefault().unregister(events);

        // 评论：空时提示，有内容交回页面
        web.getBravivioBaseJavaScript().invoke("showComment", "[\"说点什么\"]", "1");
        // Idling the main looper lets the comment dialog appear before ShadowDialog is asked for
        // it.
        TestUtils.idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        EditText edit = popup.findViewById(R.id.etContent);
        // Sending an empty field shows a toast and keeps the dialog open.
        popup.findViewById(R.id.btnSend).performClick();
        assertEquals("说点什么 请输入内容！ true", edit.getHint() + " " + ShadowToast.getTextOfLatestToast() + " " + popup.isShowing());
        // The page receives "好看", so the spaces around the text are trimmed before it is handed
        // back.
        edit.setText(" 好看 ");
        popup.findViewById(R.id.btnSend).performClick();
        // A valid send answers the page and closes the dialog, which is why isShowing is false.
        assertEquals(callBack(true, "好看") + false, shadowOf((WebView) web.getView()).getLastLoadedUrl() + popup.isShowing());

        // 放用户 2 的视频，从视频 1 开始
        assertEquals(callBack(true, "1"), answer("startPlayVideo", "2", "1"));
        // startPlayVideo answers with the first video id and starts an activity. Its intent is
        // used to build the player.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        List<VideoEntity> list = ((BravivioSwipeRefreshRecyclerView<VideoEntity>) player.findViewById(R.id.recyclerView)).getData();
        // The list loads asynchronously. User 2 has two videos, and the chosen first video 1 comes
        // before 4.
        TestUtils.waitFor(() -> list.size() == 2);
        assertEquals("1 4", list.get(0).getVideoId() + " " + list.get(1).getVideoId());
    }

    /**
     * 已登录时 checkLogin 为 true；selectStick 下载后发出事件，下载失败交回页面；startRecordVideo 发出 "ChooseRecordVideo"
     */
    @Test
    public void stickAndRecord() {
        Events events = new Events();
        EventBus.getDefault().register(events);
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, new Intent().putExtra(BravivioBrowserActivity.EXTRA_URL, ServerRequest.stickListUrl())).setup().get();
        web = page.findViewById(R.id.webView);
        // A user is set only for this one checkLogin call and cleared right after it, so the
        // answer is data true.
        SYApplication.setUser(JSON.parseObject("{userId:1,userCode:'u10001'}", UserEntity.class));
        String login = answer("checkLogin");
        SYApplication.setUser(null);
        // When logged in, no activity is started, so getNextStartedActivity gives null, which
        // appears as "null" in the joined string.
        assertEquals(callBack(true, true) + null, login + shadowOf(page).getNextStartedActivity());

        String stick = ServerRequest.getMainUrl() + "files/sticker_1.png";
        assertEquals(callBack(true, stick), answer("selectStick", stick, "星星"));
        Map<?, ?> event = events.last;
        // The event carries the name passed in and a file that exists on disk.
        assertEquals("OnSelectStick 星星 true", event.get("action") + " " + event.get("name") + " " + new File((String) event.get("file")).isFile());
        // A URL with no file makes the server answer 404. The bridge then answers success false
        // with the status in the message.
        String failed = answer("selectStick", ServerRequest.getMainUrl() + "files/none.png", "无");
        TestUtils.idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is a ProgressDialog and is dismissed. events.last still equals the
        // earlier event, so a failed download posts nothing.
        assertEquals(callBack(false, "下载失败（404）！") + " true false " + event, failed + " " + (progress instanceof ProgressDialog) + " " + progress.isShowing() + " " + events.last);

        // startRecordVideo answers with its own name and posts the String "ChooseRecordVideo".
        assertEquals(callBack(true, "startRecordVideo") + "ChooseRecordVideo", answer("startRecordVideo") + events.key);
        EventBus.getDefault().unregister(events);
    }

    /**
     * 像页面那样调用（回调 id 为 1），等回调
     */
    private String answer(String method, String... args) {
        WebView inner = (WebView) web.getView();
        // Loading about:blank first resets the last loaded URL. Otherwise the wait below would be
        // met at once by the previous call's onCallBack URL.
        inner.loadUrl("about:blank");
        // Arguments go in as a JSON array string and "1" is the callback id, as the page passes
        // them.
        web.getBravivioBaseJavaScript().invoke(method, JSON.toJSONString(args), "1");
        TestUtils.waitFor(() -> shadowOf(inner).getLastLoadedUrl().startsWith("javascript:onCallBack("));
        return shadowOf(inner).getLastLoadedUrl();
    }

    private static String callBack(boolean success, Object data) {
        // Builds the exact URL the bridge loads. For example, callBack(true, false) gives
        // javascript:onCallBack("1",{"success":true,"data":false}); and a String is quoted by
        // toJSONString.
        return "javascript:onCallBack(\"1\",{\"success\":" + success + ",\"data\":" + JSON.toJSONString(data) + "});";
    }
}
