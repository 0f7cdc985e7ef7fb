/*
 * Starts a WeChat authorization request through the SDK object set up in LConfig. The listener is
 * kept in a static field for the code that receives the answer; LConfig.initConfig must have run
 * first.
 */
package com.bravivio.base.link;

import com.bravivio.base.link.listener.OnBravivioLoginListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * 第三方登录
 */
public class BravivioLoginUtils {
	/**
	 * 等待微信授权结果的监听，WXEntryActivity 收到结果后取走
	 */
	public static OnBravivioLoginListener<String> wxLoginListener;

	/**
	 * 发起微信授权，成功时回调授权 code
	 *
	 * @param listener 回调
	 */
	public static void wxAuthor(OnBravivioLoginListener<String> listener) {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "bravivio_wx_login";
		// Stored before sending, so it is already in place when the answer arrives.
		wxLoginListener = listener;
		// sendReq 在未安装微信时返回 false，不会再有结果回来
		if (!LConfig.mWxApi.sendReq(req)) {
			wxLoginListener = null;
			listener.onLoginFail("未安装微信，无法授权登录！");
		}
	}
}
