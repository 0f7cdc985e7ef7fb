/*
 * Returns a value's text, or the fallback when the value is null or its toString is empty;
 * whitespace-only text is returned as is.
 */
package com.bravivio.android.base.utils;

/**
 * 字符串工具
 */
public class SelfStrUtils {

    /**
     * 值为 null 或空字符串时返回 defValue，否则返回其字符串
     */
    public static String defaultValue(Object value, String defValue) {
        if (value == null || value.toString().isEmpty()) {
            return defValue;
        }
        return value.toString();
    }
}
