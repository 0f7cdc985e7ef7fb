/*
 * A bottom-bar tab item for the pagerbottomtabstrip library. initialize sets both icons and the
 * title, and the two color setters give the title colors. The library then calls setChecked to
 * swap icon and color, and setMessageNumber to update the corner badge. Both colors stay 0 until
 * their setters run, and 0 as a color int is fully transparent. Set them before the first
 * setChecked call.
 */
package com.bravivio.shangyuan.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.bravivio.shangyuan.R;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

/**
 * 底部导航的普通按钮：图标、标题和右上角的消息数字。
 * 选中时换成选中图标和选中文字颜色。
 */
public class SpecialTab extends BaseTabItem {
    private ImageView imgIcon;
    private TextView tvTitle;
    private TextView tvMessage;

    /**
     * Remembered so setChecked can switch between the two icons without any further input.
     */
    private int defaultDrawable;
    private int checkedDrawable;
    private int textDefaultColor;
    private int textCheckedColor;

    public SpecialTab(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_special_tab, this, true);
        imgIcon = findViewById(R.id.imgIcon);
        tvTitle = findViewById(R.id.tvTitle);
        tvMessage = findViewById(R.id.tvMessage);
    }

    /**
     * @param drawableRes        未选中的图标
     * @param checkedDrawableRes 选中的图标
     * @param title              标题
     */
    public void initialize(@DrawableRes int drawableRes, @DrawableRes int checkedDrawableRes, String title) {
        // Only the unselected icon is shown here, so a freshly initialized tab looks unselected
        // until setChecked(true) runs.
        defaultDrawable = drawableRes;
        checkedDrawable = checkedDrawableRes;
        imgIcon.setImageResource(drawableRes);
        tvTitle.setText(title);
    }

    public void setTextDefaultColor(@ColorInt int color) {
        textDefaultColor = color;
    }

    public void setTextCheckedColor(@ColorInt int color) {
        textCheckedColor = color;
    }

    @Override
    public void setChecked(boolean checked) {
        // Icon and title color change together. Both depend only on the flag and the stored
        // values.
        imgIcon.setImageResource(checked ? checkedDrawable : defaultDrawable);
        tvTitle.setTextColor(checked ? textCheckedColor : textDefaultColor);
    }

    @Override
    public void setMessageNumber(int number) {
        tvMessage.setText(String.valueOf(number));
        // Any number of zero or below hides the badge. The text is still updated, so it is correct
        // the next time the badge appears.
        tvMessage.setVisibility(number > 0 ? VISIBLE : GONE);
    }
}
