/*
 * Keeps the application context for the location code; initConfig must run before any location
 * request.
 */
package com.bravivio.base.map;

import android.app.Application;
import android.content.Context;

/**
 * 地图（定位）模块配置
 */
public class MConfig {

    /**
     * 定位客户端使用的 Context
     */
    public static Context context;

    public static void initConfig(Application application) {
        context = application;
    }
}
