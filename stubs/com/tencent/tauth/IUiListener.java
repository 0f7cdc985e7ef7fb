/*
 * Stand-in for com.tencent.tauth.IUiListener of the QQ open SDK (open_sdk jar), which no package
 * registry serves. Only the callbacks BravivioBaseShareRender implements.
 */
package com.tencent.tauth;

/**
 * QQ 分享结果回调
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
