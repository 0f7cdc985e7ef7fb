package com.bravivio.base.link.server;

/**
 * 第三方平台相关的服务器地址，由应用在启动时设置
 */
public class LRequestHelper {
	/**
	 * 获取微信授权
	 */
	public static String checkWxAuthorUrl;
	/**
	 * 检测支付宝授权
	 */
	public static String checkAliAuthorUrl;
	/**
	 * 获取支付宝授权信息
	 */
	public static String checkAliAuthorInfoUrl;
}
