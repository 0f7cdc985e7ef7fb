/*
 * A Robolectric test of the "my" page fragment inside UserMainActivity. It covers the first load
 * of the user URL, reloads with a 13-digit "?t=" value from pull-to-refresh and from the
 * "LoginSuccess" event, the title bar's alpha following the web view's scroll, and the settings
 * row opening the settings page.
 */
package com.bravivio.shangyuan.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravivio.android.base.AConfig;
import com.bravivio.android.base.activity.BravivioBrowserActivity;
import com.bravivio.android.base.views.control.BravivioWebView;
import com.bravivio.android.base.views.layout.BravivioTabBarLayout;
import com.bravivio.shangyuan.R;
import com.bravivio.shangyuan.activity.UserMainActivity;
import com.bravivio.shangyuan.server.ServerRequest;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainBrowserFragmentTest {

    /**
     * 我的：加载用户页，下拉刷新、"LoginSuccess" 带时间重新加载，标题栏透明度随滚动，设置页
     */
    @Test
    public void userPage() {
        UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        // The fifth fragment of the main screen hosts this page.
        View view = main.getSupportFragmentManager().getFragments().get(4).getView();
        WebView web = (WebView) ((BravivioWebView) view.findViewById(R.id.webView)).getView();
        ShadowWebView page = shadowOf(web);
        assertEquals(ServerRequest.userUrl(), page.getLastLoadedUrl());
        // A reload is the user URL plus "?t=" and thirteen digits.
        String reload = Pattern.quote(ServerRequest.userUrl()) + "\\?t=\\d{13}";
        // 下拉结束的动画在 Robolectric 里不运行，直接调用它通知的监听
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(view.findViewById(R.id.refreshLayout), "mListener").onRefresh();
        assertTrue(page.getLastLoadedUrl().matches(reload));
        // A blank load first means the next match can only come from the event's reload.
        web.loadUrl("about:blank");
        EventBus.getDefault().post("LoginSuccess");
        assertTrue(page.getLastLoadedUrl().matches(reload));

        View title = ((BravivioTabBarLayout) view.findViewById(R.id.bravivioTabBar)).getTitleView();
        web.scrollTo(0, 100);
        // Scrolling to 100 must give alpha 120/255.
        assertEquals(120 / 255f, title.getAlpha(), 1e-6);

        view.findViewById(R.id.llSet).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The Intent's action, the stored web title and the page URL are joined so that one assert
        // checks all three.
        assertEquals("com.bravivio.action.BravivioBrowserActivity 设置 " + ServerRequest.setUrl(),
                intent.getAction() + " " + AConfig.getWebTitle() + " " + intent.getStringExtra(BravivioBrowserActivity.EXTRA_URL));
    }
}
