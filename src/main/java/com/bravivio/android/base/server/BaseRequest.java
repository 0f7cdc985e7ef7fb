package com.bravivio.android.base.server;

/**
 * 基础模块的接口地址，由应用启动时设置
 */
public class BaseRequest {

    /**
     * 检测版本更新的地址
     */
    public static String checkVersionUrl;

    /**
     * 服务端根地址，拼接相对路径的资源（如头像）
     */
    public static String mainUrl;
}
