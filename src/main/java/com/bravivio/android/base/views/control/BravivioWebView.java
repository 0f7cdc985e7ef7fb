/*
 * WebView on the Tencent X5 SDK that adds link routing, long-press control, a JavaScript bridge
 * and coordination with an outer pull-to-refresh. initView enables JavaScript and DOM storage,
 * sends link clicks through overrideUrlLoading, registers the bridge and installs the long-press
 * filter. Scrolling keeps the SwipeRefreshLayout enabled only at the top and forwards offsets to
 * the optional listener. close lets the page end its host by running onClose, or else by finishing
 * the Activity found by unwrapping the context.
 */
package com.bravivio.android.base.views.control;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravivio.android.base.extend.web.BravivioBaseJavaScript;
import com.bravivio.android.base.listener.OnBravivioScrollListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.apache.commons.lang3.StringUtils;

/**
 * 网页控件（X5 内核，没有内核时使用系统 WebView）：
 * 开启 JS 与 DOM 存储，注入 JS 桥 BravivioBaseJavaScript；使用前先调用 initView()
 */
public class BravivioWebView extends WebView {

    /**
     * 网页标题等回调，可重写 onReceivedTitle
     */
    public static class BravivioWebChromeClient extends WebChromeClient {
    }

    /**
     * Created and registered by initView; null until then.
     */
    private BravivioBaseJavaScript bravivioBaseJavaScript;
    /**
     * 是否允许在本页面打开其他站点的链接
     */
    private boolean overUrl;
    /**
     * 是否允许长按文字（选择文字）
     */
    private boolean longText = true;
    /**
     * 是否允许长按图片、链接
     */
    private boolean longClick = true;
    /**
     * Kept so onScrollChanged can switch it on and off.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private OnBravivioScrollListener onBravivioScrollListener;
    private Runnable onClose;

    public BravivioWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 初始化设置、链接跳转规则、长按规则和 JS 桥
     */
    public void initView() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Replaces any WebViewClient set earlier.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return overrideUrlLoading(url);
            }
        });
        bravivioBaseJavaScript = new BravivioBaseJavaScript(this);
        // Exposes the bridge to page scripts under JS_NAME.
        addJavascriptInterface(bravivioBaseJavaScript, BravivioBaseJavaScript.JS_NAME);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 返回 true 即拦截长按
                int type = getHitTestResult().getType();
                // A long press in an input field always keeps the default behavior, so text
                // editing works whatever the flags say.
                if (type == HitTestResult.EDIT_TEXT_TYPE) {
                    return false;
                }
                // Touches on no image, link or input return UNKNOWN_TYPE; these are blocked only
                // when longText is false.
                if (type == HitTestResult.UNKNOWN_TYPE) {
                    return !longText;
                }
                // Images, links and every other hit type follow longClick.
                return !longClick;
            }
        });
    }

    /**
     * 同一站点（或本地文件）的链接在本页面打开；其他站点只有 overUrl 时才在本页面打开，
     * 否则与 tel:、mailto: 等链接一样交给系统打开
     *
     * @return 是否拦截（不在本页面打开）
     */
    private boolean overrideUrlLoading(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Only http, https and file links may stay in the page; any other scheme goes to the
        // system intent.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme)) {
            String currentUrl = getUrl();
            // Hosts compare case-insensitively and null-safely, so a link whose host differs only
            // in case stays in the page. While nothing has loaded yet, currentUrl is null and
            // every web link stays too.
            if (overUrl || currentUrl == null || StringUtils.equalsIgnoreCase(Uri.parse(currentUrl).getHost(), uri.getHost())) {
                return false;
            }
        }
        try {
            // NEW_TASK is added because the view's context may not be an Activity.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // When no app handles the link, it is logged and still blocked, so nothing loads.
            Log.w("BravivioWebView", "无法打开链接：" + url);
        }
        // Returning true stops the WebView from loading the URL itself.
        return true;
    }

    public BravivioBaseJavaScript getBravivioBaseJavaScript() {
        return bravivioBaseJavaScript;
    }

    public void setOverUrl(boolean overUrl) {
        this.overUrl = overUrl;
    }

    public void setLongText(boolean longText) {
        this.longText = longText;
    }

    public void setLongClick(boolean longClick) {
        this.longClick = longClick;
    }

    /**
     * 外层的下拉刷新只在网页滚动到顶部时可用
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
        // Applies the current scroll position now instead of waiting for the next scroll.
        swipeRefreshLayout.setEnabled(getWebScrollY() == 0);
    }

    public void setOnBravivioScrollListener(OnBravivioScrollListener onBravivioScrollListener) {
        this.onBravivioScrollListener = onBravivioScrollListener;
    }

    /**
     * 页面要求关闭时执行；不设置时关闭所在的 Activity
     */
    public void setOnClose(Runnable onClose) {
        this.onClose = onClose;
    }

    /**
     * 页面要求关闭所在的容器
     */
    public void close() {
        if (onClose != null) {
            onClose.run();
        } else if (getActivity() != null) {
            // Does nothing when there is neither an onClose nor an Activity.
            getActivity().finish();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (swipeRefreshLayout != null) {
            // Only t == 0 enables refreshing, so at any other offset vertical drags go to the
            // page.
            swipeRefreshLayout.setEnabled(t == 0);
        }
        if (onBravivioScrollListener != null) {
            onBravivioScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * 所在的 Activity，没有时为 null
     */
    public Activity getActivity() {
        Context context = getContext();
        // Unwraps nested ContextWrapper layers, such as theme wrappers, until an Activity appears.
        // An application context ends the loop, and the method returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
