/*
 * Single shared, stateless instance whose init tints an activity's status bar with the
 * colorPrimary that BaseAppUtils reads from that activity.
 */
package com.bravivio.android.base;

import android.app.Activity;

import com.bravivio.android.base.utils.BaseAppUtils;
import com.jaeger.library.StatusBarUtil;

/**
 * 应用主题
 */
public class ATheme {

    private static final ATheme instance = new ATheme();

    public static ATheme getInstance() {
        return instance;
    }

    /**
     * 给Activity应用主题：状态栏为主题色（colorPrimary）
     */
    public void init(Activity activity) {
        StatusBarUtil.setColor(activity, BaseAppUtils.getColorPrimary(activity));
    }
}
