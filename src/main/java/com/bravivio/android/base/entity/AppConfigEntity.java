/*
 * Holds URL overrides for the main and H5 endpoints, each with an enable flag, stored as JSON
 * under "ConfigData" in the "AppConfig" record. getInstance reads that record once and caches the
 * object; setters change only the cached copy until save writes it back. The defaulting getters
 * decide whether an override or the caller's fallback is used.
 */
package com.bravivio.android.base.entity;

import com.alibaba.fastjson.JSON;
import com.bravivio.android.base.ARecord;
import com.bravivio.android.base.BaseApplication;
import com.bravivio.android.base.utils.BaseAppUtils;

import org.apache.commons.lang3.StringUtils;

public class AppConfigEntity {

    private static AppConfigEntity appConfig;

    /**
     * Synchronized so concurrent first calls load only once; a null result is not cached, so the
     * next call reads the record again.
     */
    public static synchronized AppConfigEntity getInstance() {
        if (appConfig == null)
            appConfig = ARecord.get("AppConfig").getObject("ConfigData", AppConfigEntity.class);
        return appConfig;
    }

    private String mainUrl;
    private String h5Url;
    private String serverH5Url;
    /**
     * Flags start true, so a set override applies unless explicitly switched off.
     */
    private boolean mainUrlEnable = true;
    private boolean h5UrlEnable = true;
    private boolean serverH5UrlEnable = true;

    public String getH5Url() {
        return h5Url;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public String getServerH5Url() {
        return serverH5Url;
    }

    public boolean isH5UrlEnable() {
        return h5UrlEnable;
    }

    public boolean isMainUrlEnable() {
        return mainUrlEnable;
    }

    public boolean isServerH5UrlEnable() {
        return serverH5UrlEnable;
    }

    /**
     * Serialises the whole object, so call it after the setters to persist their changes.
     */
    public void save() {
        ARecord.get("AppConfig").setAttr("ConfigData", JSON.toJSONString(this));
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public void setH5UrlEnable(boolean h5UrlEnable) {
        this.h5UrlEnable = h5UrlEnable;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public void setMainUrlEnable(boolean mainUrlEnable) {
        this.mainUrlEnable = mainUrlEnable;
    }

    public void setServerH5Url(String serverH5Url) {
        this.serverH5Url = serverH5Url;
    }

    public void setServerH5UrlEnable(boolean serverH5UrlEnable) {
        this.serverH5UrlEnable = serverH5UrlEnable;
    }

    // The locally set URL is only honoured in debuggable builds; otherwise the server URL, then the default.
    public String getH5Url(String defaultH5Url) {
        if (StringUtils.isNotEmpty(h5Url) && BaseAppUtils.isApkDebuggable(BaseApplication.GlobalContext) && isH5UrlEnable())
            return h5Url;
        // Example: release build, h5Url "a", serverH5Url "b" enabled gives "b"; with serverH5Url
        // empty it gives the default.
        if (StringUtils.isNotEmpty(serverH5Url) && isServerH5UrlEnable())
            return serverH5Url;

        return defaultH5Url;
    }

    /**
     * Has no server-side fallback, so non-debuggable builds always get defaultMainUrl.
     */
    public String getMainUrl(String defaultMainUrl) {
        if (StringUtils.isNotEmpty(mainUrl) && BaseAppUtils.isApkDebuggable(BaseApplication.GlobalContext) && isMainUrlEnable())
            return mainUrl;
        return defaultMainUrl;
    }


}
