package com.bravivio.android.base.server;

import android.net.Uri;

/**
 * 应用内 scheme 链接
 */
public class BaseAppScheme {

    /**
     * scheme 前缀加编码，如 "bravivio://bravivio.join.chat.group/" + 群编码
     */
    public static String buildSchemeContent(String schemePrefix, String code) {
        return schemePrefix + Uri.encode(code);
    }
}
