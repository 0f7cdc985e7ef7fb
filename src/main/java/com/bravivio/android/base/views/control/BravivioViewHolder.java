/*
 * RecyclerView holder that finds child views by id once and caches them, with helpers to set text,
 * images, click listeners and visibility. Each setter goes through getView, so each id is searched
 * in itemView only the first time it is found.
 */
package com.bravivio.android.base.views.control;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravivio.android.base.utils.ImageUtils;

/**
 * 通用的 ViewHolder，按 id 找控件并设置内容
 */
public class BravivioViewHolder extends RecyclerView.ViewHolder {

    /**
     * 已找到的控件，按 id 缓存
     */
    private final SparseArray<View> views = new SparseArray<>();

    public BravivioViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public static BravivioViewHolder build(View view) {
        return new BravivioViewHolder(view);
    }

    /**
     * 获取控件（带缓存）
     */
    public View getView(int id) {
        View view = views.get(id);
        // A missing id caches null, so it is searched again on the next call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public View findViewById(int id) {
        // Skips the cache and searches itemView every time.
        return itemView.findViewById(id);
    }

    /**
     * 设置文字；数字按数字显示（不是字符串资源 id），null 显示为空
     */
    public void setTextView(int id, Object value) {
        // The id must resolve to a TextView inside itemView.
        TextView textView = (TextView) getView(id);
        if (value == null) {
            textView.setText("");
        } else if (value instanceof CharSequence) {
            textView.setText((CharSequence) value);
        } else {
            // String.valueOf keeps a number from being taken as a resource id, so 5 shows "5".
            textView.setText(String.valueOf(value));
        }
    }

    public void displayImage(int id, String url) {
        // Loads without cropping; glideImage center-crops instead.
        ImageUtils.displayImage((ImageView) getView(id), url);
    }

    /**
     * 用 Glide 直接加载图片
     */
    public void glideImage(int id, String url) {
        ImageUtils.glideImage((ImageView) getView(id), url);
    }

    public void onClick(int id, View.OnClickListener onClickListener) {
        getView(id).setOnClickListener(onClickListener);
    }

    public void setVisibility(int id, int visibility) {
        getView(id).setVisibility(visibility);
    }
}
