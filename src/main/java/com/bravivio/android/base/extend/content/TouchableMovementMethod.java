/*
 * Hands out the link_builder movement method so that TextViews route touches to link spans. It
 * only returns that library's shared companion instance.
 */
package com.bravivio.android.base.extend.content;

import android.text.method.MovementMethod;

/**
 * 让TextView中的链接（link_builder的TouchableSpan及ClickableSpan）可以点击，按下时高亮
 */
public class TouchableMovementMethod {

    /**
     * link_builder自带的TouchableMovementMethod（LinkMovementMethod的子类）单例
     */
    public static MovementMethod getInstance() {
        return com.klinker.android.link_builder.TouchableMovementMethod.Companion.getInstance();
    }
}
