/*
 * A popup menu entry holding a title, an optional icon or icon URL, a title color and a click
 * handler. BravivioPopupMenu fills the package-private fields and sets index when the item is
 * added.
 */
package com.bravivio.android.base.views.menu;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.bravivio.android.base.listener.OnBravivioMenuClick;

/**
 * 弹出菜单的菜单项
 */
public class BravivioMenuItem {

    String title;
    Drawable icon;
    String iconUrl;
    /**
     * Default dark gray; setTitleColor returns the item so calls can be chained.
     */
    int titleColor = Color.parseColor("#333333");
    OnBravivioMenuClick onBravivioMenuClick;
    /**
     * 在菜单中的序号（只计菜单项，从0开始），加入菜单时设置
     */
    int index;

    /**
     * @param title 标题
     * @param icon  图标，可为null
     */
    public static BravivioMenuItem newInstance(String title, Drawable icon) {
        BravivioMenuItem item = new BravivioMenuItem();
        item.title = title;
        item.icon = icon;
        return item;
    }

    public BravivioMenuItem setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public int getIndex() {
        return index;
    }
}
