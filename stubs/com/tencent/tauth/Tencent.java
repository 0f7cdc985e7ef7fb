/*
 * Stand-in for com.tencent.tauth.Tencent of the QQ open SDK (open_sdk jar), which no package
 * registry serves. The real SDK hands the share to the QQ app and reports back through the
 * IUiListener later; the QQ app cannot be had here, so every share reports that QQ is not
 * installed, posted to the main thread as the real callback would arrive (callers set their
 * state only after the share call returns).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * QQ 开放平台入口（分享到QQ好友、QQ空间）
 */
public class Tencent {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param appId   QQ 开放平台的应用 id
     * @param context 上下文
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * 分享到QQ好友
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        reportQQAbsent(listener);
    }

    /**
     * 分享到QQ空间
     */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        reportQQAbsent(listener);
    }

    private void reportQQAbsent(final IUiListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError());
            }
        });
    }
}
