/*
 * Stand-in for com.tencent.tauth.UiError of the QQ open SDK (open_sdk jar), which no package
 * registry serves. It carries the error that Tencent (stand-in) reports to an IUiListener.
 */
package com.tencent.tauth;

/**
 * QQ 分享错误信息
 */
public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
