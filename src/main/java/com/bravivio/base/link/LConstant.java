/*
 * Holds the third-party constants, currently one enum of share targets.
 */
package com.bravivio.base.link;

/**
 * 第三方平台常量
 */
public class LConstant {
	/**
	 * 分享、登录等第三方功能；分享目标按微信、QQ 划分
	 */
	public enum LinkFunctionEnum {
		分享到微信好友, 分享到微信朋友圈, 分享到微信收藏, 分享到QQ好友, 分享到QQ空间
	}
}
