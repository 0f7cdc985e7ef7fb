/*
 * Image share payload that adds an image location and a description text, and always reports the
 * IMAGE type.
 */
package com.bravivio.android.base.entity.share;

/**
 * 图片分享：imageUrl 为网络地址（http/https）或本地文件路径
 */
public class ShareImageEntity extends ShareEntity {
    private String imageUrl;
    /**
     * 分享描述
     */
    private String content;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public ShareTypeEnum getShareType() {
        // This value is fixed, so toJson always writes this type.
        return ShareTypeEnum.IMAGE;
    }
}
