/*
 * Stand-in for cn.jpush.android.api.JPushInterface of the JPush SDK: push needs JPush's service,
 * which can't be had here. This one keeps the device's alias in memory. Only the members the app
 * calls.
 */
package cn.jpush.android.api;

import android.content.Context;

/**
 * Push client: initialisation and the device alias.
 */
public class JPushInterface {

    private static String alias;

    public static void init(Context context) {
    }

    /**
     * Sets the alias the pushes are addressed to.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    /**
     * Removes the alias.
     */
    public static void deleteAlias(Context context, int sequence) {
        JPushInterface.alias = null;
    }
}
