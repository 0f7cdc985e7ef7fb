/*
 * Thin wrappers over the generated Glide API for loading URLs into ImageViews, plus a tint helper.
 * Each load is bound to the ImageView, so it follows that view's lifecycle.
 */
package com.bravivio.android.base.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.bravivio.android.base.extend.glide.GlideApp;

/**
 * 图片工具
 */
public class ImageUtils {

    /**
     * 加载图片（网络地址或file://）到ImageView
     */
    public static void displayImage(ImageView imageView, String url) {
        GlideApp.with(imageView).load(url).into(imageView);
    }

    /**
     * 加载图片并居中裁剪填满ImageView（头像等）
     */
    public static void glideImage(ImageView imageView, String url) {
        GlideApp.with(imageView).load(url).centerCrop().into(imageView);
    }

    /**
     * 给图片着色，返回着色后的图片（原图不变）
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // mutate() gives the drawable its own state, so tinting leaves other drawables that share
        // the same resource unchanged.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, colors);
        return wrapped;
    }
}
