/*
 * Callbacks for user actions on a sticker view: selecting it, or tapping its edit, rotate or
 * delete control. Each callback passes the view.
 */
package com.bravivio.shangyuan.views;

import android.view.View;

public interface OnStickerOperateListener {

    /**
     * 选择贴纸触发事件
     */
    void onStickerSelected(View view);

    /**
     * 编辑贴纸触发事件
     */
    void onEditClicked(View view);

    /**
     * 旋转贴纸触发事件
     */
    void onRotateClicked(View view);

    /**
     * 删除贴纸触发事件
     */
    void onDeleteClicked(View view);
}
