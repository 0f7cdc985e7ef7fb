/*
 * Callbacks around a popup menu's life: before and after showing, before closing, after closing by
 * any route, and on an item click.
 */
package com.bravivio.android.base.listener;

import com.bravivio.android.base.views.menu.BravivioMenuItem;
import com.bravivio.android.base.views.menu.BravivioPopupMenu;

/**
 * 弹出菜单的显示、关闭及点击监听
 */
public interface OnBravivioMenuListener {

    void onBeforeShow(BravivioPopupMenu popupMenu);

    void onAfterShow(BravivioPopupMenu popupMenu);

    void onBeforeClose(BravivioPopupMenu popupMenu);

    /**
     * 菜单已关闭（无论以何种方式关闭）
     */
    void close(BravivioPopupMenu popupMenu);

    void onItemClick(BravivioMenuItem item);
}
