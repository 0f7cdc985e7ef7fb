/*
 * Drives BrowserActivity and BrowserUpActivity under Robolectric, opening pages through
 * AIntent.startBrowser and playing the page's side of the JavaScript bridge with click. Each check
 * joins several readings into one string compared in a single assertion, so a mismatch shows them
 * all. url reads the last URL loaded into the web view, which is how callbacks such as
 * javascript:onEdit(); are observed. page and web refer to the page opened most recently.
 */
package com.bravivio.shangyuan.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.*;

import com.alibaba.fastjson.JSON;
import com.bravivio.android.base.AIntent;
import com.bravivio.android.base.activity.BravivioBrowserActivity;
import com.bravivio.android.base.views.control.BravivioWaveSideBarView;
import com.bravivio.android.base.views.control.BravivioWebView;
import com.bravivio.android.base.views.layout.BravivioTabBarLayout;
import com.bravivio.shangyuan.*;
import com.bravivio.shangyuan.server.ServerRequest;
import com.flyco.tablayout.SegmentTabLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * Set by open; each call replaces both.
     */
    private BrowserActivity page;
    private WebView web;

    /**
     * 没有地址时关闭；标题；页面设置的按钮和搜索；全屏；键盘；关闭；上传
     */
    @Test
    public void browser() throws Exception {
        // Without a URL extra the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(BrowserActivity.class).setup().get().isFinishing());
        open("选择城市", ServerRequest.selectCityUrl());
        TextView title = (TextView) ((BravivioTabBarLayout) page.findViewById(R.id.bravivioTabBar)).getTitleView();
        // Begins with the loaded URL and the initial title, then feeds three page titles through
        // the chrome client.
        String titles = url() + " " + title.getText();
        for (String text : new String[]{"城市列表", "Error 500", "null"}) {
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, text);
            titles += " " + title.getText();
        }
        // A normal title replaces the bar title. Error 500 shows the load-failure text, and null
        // falls back to the title given to open.
        assertEquals(ServerRequest.selectCityUrl() + " 选择城市 城市列表 数据加载失败！ 选择城市", titles);

        TextView number = page.findViewById(R.id.tvMessageNumber);
        // setRightButton with text, callback and count 3: clicking loads javascript:onEdit(); and
        // the badge shows 3 as VISIBLE (0).
        assertEquals("javascript:onEdit(); 3 0", click(R.id.tvRightButton, "setRightButton", "编辑", "onEdit", "3") + " " + number.getText() + " " + number.getVisibility());
        EditText search = page.findViewById(R.id.etSearch);
        click(R.id.etSearch, "setSearch", "搜索城市", "onSearch");
        search.setText("合'肥");
        // The search action calls onSearch with the text and its single quote escaped; the title
        // is then GONE (8).
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("8 搜索城市 javascript:onSearch('合\\'肥');", title.getVisibility() + " " + search.getHint() + " " + url());

        // 全屏页的标题栏随滚动变得不透明，back=false 时没有返回
        open("", ServerRequest.personalUrl("u10002") + "&back=false");
        BravivioTabBarLayout bar = page.findViewById(R.id.bravivioTabBar);
        // Before scrolling, navigation is GONE and the background alpha is 0.
        String state = bar.getNavigationView().getVisibility() + " " + bar.getBackground().getAlpha();
        // After a 500 px scroll and a layout pass with the display height at 200, the bar is
        // opaque and the page gets ScrollToBottom. The height goes back to 470 before 500 ms of
        // looper time runs.
        web.scrollTo(0, 500);
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setHeight(200);
        page.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        display.setHeight(470);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        state += " " + bar.getBackground().getAlpha() + " " + url();
        // Finishing sends OnPageExit to the page.
        page.finish();
        assertEquals("8 0 255 javascript:onEvent('ScrollToBottom'); javascript:onEvent('OnPageExit');", state + " " + url());

        open("发布视频", ServerRequest.sendVideoUrl());
        click(R.id.webView, "selectFile");
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        // Picks two videos. The 31-second one breaks the 30-second limit and shows an error
        // dialog; the 30-second one is accepted and uploaded. ShadowMediaPlayer supplies each
        // file's duration.
        for (int seconds = 31; seconds >= 30; seconds--) {
            File file = new File(page.getCacheDir(), seconds + ".mp4");
            Files.write(file.toPath(), new byte[]{1, 2, 3});
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
            shadowOf(page).receiveResult(pick.intent, BrowserActivity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            if (seconds > 30) {
                assertEquals("视频时长不允许超过30秒！", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
            }
        }
        // The upload result reaches the page through callback id 9, with a fileUrl under the main
        // URL's files folder.
        TestUtils.waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(url(), url().startsWith("javascript:onCallBack(\"9\",{\"success\":true,\"data\":{")
                && url().contains("\"fileUrl\":\"" + ServerRequest.getMainUrl() + "files/"));
    }

    /**
     * 选城市页的字母栏；图片按钮和数字、右上菜单、只读搜索、分段标签；keepstatus；BrowserUpActivity 的动画
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageControls() {
        open("选择城市", ServerRequest.selectCityUrl());
        BravivioWaveSideBarView letters = page.findViewById(R.id.letterView);
        // A touch at 1.5/26 of the bar's height falls in the second of 26 slots, so the page gets
        // onLetter('B').
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 1.5f / 26, 0));
        TextView number = page.findViewById(R.id.tvMessageNumber);
        // An image@image value shows the image button instead of the text one. Clicking calls
        // onAdd, the badge reads 5 VISIBLE, and the text button is GONE, giving 508.
        String state = letters.getVisibility() + " " + url() + " " + click(R.id.imgRightMenu, "setRightButton", "images/add.png@image", "onAdd", "5")
                + " " + number.getText() + number.getVisibility() + page.findViewById(R.id.tvRightButton).getVisibility();
        assertEquals("0 javascript:onLetter('B'); javascript:onAdd(); 508", state);

        // 菜单：三项，第三项没有图标；点第三项
        click(R.id.imgRightMenu, "setRightMenu", "images/more.png", "分享,收藏,举报", "share.png,star.png", "onMenu");
        Dialog popup = ShadowDialog.getLatestDialog();
        ViewGroup menu = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        // The popup's list has five children. The first item has two children and the third, at
        // index 4, has one because it lacks an icon; clicking it sends onMenu(2) and closes the
        // popup.
        state = menu.getChildCount() + " " + ((ViewGroup) menu.getChildAt(0)).getChildCount() + ((ViewGroup) menu.getChildAt(4)).getChildCount();
        menu.getChildAt(4).performClick();
        assertEquals("5 21 javascript:onMenu(2); false", state + " " + url() + " " + popup.isShowing());

        EditText search = page.findViewById(R.id.etSearch);
        // The @readonly suffix gives input type 0, and clicking calls onPick.
        assertEquals("javascript:onPick(); 搜索地址 0", click(R.id.etSearch, "setSearch", "搜索地址@readonly", "onPick") + " " + search.getHint() + " " + search.getInputType());
        SegmentTabLayout tabs = page.findViewById(R.id.segmentTab);
        // Id 0 makes the bridge call with no click; a single tab leaves the segment bar GONE.
        click(0, "setTabButton", "推荐", "onTab");
        state = tabs.getVisibility() + " ";
        // 每个标签都显示全
        click(0, "setTabButton", "全部,待付款,已完成", "onTab");
        for (int i = 0; i < 3; i++) {
            TextView label = ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).findViewById(com.flyco.tablayout.R.id.tv_tab_title);
            // An ellipsis count of 0 on each label's first line means every label is shown in
            // full.
            state += label.getLayout().getEllipsisCount(0);
        }
        // Tapping the second tab sends onTab(1), shows the tab bar and hides the search container.
        TestUtils.tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(1));
        assertEquals("8 000 0 8 javascript:onTab(1);", state + " " + tabs.getVisibility() + " " + page.findViewById(R.id.llSearchContainer).getVisibility() + " " + url());

        // keepstatus：只留状态栏，不透明，不随滚动变化
        open("", ServerRequest.searchUrl());
        BravivioTabBarLayout bar = page.findViewById(R.id.bravivioTabBar);
        web.scrollTo(0, 100);
        TestUtils.idle();
        // The bar's height equal to its top padding means only the status-bar space is left.
        assertEquals("8 8 255 true", page.findViewById(R.id.letterView).getVisibility() + " " + bar.getTitleView().getVisibility() + " "
                + bar.getBackground().getAlpha() + " " + (bar.getHeight() == bar.getPaddingTop()));

        // The enter transition ids are read right after setup and again after finish, when they
        // show the hide animations.
        BrowserUpActivity up = Robolectric.buildActivity(BrowserUpActivity.class, new Intent().putExtra(BravivioBrowserActivity.EXTRA_URL, ServerRequest.commentUrl(12, 1))).setup().get();
        String anims = shadowOf(up).getPendingTransitionEnterAnimationResourceId() + " " + shadowOf(up).getPendingTransitionExitAnimationResourceId();
        up.finish();
        assertEquals(R.anim.bar_show_to_top + " " + R.anim.bar_show_to_bottom + " " + R.anim.bar_hide_to_top + " " + R.anim.bar_hide_to_bottom,
                anims + " " + shadowOf(up).getPendingTransitionEnterAnimationResourceId() + " " + shadowOf(up).getPendingTransitionExitAnimationResourceId());
    }

    /**
     * Starts the browser from the application context, then builds BrowserActivity from the
     * recorded intent; web is the WebView inside BravivioWebView.
     */
    private void open(String title, String url) {
        Application app = RuntimeEnvironment.getApplication();
        AIntent.startBrowser(app, title, url);
        page = Robolectric.buildActivity(BrowserActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        web = (WebView) ((BravivioWebView) page.findViewById(R.id.webView)).getView();
    }

    private String url() {
        // Bridge callbacks load javascript: URLs, so they show up here as well.
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * 页面调用桥（回调 id 9），再点 id 的控件（id 为 0 时不点）
     */
    private String click(int id, String method, String... args) {
        ((BravivioWebView) page.findViewById(R.id.webView)).getBravivioBaseJavaScript().invoke(method, JSON.toJSONString(args), "9");
        // Runs the main looper so the bridge call's effect on the page is applied before any
        // click.
        TestUtils.idle();
        if (id != 0) {
            page.findViewById(id).performClick();
        }
        return url();
    }
}
