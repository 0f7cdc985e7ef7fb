/*
 * Keeps process-wide settings in static fields with plain getters and setters, shared by every
 * caller without synchronization. AIntent.startBrowser writes the web title, the sliding activity
 * reads the edge distance (0 until set), and the nested injector builds request headers.
 */
package com.bravivio.android.base;

import android.webkit.WebSettings;

import com.danikula.videocache.headers.HeaderInjector;

import java.util.HashMap;
import java.util.Map;

/**
 * 基础库的全局配置
 */
public class AConfig {

    /**
     * 侧滑返回时，手指按下位置距左边缘的最大距离（px）
     */
    private static int slideMaxTouchX;

    /**
     * 下一个打开的网页的标题
     */
    private static String webTitle;

    /**
     * 首次启动时展示的隐私提示页地址；为空时不展示
     */
    private static String requestPermissionsTipHtml;

    /**
     * 视频缓存下载时带上与网页相同的 User-Agent
     */
    public static class UserAgentHeadersInjector implements HeaderInjector {

        @Override
        public Map<String, String> addHeaders(String url) {
            Map<String, String> headers = new HashMap<>();
            // Needs BaseApplication.GlobalContext, which is only set in BaseApplication.onCreate.
            // A fresh map is built on each call, so every url gets the same single header.
            headers.put("User-Agent", WebSettings.getDefaultUserAgent(BaseApplication.GlobalContext));
            return headers;
        }
    }

    public static int getSlideMaxTouchX() {
        return slideMaxTouchX;
    }

    public static void setSlideMaxTouchX(int slideMaxTouchX) {
        AConfig.slideMaxTouchX = slideMaxTouchX;
    }

    public static String getWebTitle() {
        return webTitle;
    }

    public static void setWebTitle(String webTitle) {
        AConfig.webTitle = webTitle;
    }

    public static String getRequestPermissionsTipHtml() {
        return requestPermissionsTipHtml;
    }

    /**
     * 首次启动时在权限申请前展示的隐私提示页面地址
     */
    public static void setRequestPermissionsTipHtml(String requestPermissionsTipHtml) {
        AConfig.requestPermissionsTipHtml = requestPermissionsTipHtml;
    }
}
