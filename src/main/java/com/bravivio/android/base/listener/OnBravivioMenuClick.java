package com.bravivio.android.base.listener;

import android.view.View;

import com.bravivio.android.base.views.menu.BravivioMenuItem;

/**
 * 菜单项点击
 */
public interface OnBravivioMenuClick {

    /**
     * @param item        被点击的菜单项
     * @param triggerView 被点击的菜单项视图
     */
    void onClick(BravivioMenuItem item, View triggerView);
}
