/*
 * Renders and shares a single image. onRenderView accepts only IMAGE entities and shows their
 * image in one fixed layout. For the three WeChat targets, doShare has Glide download a remote
 * image to a file first; doWxShareImage then copies that file into the share folder and sends a
 * WeChat media message. For QQ friends and QQ zone, a remote URL is passed on as it is, while a
 * local path is copied into the share folder and the request goes through LConfig.mTencent. Every
 * path reports through the shared shareUiListener, and a failed copy reports an error instead of
 * sharing.
 */
package com.bravivio.base.link.render;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bravivio.android.base.entity.share.ShareEntity;
import com.bravivio.android.base.entity.share.ShareImageEntity;
import com.bravivio.android.base.extend.glide.GlideApp;
import com.bravivio.android.base.utils.BaseAppUtils;
import com.bravivio.android.base.utils.FileUtils;
import com.bravivio.android.base.utils.MD5Encrypt;
import com.bravivio.android.base.views.control.BravivioViewHolder;
import com.bravivio.base.link.LConfig;
import com.bravivio.base.link.LConstant;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class BravivioImageShareRender extends BravivioBaseShareRender {
	@Override
	public void doShare(final Context context, final Bitmap cover, ShareEntity data, final LConstant.LinkFunctionEnum shareTypeEnum) {
		// The cast requires data to be a ShareImageEntity; any other subtype fails here with a
		// ClassCastException.
		ShareImageEntity shareImageEntity = (ShareImageEntity) data;
		//微信分享
		if (shareTypeEnum == LConstant.LinkFunctionEnum.分享到微信好友 || shareTypeEnum == LConstant.LinkFunctionEnum.分享到微信朋友圈 || shareTypeEnum == LConstant.LinkFunctionEnum.分享到微信收藏) {
			// A remote image is fetched asynchronously, so doShare returns before the WeChat
			// request is sent; if the load fails, onLoadFailed sends nothing and shareUiListener
			// is not called.
			if (shareImageEntity.getImageUrl().startsWith("http://") || shareImageEntity.getImageUrl().startsWith("https://")) {
				GlideApp.with(context.getApplicationContext()).asFile().load(shareImageEntity.getImageUrl()).listener(new RequestListener<File>() {
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
						return false;
					}

					@Override
					public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
						// This overwrites the entity's imageUrl with the downloaded file's path,
						// so the caller's entity points at the local file from then on.
						shareImageEntity.setImageUrl(resource.getAbsolutePath());
						doWxShareImage(cover, shareImageEntity, shareTypeEnum);
						// Returning false leaves Glide to finish delivering the resource as usual.
						return false;
					}
				}).submit();
			} else {
				doWxShareImage(cover, shareImageEntity, shareTypeEnum);
			}
		}//QQ分享
		else if (shareTypeEnum == LConstant.LinkFunctionEnum.分享到QQ好友) {
			Bundle params = new Bundle();
			params.putInt("req_type", 5);
			params.putString("title", data.getTitle());
			params.putString("appName", BaseAppUtils.getApplicationName(context));
			if (shareImageEntity.getImageUrl().startsWith("http://") || shareImageEntity.getImageUrl().startsWith("https://")) {
				params.putString("imageUrl", shareImageEntity.getImageUrl());
			} else {
				// The copy is named by the MD5 of the source path, so repeat shares of one path
				// reuse it and skip copying. When the copy fails, nothing is shared and the share
				// reports its failure.
				File localFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Bravivio/Images/Share/" + MD5Encrypt.MD5(shareImageEntity.getImageUrl()));
				if (!localFile.exists()) {
					try {
						org.apache.commons.io.FileUtils.copyFile(new File(shareImageEntity.getImageUrl()), localFile);
					} catch (IOException e) {
						e.printStackTrace();
						// The flag is raised before onError because the listener ignores callbacks
						// while isToShare is false; without it the failure toast would not appear.
						isToShare = true;
						shareUiListener.onError(new UiError());
						return;
					}
				}
				params.putString("imageLocalUrl", localFile.getAbsolutePath());
			}
			params.putString("targetUrl", data.getUrl());
			// When StringUtils.isEmpty accepts the page url, LConfig.Share_Target_URL replaces it.
			if (StringUtils.isEmpty(data.getUrl())) {
				params.putString("targetUrl", LConfig.Share_Target_URL);
			}
			// context must be an Activity, or this cast throws.
			LConfig.mTencent.shareToQQ((Activity) context, params, shareUiListener);
			// The flag is raised after the request is handed over, so the listener callback that
			// reports this share shows its toast and clears the flag.
			isToShare = true;
		} else if (shareTypeEnum == LConstant.LinkFunctionEnum.分享到QQ空间) {
			Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", data.getTitle());
			params.putString("appName", BaseAppUtils.getApplicationName(context));
			ArrayList<String> pathList = new ArrayList<>();
			// As in the friend branch, a remote URL goes as it is; a local path is copied into the
			// share folder first.
			if (shareImageEntity.getImageUrl().startsWith("http://") || shareImageEntity.getImageUrl().startsWith("https://")) {
				pathList.add(shareImageEntity.getImageUrl());
			} else {
				File localFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Bravivio/Images/Share/" + MD5Encrypt.MD5(shareImageEntity.getImageUrl()));
				if (!localFile.exists()) {
					try {
						org.apache.commons.io.FileUtils.copyFile(new File(shareImageEntity.getImageUrl()), localFile);
					} catch (IOException e) {
						e.printStackTrace();
						isToShare = true;
						shareUiListener.onError(new UiError());
						return;
					}
				}
				pathList.add(localFile.getAbsolutePath());
			}
			// QQ zone receives the image under "imageUrl" as a one-element list, which holds
			// either the remote URL or the local copy.
			params.putStringArrayList("imageUrl", pathList);
			params.putString("targetUrl", data.getUrl());
			if (StringUtils.isEmpty(data.getUrl())) {
				params.putString("targetUrl", LConfig.Share_Target_URL);
			}
			LConfig.mTencent.shareToQzone((Activity) context, params, shareUiListener);
			isToShare = true;
		}
	}

	/**
	 * 获取渲染视图
	 *
	 * @param shareEntity 分享基类
	 * @return 布局id
	 */
	@Override
	public int getShareLayout(ShareEntity shareEntity) {
		// Every entity gets the same layout; whether the data fits is decided in onRenderView.
		return com.bravivio.base.link.R.layout.android_base_link_render_image;
	}

	/**
	 * 渲染视图
	 *
	 * @param data   分享基类
	 * @param holder 视图类
	 * @return
	 */
	@Override
	public boolean onRenderView(ShareEntity data, BravivioViewHolder holder) {
		// Returning false for any other share type makes doRender move on to the previous
		// registered renderer.
		if (data.getShareType() == ShareEntity.ShareTypeEnum.IMAGE) {
			ShareImageEntity shareImageEntity = (ShareImageEntity) data;
			holder.displayImage(com.bravivio.base.link.R.id.android_base_image, shareImageEntity.getImageUrl());
			return true;
		}
		return false;
	}

	/**
	 * All three WeChat paths (friend, timeline, favourite) arrive here with imageUrl already pointing at a local file.
	 * When it cannot be copied into the share folder, nothing is sent and the share reports its failure.
	 */
	private void doWxShareImage(final Bitmap cover, ShareImageEntity shareImageEntity, LConstant.LinkFunctionEnum shareTypeEnum) {
		// The name is the MD5 of the current imageUrl. For a remote image, that is the path of the
		// file Glide downloaded, so the same downloaded file maps to the same copy.
		File localFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Bravivio/Images/Share/" + MD5Encrypt.MD5(shareImageEntity.getImageUrl()));
		if (!localFile.exists()) {
			try {
				org.apache.commons.io.FileUtils.copyFile(new File(shareImageEntity.getImageUrl()), localFile);
			} catch (IOException e) {
				e.printStackTrace();
				isToShare = true;
				shareUiListener.onError(new UiError());
				return;
			}
		}
		WXMediaMessage msg = new WXMediaMessage();
		// A GIF is sent as an emoji only to a friend chat; timeline and favourite shares always
		// receive a plain image object, even for a GIF.
		if (FileUtils.isGifImage(localFile) && shareTypeEnum == LConstant.LinkFunctionEnum.分享到微信好友) {
			WXEmojiObject emojiObject = new WXEmojiObject();
			emojiObject.setEmojiPath(localFile.getAbsolutePath());
			msg.mediaObject = emojiObject;
		} else {
			WXImageObject imageObject = new WXImageObject();
			imageObject.setImagePath(localFile.getAbsolutePath());
			msg.mediaObject = imageObject;
		}
		msg.description = shareImageEntity.getContent();
		msg.title = shareImageEntity.getTitle();
		// The cover bitmap passed in from doShare becomes the message thumbnail.
		msg.setThumbImage(cover);
		if (shareTypeEnum == LConstant.LinkFunctionEnum.分享到微信好友) {
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Each request gets a transaction of "img" plus the current milliseconds, built by
			// buildWXTransaction.
			req.transaction = buildWXTransaction("img");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;//聊天界面
			LConfig.mWxApi.sendReq(req);
		} else if (shareTypeEnum == LConstant.LinkFunctionEnum.分享到微信朋友圈) {
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildWXTransaction("img");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;//朋友圈
			LConfig.mWxApi.sendReq(req);
		} else if (shareTypeEnum == LConstant.LinkFunctionEnum.分享到微信收藏) {
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildWXTransaction("img");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneFavorite;//收藏
			LConfig.mWxApi.sendReq(req);
		}
	}
}
