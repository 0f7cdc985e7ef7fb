/*
 * Lenient int conversion for loosely typed values, and a per-process counter that hands out
 * distinct ints.
 */
package com.bravivio.android.base.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数字工具
 */
public class NumberUtils {

    /**
     * 从当前秒数开始递增，进程内不重复
     */
    private static final AtomicInteger onlyNumber = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % Integer.MAX_VALUE));

    /**
     * 转为 int，无法转换时为 0
     */
    public static int formatToInt(Object value) {
        return formatToInt(value, 0);
    }

    /**
     * 转为 int（数字取整数部分，如 "12.8" 为 12），为空或无法转换时返回 defValue
     */
    public static int formatToInt(Object value, int defValue) {
        if (value == null) {
            return defValue;
        }
        if (value instanceof Number) {
            // Numbers are narrowed with intValue, so 12.8 becomes 12 and a long keeps only its low
            // 32 bits.
            return ((Number) value).intValue();
        }
        String text = value.toString().trim();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            try {
                // Fallback for decimal text: "12.8" fails parseInt, parses as 12.8 and is cast to
                // 12. Empty or non-numeric text fails both parses and returns defValue.
                return (int) Double.parseDouble(text);
            } catch (NumberFormatException ex) {
                return defValue;
            }
        }
    }

    /**
     * 生成一个进程内唯一的数字
     */
    public static int buildOnlyNumber() {
        // The counter starts from the seconds value taken at class load, so the first call returns
        // that plus one. The atomic increment keeps concurrent callers distinct.
        return onlyNumber.incrementAndGet();
    }
}
