/*
 * Tab page that shows one web address in a BravivioWebView inside a pull-to-refresh layout, with a
 * title bar that fades in as the page scrolls. The address comes from the "url" argument; it loads
 * at once when "firstLoad" is set, otherwise through the base class's lazy requestData. reload and
 * a "LoginSuccess" string posted on EventBus both load the address again with a fresh time
 * parameter.
 */
package com.bravivio.shangyuan.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravivio.android.base.AIntent;
import com.bravivio.android.base.listener.OnBravivioScrollListener;
import com.bravivio.android.base.utils.SelfStrUtils;
import com.bravivio.android.base.views.control.BravivioWebView;
import com.bravivio.android.base.views.layout.BravivioTabBarLayout;
import com.bravivio.shangyuan.R;
import com.bravivio.shangyuan.server.ServerRequest;
import com.bravivio.shangyuan.server.WebJavaScript;

import org.greenrobot.eventbus.Subscribe;

public class MainBrowserFragment extends BaseFragment implements OnBravivioScrollListener {
    private SwipeRefreshLayout refreshLayout;
    private BravivioWebView webView;
    private BravivioTabBarLayout tabBarLayout;

    private String url;


    private void refreshWebViewDrawable() {
        if (webView != null) {
            webView.refreshDrawableState();
            webView.postInvalidate();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // super runs first so the base class's status bar adjustment is applied before this setup.
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            // url stays null when no arguments were passed, and reload and requestData expect it
            // to be set.
            url = getArguments().getString("url");
        }
        refreshLayout = getView(R.id.refreshLayout);
        webView = getView(R.id.webView);


        webView.initView();
        webView.getBravivioBaseJavaScript().addTargetClass(WebJavaScript.class);
        webView.setOverUrl(false);
        webView.setLongClick(false);
        webView.setLongText(false);
        webView.setSwipeRefreshLayout(refreshLayout);
        webView.setOnBravivioScrollListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
                // Posting ends the spinner on a later pass of the main thread's message loop
                // rather than when the page finishes loading.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
        if (getArguments() != null && getArguments().getBoolean("firstLoad")) {
            webView.loadUrl(url);
        }
        tabBarLayout = getView(R.id.bravivioTabBar);

        String title = SelfStrUtils.defaultValue(getArguments() != null ? getArguments().getString("title") : null, "首页");
        tabBarLayout.setTitle(title);
        tabBarLayout.setAlphaTitle(true);
        // The bar starts fully transparent; onScrollChanged raises the alpha as the page scrolls.
        tabBarLayout.setBackgroundAlpha(0);

        findViewById(R.id.llSet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AIntent.startBrowser(context, "设置", ServerRequest.setUrl());
            }
        });
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_browser, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("STAG", "onDestroy：" + webView.getUrl());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("STAG", "onDestroyView：" + webView.getUrl());
    }


    @Subscribe
    public void onEventByAction(String action) {

        // Receives every String posted on the default bus while this fragment is registered; the
        // comparison ignores case.
        if (action.equalsIgnoreCase("LoginSuccess")) {
            reload();
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Alpha is scrollY times 1.2, capped at 255: scrollY 100 gives 120, scrollY 212 gives 254
        // after the int cast, and from 213 on the bar is opaque.
        tabBarLayout.setBackgroundAlpha((int) Math.min(webView.getWebScrollY() * 1.2, 255));
    }


    public void reload() {
        // The time parameter makes each reload address differ from the last; "page?id=1" becomes
        // "page?id=1&t=<millis>" and "page" becomes "page?t=<millis>".
        if (url.contains("?")) {
            webView.loadUrl(url + "&t=" + System.currentTimeMillis());
        } else {
            webView.loadUrl(url + "?t=" + System.currentTimeMillis());
        }
    }

    @Override
    public void requestData() {
        webView.loadUrl(url);
    }
}
