/*
 * Helpers that read the app's debuggable flag, label, dangerous permissions and theme color, plus
 * string get and put on the shared memoryDataInfo preferences. The cache helpers need
 * memoryDataInfo set beforehand.
 */
package com.bravivio.android.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用信息与内存数据工具
 */
public class BaseAppUtils {

    /**
     * 应用的内存数据（由 BaseApplication 初始化）
     */
    public static SharedPreferences memoryDataInfo;

    /**
     * 是否为可调试的安装包
     */
    public static boolean isApkDebuggable(Context context) {
        // Tests the FLAG_DEBUGGABLE bit of the installed application info, which follows
        // android:debuggable in the merged manifest.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 应用名称
     */
    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * 清单中申请的、需要用户授权的（危险）权限
     */
    public static String[] getMustPermissions(Activity activity) {
        List<String> permissions = new ArrayList<>();
        PackageManager packageManager = activity.getPackageManager();
        try {
            // GET_PERMISSIONS fills requestedPermissions, which is null when the manifest requests
            // none.
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (String permission : packageInfo.requestedPermissions) {
                    try {
                        PermissionInfo permissionInfo = packageManager.getPermissionInfo(permission, 0);
                        // protectionLevel mixes a base level with flag bits, so the mask isolates
                        // the base level before the comparison with dangerous.
                        if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                            permissions.add(permission);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // 系统不认识的权限，无需用户授权
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If looking up the app's own package fails, the result is an empty array.
            e.printStackTrace();
        }
        return permissions.toArray(new String[0]);
    }

    /**
     * 主题中的 colorPrimary
     */
    public static int getColorPrimary(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, typedValue, true);
        // With resolveRefs true, data holds the color when colorPrimary resolves to a color value.
        // If the theme lacks the attribute, data stays 0.
        return typedValue.data;
    }

    public static String getCacheValue(String key, String defValue) {
        return memoryDataInfo.getString(key, defValue);
    }

    public static void setCacheValue(String key, Object value) {
        // Every value is stored as its String.valueOf text, so null becomes "null" and 5 becomes
        // "5"; reading back yields strings only.
        memoryDataInfo.edit().putString(key, String.valueOf(value)).apply();
    }
}
