/*
 * Receives WeChat SDK callbacks by passing its intent to LConfig.mWxApi.handleIntent. A SendAuth
 * response is passed once to BravivioLoginUtils.wxLoginListener, and the field is cleared first.
 * Every path ends with finish, so the screen never stays open.
 */
package com.bravivio.shangyuan.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.bravivio.base.link.BravivioLoginUtils;
import com.bravivio.base.link.LConfig;
import com.bravivio.base.link.listener.OnBravivioLoginListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调页面（微信 SDK 要求的 包名.wxapi.WXEntryActivity），把授权结果交给 BravivioLoginUtils 留下的监听
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 不是微信发来的意图时不会有回调，直接关闭
        if (!LConfig.mWxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests started from WeChat are not handled, and the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Other response types, such as sharing results, skip the listener. A response with no
        // pending listener is also ignored, but the screen still finishes.
        if (baseResp instanceof SendAuth.Resp && BravivioLoginUtils.wxLoginListener != null) {
            OnBravivioLoginListener<String> listener = BravivioLoginUtils.wxLoginListener;
            // The field is cleared before the call. A listener that starts a new login from inside
            // its callback can then set a fresh listener without it being wiped.
            BravivioLoginUtils.wxLoginListener = null;
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The authorization code is the login result passed on. Turning it into a user
                // session happens outside this class.
                listener.onLoginSuccess(((SendAuth.Resp) baseResp).code);
            } else {
                // Every non-OK errCode, whether the user cancelled or denied, gets the same
                // failure message.
                listener.onLoginFail("微信授权失败！");
            }
        }
        finish();
    }
}
