/*
 * Wraps a configured web view in a FrameLayout that appears through a popup menu. Construction
 * inflates the layout and sets up the web view, and loadUrl forwards to it. Each show variant
 * registers this view as both the menu content and the menu listener before showing, so the
 * popup's close callback reaches close(BravivioPopupMenu). The latest popup is kept in popupMenu,
 * which both the public close() and the page's own close request use to dismiss it.
 */
package com.bravivio.shangyuan.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravivio.android.base.listener.OnBravivioMenuListener;
import com.bravivio.android.base.utils.DensityUtils;
import com.bravivio.android.base.views.control.BravivioWebView;
import com.bravivio.android.base.views.menu.BravivioMenuItem;
import com.bravivio.android.base.views.menu.BravivioPopupMenu;
import com.bravivio.shangyuan.R;
import com.bravivio.shangyuan.server.WebJavaScript;

/**
 * Web page shown inside a BravivioPopupMenu. Every show method builds a new popup, and closing it
 * destroys the web view.
 */
public class BrowserView extends FrameLayout implements OnBravivioMenuListener {

    private BravivioWebView webView;
    private String url;

    public BrowserView(@NonNull Context context) {
        super(context);
        initView();
    }

    public BrowserView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BrowserView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * All three constructors call this, so a view inflated from XML is set up the same way as one
     * created in code.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_brower, this);
        this.webView = findViewById(R.id.webView);
        this.webView.initView();
        this.webView.getBravivioBaseJavaScript().setTargetClass(WebJavaScript.class);
        this.webView.setOverUrl(false);
        this.webView.setLongClick(false);
        this.webView.setLongText(false);
        // A close requested by the page dismisses the popup, which then destroys the web view
        // through close(BravivioPopupMenu).
        this.webView.setOnClose(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
    }

    /**
     * Does nothing until a show method has run, because popupMenu is assigned only there. After
     * several show calls it closes only the most recent popup.
     */
    public void close() {
        if (this.popupMenu != null)
            this.popupMenu.close();
    }

    private BravivioPopupMenu popupMenu;

    public void loadUrl(String url) {
        this.webView.loadUrl(url);
    }

    /**
     * Height is 70% of the screen height in pixels: a 2000 px screen gives 1400.
     */
    public void showFromBottom() {
        this.popupMenu = BravivioPopupMenu
                .newInstance(getContext())
                .setOnBravivioMenuShowListener(this)
                .addItem(this, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (DensityUtils.getHeightInPx() * 0.7)));
        this.popupMenu.showFromBottomMask();
    }

    /**
     * Fills the full window height, below a top padding equal to the status bar height, at the
     * given width.
     */
    public void showFromRight(int width) {
        this.popupMenu = BravivioPopupMenu
                .newInstance(getContext())
                .setOnBravivioMenuShowListener(this)
                .setMenuWidth(width)
                .setShowInWindow(true)
                .setFullHeight(true)
                .setTopPadding(DensityUtils.getStatusBarHeight(getContext()))
                .addItem(this, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.popupMenu.showFromRightMaskByScreen();
    }

    /**
     * Unlike showFromBottom(int), this sets shadow alpha to 0 and uses the non-mask
     * showFromBottom.
     */
    public void showFromBottomNoMask(int height) {
        this.popupMenu = BravivioPopupMenu
                .newInstance(getContext()).setOnBravivioMenuShowListener(this).setShadowAlpha(0)
                .addItem(this, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        this.popupMenu.showFromBottom();
    }

    /**
     * Same bottom mask presentation as showFromBottom(), but with a height chosen by the caller
     * and a transparent menu background.
     */
    public void showFromBottom(int height) {
        this.popupMenu = BravivioPopupMenu
                .newInstance(getContext())
                .setOnBravivioMenuShowListener(this).setBackgroundColor(Color.TRANSPARENT)
                .addItem(this, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        this.popupMenu.showFromBottomMask();
    }

    public void showFromCenter(int width, int height) {
        // Passes a corner radius of 0.
        showFromCenter(width, height, 0);
    }

    public void showFromCenter(int width, int height, int radius) {
        this.popupMenu = BravivioPopupMenu
                .newInstance(getContext())
                .setOnBravivioMenuShowListener(this)
                .setRadius(radius)
                .addItem(this, new LinearLayout.LayoutParams(width, height));
        this.popupMenu.showFromCenterMask();
    }

    @Override
    public void onBeforeShow(BravivioPopupMenu popupMenu) {

    }

    @Override
    public void onAfterShow(BravivioPopupMenu popupMenu) {

    }

    @Override
    public void onBeforeClose(BravivioPopupMenu popupMenu) {

    }

    @Override
    public void close(BravivioPopupMenu popupMenu) {
        this.webView.destroy();
    }

    @Override
    public void onItemClick(BravivioMenuItem item) {

    }
}
