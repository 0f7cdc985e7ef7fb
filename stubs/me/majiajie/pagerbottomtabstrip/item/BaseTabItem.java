/*
 * Stand-in for me.majiajie:pager-bottom-tab-strip's item.BaseTabItem: the library is not served
 * here. Only what the app and NavigationController call, written from the callers.
 */
package me.majiajie.pagerbottomtabstrip.item;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 底部导航的一个按钮，由NavigationController切换选中状态和消息数字
 */
public abstract class BaseTabItem extends FrameLayout {

    public BaseTabItem(Context context) {
        super(context);
    }

    /**
     * 设置选中状态
     */
    public abstract void setChecked(boolean checked);

    /**
     * 设置消息数字，0及以下隐藏
     */
    public abstract void setMessageNumber(int number);
}
