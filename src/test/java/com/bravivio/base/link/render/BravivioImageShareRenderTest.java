/*
 * Exercises BravivioImageShareRender and its base BravivioBaseShareRender under Robolectric.
 * doRender must build an image view for a ShareImageEntity and reject any other entity that claims
 * the image type. doShare must hand the image to the WeChat or QQ API held in LConfig. Both APIs
 * are replaced with recorders, so the tests see requests exactly as they reach the SDK. Local
 * images are expected to be copied into a share folder named by the MD5 of the source path, and QQ
 * results go through the static shareUiListener, whose toasts are counted.
 */
package com.bravivio.base.link.render;

import static com.bravivio.base.link.LConstant.LinkFunctionEnum.*;
import static com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.bravivio.android.base.entity.share.ShareEntity;
import com.bravivio.android.base.entity.share.ShareImageEntity;
import com.bravivio.android.base.utils.MD5Encrypt;
import com.bravivio.base.link.LConfig;
import com.bravivio.base.link.R;
import com.bravivio.shangyuan.TestUtils;
import com.bravivio.stub.server.VideoAppServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.IUiListener;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BravivioImageShareRenderTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final BravivioImageShareRender render = new BravivioImageShareRender();
	/**
	 * An image file served by the local server that VideoAppServer.start returns the root of.
	 */
	private final String png = VideoAppServer.start() + "files/thumb_1.png";

	/** 另一种分享内容：类型可设，不是 ShareImageEntity */
	public static class OtherEntity extends ShareEntity {
		/**
		 * Public and mutable so each case can choose what getShareType reports, including null.
		 */
		public ShareTypeEnum type;

		@Override
		public ShareTypeEnum getShareType() {
			return type;
		}
	}

	@Test
	public void doRenderGivesTheImageViewOrFailsNamingTheEntity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View view = BravivioBaseShareRender.doRender(activity, image(png));
		// 显示出来，Glide 排版后才加载
		activity.setContentView(view);
		ImageView image = view.findViewById(R.id.android_base_image);
		// waitFor keeps running main-looper messages until Glide delivers the drawable, failing
		// after ten seconds.
		TestUtils.waitFor(() -> image.getDrawable() != null);
		OtherEntity other = new OtherEntity();
		other.setTitle("文章");
		// 自称图片却不是 ShareImageEntity：渲染出错，异常里带实体的 JSON
		other.type = ShareEntity.ShareTypeEnum.IMAGE;
		try {
			BravivioBaseShareRender.doRender(context, other);
			fail();
		} catch (RuntimeException e) {
			// The message embeds other.toJson(), so the title set above appears in it.
			assertEquals("对于数据" + other.toJson() + "，系统未检测到有效的渲染器！", e.getMessage());
		}
		// 渲染器拒绝（onRenderView 为 false）且没有更早的渲染器时给 null
		other.type = null;
		assertNull(BravivioBaseShareRender.doRender(context, other));
	}

	@Test
	public void doShareSendsTheImageToTheMatchingWeChatScene() throws Exception {
		// 真 SDK 没有微信时 sendReq 返回 false：换成记录请求的 IWXAPI，看到达 sendReq 的内容
		List<SendMessageToWX.Req> sent = new ArrayList<>();
		// A dynamic proxy implements IWXAPI and fails on any method but sendReq. It records each
		// request and returns the list add's true, so the render sees the send as accepted.
		LConfig.mWxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class}, (p, m, a) -> {
			assertEquals("sendReq", m.getName());
			return sent.add((SendMessageToWX.Req) a[0]);
		});
		// Thumbnail source; assertSent requires the request's thumbData to be non-empty.
		Bitmap cover = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		ShareImageEntity remote = image(png);
		render.doShare(context, cover, remote, 分享到微信收藏);
		// The remote image is downloaded before sending, so the request arrives later and waitFor
		// pumps the looper until it is recorded.
		TestUtils.waitFor(() -> sent.size() == 1);
		// 远程图先经 Glide 下载，实体的地址换成下载的文件
		assertSent(sent.get(0), WXSceneFavorite, WXImageObject.class, remote.getImageUrl());
		File gif = new File(context.getCacheDir(), "a.gif");
		// A local .gif file whose content starts with the GIF89a header. Sent to friends it
		// becomes a WXEmojiObject; the timeline still gets a WXImageObject.
		FileUtils.writeStringToFile(gif, "GIF89a-frames", "UTF-8");
		// Local files need no download, so requests 1 and 2 are recorded by the time the
		// assertions run.
		render.doShare(context, cover, image(gif.getPath()), 分享到微信好友);
		render.doShare(context, cover, image(gif.getPath()), 分享到微信朋友圈);
		assertSent(sent.get(1), WXSceneSession, WXEmojiObject.class, gif.getPath());
		assertSent(sent.get(2), WXSceneTimeline, WXImageObject.class, gif.getPath());
	}

	@Test
	public void doShareToQQSendsTheBundleAndToastsTheResultOnce() throws Exception {
		List<Bundle> sent = new ArrayList<>();
		// A Tencent subclass records each parameter bundle, then still calls the SDK method, which
		// reports its result through the listener.
		LConfig.mTencent = new Tencent() {
			@Override
			public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
				sent.add(params);
				super.shareToQQ(activity, params, listener);
			}

			@Override
			public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
				sent.add(params);
				super.shareToQzone(activity, params, listener);
			}
		};
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		render.doShare(activity, null, image(png), 分享到QQ好友);
		Bundle qq = sent.get(0);
		// The title comes from the entity, and targetUrl falls back to LConfig.Share_Target_URL
		// because this entity has no url.
		assertEquals(5, qq.getInt("req_type"));
		assertEquals("标题", qq.getString("title"));
		assertEquals("尚缘", qq.getString("appName"));
		assertEquals(png, qq.getString("imageUrl"));
		assertEquals(LConfig.Share_Target_URL, qq.getString("targetUrl"));
		// 替身报 QQ 未安装：失败提示一次
		TestUtils.idle();
		BravivioBaseShareRender.shareUiListener.onError(null);
		assertToasts(1, "分享失败！");

		File local = new File(context.getCacheDir(), "b.png");
		FileUtils.writeStringToFile(local, "png", "UTF-8");
		ShareImageEntity entity = image(local.getPath());
		entity.setUrl("http://127.0.0.1/page.html");
		render.doShare(activity, null, entity, 分享到QQ空间);
		// For Qzone a local image is copied to the share folder and passed as a one-element
		// imageUrl list, while the entity's url replaces the default target.
		File copy = shareCopy(local.getPath());
		assertEquals(1, sent.get(1).getInt("req_type"));
		assertEquals(Collections.singletonList(copy.getPath()), sent.get(1).getStringArrayList("imageUrl"));
		assertEquals("http://127.0.0.1/page.html", sent.get(1).getString("targetUrl"));
		assertTrue(FileUtils.contentEquals(local, copy));
		// QQ 先回调取消，之后的回调不再提示
		BravivioBaseShareRender.shareUiListener.onCancel();
		TestUtils.idle();
		assertToasts(2, "已取消分享！");

		// The same local entity sent to QQ friends reuses the copy as imageLocalUrl. onComplete
		// for this new share toasts again, so the once-only rule holds per share.
		render.doShare(activity, null, entity, 分享到QQ好友);
		assertEquals(copy.getPath(), sent.get(2).getString("imageLocalUrl"));
		BravivioBaseShareRender.shareUiListener.onComplete(null);
		TestUtils.idle();
		assertToasts(3, "分享成功！");

		// 远程图原样交给QQ空间
		render.doShare(activity, null, image(png), 分享到QQ空间);
		assertEquals(Collections.singletonList(png), sent.get(3).getStringArrayList("imageUrl"));
	}

	/**
	 * Fixed title and description, which assertSent and the QQ checks expect.
	 */
	private static ShareImageEntity image(String imageUrl) {
		ShareImageEntity entity = new ShareImageEntity();
		entity.setTitle("标题");
		entity.setContent("描述");
		entity.setImageUrl(imageUrl);
		return entity;
	}

	/** 分享目录里按源路径 MD5 命名的副本 */
	private static File shareCopy(String source) {
		// The path depends only on the source path, so two shares of the same file map to the same
		// copy.
		return new File(Environment.getExternalStorageDirectory(), "Bravivio/Images/Share/" + MD5Encrypt.MD5(source));
	}

	/**
	 * Checks one WeChat request: scene, texts and thumbnail, a transaction starting with img, and
	 * the media class. It also checks that the media path is the share copy of source, with
	 * identical bytes.
	 */
	private static void assertSent(SendMessageToWX.Req req, int scene, Class<?> type, String source) throws Exception {
		assertEquals(scene, req.scene);
		assertEquals("标题", req.message.title);
		assertEquals("描述", req.message.description);
		assertTrue(req.message.thumbData.length > 0);
		assertTrue(req.transaction.startsWith("img"));
		assertEquals(type, req.message.mediaObject.getClass());
		String path = type == WXEmojiObject.class ? ((WXEmojiObject) req.message.mediaObject).emojiPath : ((WXImageObject) req.message.mediaObject).imagePath;
		assertEquals(shareCopy(source).getPath(), path);
		assertTrue(FileUtils.contentEquals(new File(source), new File(path)));
		// SDK 自己的参数检查
		assertTrue(req.checkArgs());
	}

	private static void assertToasts(int count, String text) {
		// shownToastCount counts from the start of the test, so count is cumulative across shares.
		assertEquals(count, ShadowToast.shownToastCount());
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}
