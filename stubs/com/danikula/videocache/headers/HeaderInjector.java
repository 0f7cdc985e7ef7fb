/*
 * Stand-in for com.danikula.videocache.headers.HeaderInjector of AndroidVideoCache
 * (com.danikula:videocache), which is not served here. Headers added to every cache download.
 */
package com.danikula.videocache.headers;

import java.util.Map;

public interface HeaderInjector {

    /**
     * Headers for the request of this url.
     */
    Map<String, String> addHeaders(String url);
}
