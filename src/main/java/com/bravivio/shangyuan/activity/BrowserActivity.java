/*
 * Hosts one web page in a BravivioWebView and lets the page's script drive the native title bar:
 * search box, segmented tabs, right-hand button, pop-up menu and letter side bar. Each of these
 * controls calls back into the page by loading a javascript: URL that names a function the page
 * supplied. onCreate reads the URL extra and hides every optional control. It then takes the
 * full-screen, keep-status and back-button flags from text in the URL and registers this activity
 * as the web view's UI listener, so the setRightButton, setRightMenu, setSearch and setTabButton
 * callbacks can reveal controls later. Scrolling fades the bar in full-screen mode, and a file
 * returned for SELECT_FILE is uploaded and its result is handed to the page's pending web
 * response.
 */
package com.bravivio.shangyuan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

import com.bravivio.android.base.AConfig;
import com.bravivio.android.base.AIntent;
import com.bravivio.android.base.activity.BravivioBaseSlidingActivity;
import com.bravivio.android.base.activity.BravivioBrowserActivity;
import com.bravivio.android.base.entity.BaseEntity;
import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.android.base.extend.web.BravivioBaseJavaScript;
import com.bravivio.android.base.listener.OnBravivioMenuClick;
import com.bravivio.android.base.listener.OnBravivioScrollListener;
import com.bravivio.android.base.utils.DensityUtils;
import com.bravivio.android.base.utils.FileUtils;
import com.bravivio.android.base.utils.ImageUtils;
import com.bravivio.android.base.utils.NumberUtils;
import com.bravivio.android.base.utils.OKHttpUtils;
import com.bravivio.android.base.utils.ViewUtils;
import com.bravivio.android.base.views.BravivioSoftKeyboardHelper;
import com.bravivio.android.base.views.control.BravivioWaveSideBarView;
import com.bravivio.android.base.views.control.BravivioWebView;
import com.bravivio.android.base.views.layout.BravivioTabBarLayout;
import com.bravivio.android.base.views.menu.BravivioMenuItem;
import com.bravivio.android.base.views.menu.BravivioPopupMenu;
import com.bravivio.shangyuan.R;
import com.bravivio.shangyuan.server.ServerRequest;
import com.bravivio.shangyuan.server.WebJavaScript;
import com.flyco.tablayout.SegmentTabLayout;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BrowserActivity extends BravivioBaseSlidingActivity implements OnBravivioScrollListener, BravivioBaseJavaScript.OnWebViewUIListener, BravivioWaveSideBarView.OnTouchLetterChangeListener {
    /**
     * SELECT_FILE is the request code that onActivityResult answers by uploading the chosen file.
     */
    public static final int SELECT_FILE = 1009;
    public static final int SELECT_VIDEO_FILE = 1010;
    /**
     * Intent extra key for a boolean that onCreate passes to webView.setOverUrl; when it is absent
     * the value is false.
     */
    public static String EXTRA_OVER_URL = "over_url";
    private BravivioWebView webView;

    private LinearLayout llSearchContainer;
    private EditText etSearch;
    private TextView tvRightButton;
    private TextView tvMessageNumber;
    private ImageView imgRightMenu;
    private BravivioTabBarLayout bravivioTabBarLayout;
    private FrameLayout flWebContainer;
    private SegmentTabLayout segmentTab;
    private BravivioWaveSideBarView letterView;

    /**
     * Set when the URL contains "fullscreen=true"; the bar then starts transparent and fades in
     * with scrolling, unless keepStatus is also set.
     */
    private boolean webViewFullScreen = false;
    /**
     * Cleared only when the URL contains "back=false", which disables and hides the bar's
     * navigation view.
     */
    private boolean webViewBack = true;

    /**
     * Set by "keepstatus=true"; in full-screen mode it keeps the bar opaque and the content pushed
     * below it instead of fading it.
     */
    private boolean keepStatus = false;
    /**
     * Public so a subclass can replace the layout before onCreate calls setContentView.
     */
    public int layoutId = R.layout.activity_browser;

    private String formatUrl(String url) {
        if (ServerRequest.getHtmlRoot().startsWith("file://")) {
            return ServerRequest.getHtmlRoot() + StringUtils.strip(url.split("\\?")[0], "/");
        } else {
            return ServerRequest.getHtmlRoot() + StringUtils.strip(url, "/");
        }
    }

    @Override
    public void destroy() {
        try {
            if (webView != null) {
                webView.destroy();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void finish() {
        // Calls the page's onEvent('OnPageExit') before closing. This is skipped when onCreate
        // quit early, before the web view was looked up.
        if (webView != null) {
            webView.loadUrl("javascript:onEvent('OnPageExit');");
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled pick leaves any pending web response in place.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == SELECT_FILE) {//选择本地
                    Uri selectedImageUri = data.getData();
                    String imgPath = FileUtils.getPath(context, selectedImageUri);
                    if (StringUtils.isEmpty(imgPath)) {
                        alert("文件选择失败！请稍后重试！");
                        return;
                    }
                    //检查时长
                    if (imgPath.toLowerCase().endsWith(".mp4")) {
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        try {
                            mediaPlayer.setDataSource(imgPath);
                            mediaPlayer.prepare();
                            if (mediaPlayer.getDuration() > 30000) {
                                alert("系统提醒", "视频时长不允许超过30秒！");
                                return;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (new File(imgPath).exists()) {
                                alert("请选择有效的mp4视频！");
                                return;
                            }
                        } finally {
                            mediaPlayer.release();
                        }
                    }
                    final File file = new File(imgPath);
                    if (!file.exists()) {
                        alert("文件不存在！");
                        return;
                    } else {
                        showProgress("正在上传中，请稍后……");
                        // Sends the file as multipart under the "file" field to getMainUrl() +
                        // "upload".
                        Map<String, Object> uploadFiles = new HashMap<>();
                        uploadFiles.put("file", file);
                        OKHttpUtils.getInstance().post(ServerRequest.getMainUrl() + "upload", uploadFiles, new SimpleHttpCallBack<BaseEntity>() {
                            @Override
                            public void onCallBackEntity(boolean isSuccess, String err, BaseEntity baseEntity) {
                                super.onCallBackEntity(isSuccess, err, baseEntity);
                                hideProgress();
                                if (isSuccess) {
                                    toast("上传成功！");
                                    if (webView.getBravivioBaseJavaScript().getAction().getWebResponse() != null) {
                                        webView.getBravivioBaseJavaScript().getAction().getWebResponse().callBack(true, baseEntity);
                                        webView.getBravivioBaseJavaScript().getAction().setWebResponse(null);
                                    }
                                } else {
                                    AIntent.doAlert(err);
                                }
                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        String url = getIntent().getStringExtra(BravivioBrowserActivity.EXTRA_URL);
        if (StringUtils.isEmpty(url)) {
            finish();
            return;
        }
        bravivioTabBarLayout = getView(R.id.bravivioTabBar);
        bravivioTabBarLayout.setTitle(AConfig.getWebTitle());
        flWebContainer = getView(R.id.flWebContainer);
        letterView = getView(R.id.letterView);
        if (letterView != null) {
            letterView.setOnTouchLetterChangeListener(this);
            // The letter side bar is shown only for URLs containing "location.html", and
            // onLetterChange forwards each touched letter to the page.
            if (url.contains("location.html")) {
                letterView.setVisibility(View.VISIBLE);
            } else {
                letterView.setVisibility(View.GONE);
            }
        }
        segmentTab = getView(R.id.segmentTab);
        // Every optional bar control starts hidden; the page's script reveals them later through
        // the listener methods below.
        segmentTab.setVisibility(View.GONE);

        //按钮
        tvRightButton = getView(R.id.tvRightButton);
        tvRightButton.setVisibility(View.GONE);
        tvMessageNumber = getView(R.id.tvMessageNumber);
        tvMessageNumber.setVisibility(View.GONE);
        imgRightMenu = getView(R.id.imgRightMenu);
        ((ViewGroup) imgRightMenu.getParent()).setVisibility(View.GONE);
        //搜索
        llSearchContainer = getView(R.id.llSearchContainer);
        etSearch = getView(R.id.etSearch);
        llSearchContainer.setVisibility(View.GONE);

        // These are plain substring checks on the whole URL, so
        // "a.html?fullscreen=true&back=false" gives full-screen with no back button.
        webViewFullScreen = url.contains("fullscreen=true");
        keepStatus = url.contains("keepstatus=true");
        if (url.contains("back=false")) {
            webViewBack = false;
        }
        // Once the bar has measured itself, a page that is not full-screen, or that keeps status,
        // gets an opaque bar, and the web container is shifted down by the bar height so content
        // starts below it.
        bravivioTabBarLayout.setOnInitDone(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    return;
                }
                if (!webViewFullScreen || keepStatus) {
                    bravivioTabBarLayout.setBackgroundAlpha(255);
                    Log.d("STAG", "bravivioTabBarLayout.getBarHeight():" + bravivioTabBarLayout.getBarHeight());
                    ViewUtils.setMargins(flWebContainer, 0, bravivioTabBarLayout.getBarHeight(), 0, 0);
                }
            }
        });
        if (!webViewBack) {
            bravivioTabBarLayout.getNavigationView().setEnabled(false);
            bravivioTabBarLayout.getNavigationView().setVisibility(View.GONE);
        }
        // The script target class and this UI listener are registered before the URL is loaded.
        webView = getView(R.id.webView);
        webView.initView();
        webView.getBravivioBaseJavaScript().addTargetClass(WebJavaScript.class);
        webView.setOverUrl(false);
        webView.setLongText(false);
        // The over-url flag stays false unless the intent carries extras, in which case
        // EXTRA_OVER_URL decides it.
        if (getIntent().getExtras() != null) {
            webView.setOverUrl(getIntent().getBooleanExtra(EXTRA_OVER_URL, false));
        }
        webView.getBravivioBaseJavaScript().setOnWebViewUIListener(this);
        webView.loadUrl(url);

        webView.setWebChromeClient(new BravivioWebView.BravivioWebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (title.equalsIgnoreCase("null")) {
                    setTitle(AConfig.getWebTitle());
                    return;
                }
                if (StringUtils.isEmpty(title)) {
                    return;
                }
                setTitle(title);
                if (title.contains("404") || title.contains("500") || title.contains("Error")
                        || title.contains("找不到网页")
                        || title.contains("网页无法打开")) {
                    setTitle("数据加载失败！");
                }
            }
        });
        webView.setOnBravivioScrollListener(this);
        // Full-screen pages start with a fully transparent bar; onScrollChanged then raises its
        // alpha, unless keepStatus hides the bar while keeping the status area.
        if (webViewFullScreen) {
            bravivioTabBarLayout.setBackgroundAlpha(0);
            if(keepStatus){
                bravivioTabBarLayout.hideTabBarKeepStatus();
            }
        }
        // When the soft keyboard opens, the page receives a ScrollToBottom event after a 500 ms
        // delay.
        new BravivioSoftKeyboardHelper(getWindow().getDecorView()).addSoftKeyboardStateListener(new BravivioSoftKeyboardHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                Log.d("STAG", "keyboardHeightInPx:" + keyboardHeightInPx);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BravivioBaseJavaScript.postWebViewEvent("ScrollToBottom");
                    }
                }, 500);
            }

            @Override
            public void onSoftKeyboardClosed() {
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs destroy() after the base teardown so the web view is released as well.
        destroy();
    }

    @Override
    public void onLetterChange(String letter) {
        // Calls the page's onLetter function with the letter as a quoted string argument.
        webView.loadUrl("javascript:onLetter('" + letter + "');");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // Forces the web view to redraw when the activity comes back to the front.
            webView.postInvalidate();
        }
    }

    /**
     * 当webView的scrollY变化时被回调
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Only in full-screen without keepStatus: alpha = min(|0.6 × scrollY|, 255). For example,
        // scrollY 100 gives alpha 60, and the bar is fully opaque from scrollY 425 onward.
        if (webViewFullScreen && !keepStatus) {
            int alpha = (int) (Math.min(Math.abs(0.6 * webView.getWebScrollY()), 255));
            bravivioTabBarLayout.setBackgroundAlpha(alpha);
        }
    }

    @Override
    public void setRightButton(String title, final String clickFunction, String messageNumber) {
        if (StringUtils.isEmpty(title)) {
            return;
        }
        if (title.endsWith("@image")) {
            ((ViewGroup) imgRightMenu.getParent()).setVisibility(View.VISIBLE);
            ImageUtils.displayImage(imgRightMenu, formatUrl(title.replace("@image", "")));
            imgRightMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl("javascript:" + clickFunction + "();");
                }
            });
        } else {
            tvRightButton.setVisibility(View.VISIBLE);
            tvRightButton.setText(title);
            tvRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl("javascript:" + clickFunction + "();");
                }
            });
        }

        // The badge is shown only when messageNumber parses to a positive int: "3" shows it and
        // "0" hides it.
        if (NumberUtils.formatToInt(messageNumber) > 0) {
            tvMessageNumber.setVisibility(View.VISIBLE);
            tvMessageNumber.setText(messageNumber);
        } else {
            tvMessageNumber.setVisibility(View.GONE);
        }
    }

    @Override
    public void setRightMenu(final String icon, final String menus, final String icons, final String clickFunction) {
        if (StringUtils.isEmpty(menus) || StringUtils.isEmpty(icon)) {
            return;
        }
        ((ViewGroup) imgRightMenu.getParent()).setVisibility(View.VISIBLE);
        ImageUtils.displayImage(imgRightMenu, formatUrl(icon));
        imgRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] menuArr = menus.split(",");
                String[] iconsArr = icons.split(",");
                BravivioPopupMenu menu = BravivioPopupMenu.newInstance(context)
                        .setLineColor(Color.parseColor("#cccccc"))
                        .setMenuWidth(DensityUtils.dip2px(180));
                for (int i = 0; i < menuArr.length; i++) {
                    // An item with no matching icon entry gets a null icon; for example, menus
                    // "A,B,C" with icons "x.png,y.png" leaves C without one. Picking an item calls
                    // clickFunction with that item's index.
                    menu.addItem(menuArr[i], null, i < iconsArr.length ? formatUrl(iconsArr[i]) : null, new OnBravivioMenuClick() {
                        @Override
                        public void onClick(BravivioMenuItem menuItem, View triggerView) {
                            webView.loadUrl("javascript:" + clickFunction + "(" + menuItem.getIndex() + ");");
                        }
                    });
                }
                menu.showAnchorRight(v);
            }
        });
    }

    @Override
    public void setSearch(String hint, final String searchFunction) {
        bravivioTabBarLayout.getTitleView().setVisibility(View.GONE);
        llSearchContainer.setVisibility(View.VISIBLE);
        segmentTab.setVisibility(View.GONE);
        etSearch.setHint(hint.split("@")[0]);
        if (hint.endsWith("@readonly")) {
            etSearch.setInputType(InputType.TYPE_NULL);
            etSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl("javascript:" + searchFunction + "();");
                }
            });
        } else {
            etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        ViewUtils.closeKeyboard(etSearch);
                        // escape the typed text so it stays inside the JS string literal
                        String keyword = etSearch.getText().toString().replace("\\", "\\\\").replace("'", "\\'");
                        webView.loadUrl("javascript:" + searchFunction + "('" + keyword + "');");
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public String getSearchValue() {
        return null;
    }

    @Override
    public void setTabButton(String tabs, final String clickFunction) {
        if (StringUtils.isEmpty(tabs)) {
            return;
        }
        String[] tabTitles = tabs.split(",");
        if (tabTitles.length < 2) {
            return;
        }
        bravivioTabBarLayout.getTitleView().setVisibility(View.GONE);
        llSearchContainer.setVisibility(View.GONE);
        segmentTab.setVisibility(View.VISIBLE);
        segmentTab.setTabData(tabTitles);
        segmentTab.setCurrentTab(0);
        segmentTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                webView.loadUrl("javascript:" + clickFunction + "(" + position + ");");
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

}
