/*
 * Starts JPush for the app and keeps one static push listener. initConfig needs the Application,
 * and setOnPushListener overwrites whatever listener was stored before.
 */
package com.bravivio.base.push;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送模块配置
 */
public class PHConfig {

    /**
     * 应用对推送的处理
     */
    private static OnPushListener onPushListener;

    public interface OnPushListener {
        /**
         * @return true 表示应用已处理，不再走默认处理
         */
        boolean onPush(Context context, Intent intent);
    }

    public static void initConfig(Application application) {
        JPushInterface.init(application);
    }

    public static void setOnPushListener(OnPushListener onPushListener) {
        PHConfig.onPushListener = onPushListener;
    }
}
