/*
 * Wraps one SharedPreferences file per record name, opened through BaseApplication.GlobalContext,
 * so no record can be made before the application's onCreate. Values go in through setAttr, which
 * picks the stored type, and come back through the typed getters or getObject.
 */
package com.bravivio.android.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * 本地记录：一个名字对应一个 SharedPreferences 文件
 */
public class ARecord {

    private static final String DEFAULT_NAME = "ARecord";

    private final SharedPreferences preferences;

    private ARecord(String name) {
        this.preferences = BaseApplication.GlobalContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 默认记录
     */
    public static ARecord get() {
        return new ARecord(DEFAULT_NAME);
    }

    /**
     * 指定名字的记录
     */
    public static ARecord get(String name) {
        // Example: get("user") opens the file ARecord_user, separate from the default ARecord
        // file.
        return new ARecord(DEFAULT_NAME + "_" + name);
    }

    /**
     * 保存属性：Boolean、Integer 按原类型保存，其他值（如 JSON 字符串）保存为字符串
     */
    public void setAttr(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Anything else, including Long, is stored as its String.valueOf text. Reading such a
            // key with getInt or getBoolean throws ClassCastException rather than returning the
            // default.
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background, while reads through the same preferences see the
        // new value at once.
        editor.apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    /**
     * 读取 setAttr 保存的 JSON 字符串并转换为对象；没有保存过时返回一个新建的对象（不返回 null）
     */
    public <T> T getObject(String key, Class<T> clazz) {
        String json = preferences.getString(key, null);
        if (json != null) {
            return JSON.parseObject(json, clazz);
        }
        try {
            // Needs a no-argument constructor; without one the reflection failure surfaces as
            // IllegalStateException.
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(clazz.getName() + " 无法创建实例", e);
        }
    }
}
