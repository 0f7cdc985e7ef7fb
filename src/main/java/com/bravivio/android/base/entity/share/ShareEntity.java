/*
 * Base for share payloads. Subclasses add their own fields and report their kind through
 * getShareType, and toJson serializes the whole object with fastjson.
 */
package com.bravivio.android.base.entity.share;

import com.alibaba.fastjson.JSON;

/**
 * 分享实体基类，每种分享内容一个子类，按 getShareType 选择渲染器
 */
public abstract class ShareEntity {
    /**
     * 分享内容的类型
     */
    public enum ShareTypeEnum {
        IMAGE
    }

    private String title;
    /**
     * 点开分享后打开的页面
     */
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public abstract ShareTypeEnum getShareType();

    public String toJson() {
        // fastjson reads the getters, so subclass properties and the getShareType result both
        // appear in the JSON.
        return JSON.toJSONString(this);
    }
}
