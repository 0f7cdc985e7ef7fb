package com.bravivio.base.link.listener;

/**
 * 第三方登录回调
 *
 * @param <T> 登录成功时得到的数据，微信授权为 code
 */
public interface OnBravivioLoginListener<T> {
	void onLoginSuccess(T data);

	void onLoginFail(String err);
}
