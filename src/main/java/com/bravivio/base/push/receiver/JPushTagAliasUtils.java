/*
 * Wraps JPush alias calls in a process-wide singleton that keeps only the application context, so
 * it never holds the Activity it was given. Every setAlias or removeAlias call sends the next
 * sequence number: 1 first, then 2, and so on.
 */
package com.bravivio.base.push.receiver;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送别名设置
 */
public class JPushTagAliasUtils {

    private static JPushTagAliasUtils instance;

    /**
     * 每次别名操作的序号
     */
    private int sequence;

    private final Context context;

    private JPushTagAliasUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized JPushTagAliasUtils getInstance(Context context) {
        if (instance == null) {
            instance = new JPushTagAliasUtils(context);
        }
        return instance;
    }

    public void setAlias(String alias) {
        JPushInterface.setAlias(context, ++sequence, alias);
    }

    public void removeAlias() {
        JPushInterface.deleteAlias(context, ++sequence);
    }
}
