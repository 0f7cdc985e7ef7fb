/*
 * Holds the app-wide third-party setup. initConfig stores the application context and server
 * address, creates the WeChat and QQ SDK entry points and resets the share renderer list, so it
 * must run before any of these static fields is read.
 */
package com.bravivio.base.link;

import android.app.Application;
import android.content.Context;

import com.bravivio.android.base.server.BaseRequest;
import com.bravivio.base.link.render.BravivioBaseShareRender;
import com.bravivio.base.link.render.BravivioImageShareRender;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * 第三方平台配置（微信、QQ），在 Application.onCreate 中调用 initConfig
 */
public class LConfig {
	public static Context context;
	/**
	 * 分享内容没有链接时，QQ 分享点开的页面
	 */
	public static String Share_Target_URL;
	public static Tencent mTencent;
	public static IWXAPI mWxApi;
	/**
	 * 分享渲染器，后注册的先尝试
	 */
	private static final List<Class<? extends BravivioBaseShareRender>> shareRenders = new ArrayList<>();

	/**
	 * 初始化
	 *
	 * @param application 应用
	 * @param mainUrl     服务器地址，作为默认的分享页面
	 * @param wxAppId     微信开放平台的 AppID
	 */
	public static void initConfig(Application application, String mainUrl, String wxAppId) {
		context = application;
		Share_Target_URL = mainUrl;
		// The same address also becomes the base request URL of the shared networking layer.
		BaseRequest.mainUrl = mainUrl;
		mWxApi = WXAPIFactory.createWXAPI(context, wxAppId, true);
		mWxApi.registerApp(wxAppId);
		mTencent = Tencent.createInstance(context.getString(R.string.android_base_link_qq_app_id), context);
		// Clearing first means a second initConfig call leaves one image renderer, not two.
		shareRenders.clear();
		shareRenders.add(BravivioImageShareRender.class);
	}

	public static List<Class<? extends BravivioBaseShareRender>> getShareRenders() {
		return shareRenders;
	}
}
