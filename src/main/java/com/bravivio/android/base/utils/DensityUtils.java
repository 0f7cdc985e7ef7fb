/*
 * Pixel and screen-size helpers based on system display metrics. Only the status bar lookup uses
 * the given Context.
 */
package com.bravivio.android.base.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 屏幕尺寸与单位换算
 */
public class DensityUtils {

    /**
     * dp 转 px
     */
    public static int dip2px(float dpValue) {
        // Adding 0.5 before truncating rounds the result: 10 dp at density 2.75 is 27.5 + 0.5,
        // which truncates to 28 px.
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 状态栏高度（px）
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no status_bar_height dimension.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 屏幕宽度（px）
     */
    public static float getWidthInPx() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static float getHeightInPx() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
