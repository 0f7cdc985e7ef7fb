/*
 * Keeps string values per group and key in one private preferences file, each entry named group,
 * slash, key. Writes go through apply, so they return before the data reaches disk.
 */
package com.bravivio.android.base.entity.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravivio.android.base.BaseApplication;

/**
 * 应用缓存：按分组保存的键值，保存在一个 SharedPreferences 文件中，条目名为 "分组/键"
 */
public class AppCacheHelper {

    private static final String SEPARATOR = "/";

    private static SharedPreferences getPreferences() {
        return BaseApplication.GlobalContext.getSharedPreferences("AppCache", Context.MODE_PRIVATE);
    }

    /**
     * 保存缓存
     */
    public static void setCache(String group, String key, String value) {
        getPreferences().edit().putString(group + SEPARATOR + key, value).apply();
    }

    /**
     * 删除缓存：删除所有分组下的这个键
     */
    public static void deleteCache(String key) {
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        for (String name : preferences.getAll().keySet()) {
            // Matching is by suffix, so key "token" removes both "user/token" and "shop/token".
            if (name.endsWith(SEPARATOR + key)) {
                editor.remove(name);
            }
        }
        // One apply commits all the removals together.
        editor.apply();
    }
}
