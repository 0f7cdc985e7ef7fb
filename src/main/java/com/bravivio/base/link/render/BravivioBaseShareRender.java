/*
 * Base for share renderers. doRender walks the renderer classes registered in
 * LConfig.getShareRenders(), starting from the end. For each one it creates an instance, inflates
 * the layout that instance names and lets it fill the view, and it moves toward the start of the
 * list when a renderer declines the data. Subclasses supply getShareLayout, onRenderView and
 * doShare, and the most recently created instance is kept in checkedRender. The static
 * shareUiListener and isToShare flag are shared by all renderers: a renderer raises the flag when
 * a share starts, so the next callback shows one toast.
 */
package com.bravivio.base.link.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.bravivio.android.base.entity.share.ShareEntity;
import com.bravivio.android.base.views.control.BravivioViewHolder;
import com.bravivio.base.link.LConfig;
import com.bravivio.base.link.LConstant;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import es.dmoral.toasty.Toasty;

public abstract class BravivioBaseShareRender {
	/**
	 * Each callback acts only while this is true and clears it first, so one share produces at
	 * most one toast and any callback that arrives with the flag false stays silent.
	 */
	public static boolean isToShare = false;
	public static BravivioBaseShareRender checkedRender;
	public static IUiListener shareUiListener = new IUiListener() {
		@Override
		public void onCancel() {
			if (isToShare) {
				isToShare = false;
				Log.d("STAG", "分享取消！");
				Toasty.normal(LConfig.context, "已取消分享！", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onComplete(Object o) {
			if (isToShare) {
				isToShare = false;
				Log.d("STAG", "分享成功！");
				Toasty.normal(LConfig.context, "分享成功！", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(UiError uiError) {
			if (isToShare) {
				isToShare = false;
				Log.d("STAG", "分享失败！");
				Toasty.normal(LConfig.context, "分享失败！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 根据分享实体，得到渲染视图
	 *
	 * @param context 上下文
	 * @param data    分享实体
	 * @return
	 */
	public static View doRender(Context context, final ShareEntity data) {
		// Starts from the last registered renderer, so later registrations are tried before
		// earlier ones; with an empty list the index is -1 and the call returns null.
		return doRender(context, LConfig.getShareRenders().size() - 1, data);
	}

	private static View doRender(Context context, int index, final ShareEntity data) {
		try {
			if (index >= LConfig.getShareRenders().size() || index < 0) {
				return null;
			}
			Class<? extends BravivioBaseShareRender> render = LConfig.getShareRenders().get(index);
			// Needs a public no-argument constructor; if instantiation fails, the exception is
			// caught below and the RuntimeException is thrown instead.
			BravivioBaseShareRender shareRender = render.newInstance();
			checkedRender = shareRender;
			int shareLayout = shareRender.getShareLayout(data);
			// A layout of 0 or -1 does not fall back to earlier renderers: control leaves the try
			// block and reaches the throw.
			if (shareLayout != -1 && shareLayout != 0) {
				View view = LayoutInflater.from(context).inflate(shareLayout, null);
				if (shareRender.onRenderView(data, BravivioViewHolder.build(view))) {
					System.gc();
					return view;
				}
				// When the renderer declines, the previous index is tried; once the index drops
				// below 0 the call returns null rather than throwing.
				return doRender(context, index - 1, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		throw new RuntimeException("对于数据" + data.toJson() + "，系统未检测到有效的渲染器！");
	}

	public abstract void doShare(Context context, Bitmap cover, ShareEntity data, LConstant.LinkFunctionEnum shareTypeEnum);

	/**
	 * 生成微信分享请求的transaction
	 *
	 * @return
	 */
	public String buildWXTransaction(final String type) {
		// Appends the current milliseconds to the type, so "img" at 123456 ms gives "img123456"; a
		// null type gives "123456".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 获取渲染视图
	 *
	 * @param data 分享基类
	 * @return 布局id
	 */
	public abstract int getShareLayout(ShareEntity data);

	/**
	 * 渲染视图
	 *
	 * @param data   分享基类
	 * @param holder 视图类
	 * @return
	 */
	public abstract boolean onRenderView(ShareEntity data, BravivioViewHolder holder);
}
