/*
 * The round center tab of the bottom bar. initialize paints an oval in the given color behind the
 * icon and uses the title as both label and content description. The library's selection and badge
 * calls are empty overrides, so the tab never changes after initialize.
 */
package com.bravivio.shangyuan.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.bravivio.shangyuan.R;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

/**
 * 底部导航中间的圆形按钮（发布）：圆形色块上放图标，图标上写着标题，不显示消息。
 * 它从不保持选中，所以选中与否外观一样。
 */
public class SpecialTabRound extends BaseTabItem {
    private ImageView imgIcon;
    private TextView tvTitle;

    public SpecialTabRound(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_special_tab_round, this, true);
        imgIcon = findViewById(R.id.imgIcon);
        tvTitle = findViewById(R.id.tvTitle);
    }

    /**
     * @param drawableRes 图标
     * @param bgColor     圆形背景的颜色
     * @param title       标题
     */
    public void initialize(@DrawableRes int drawableRes, @ColorInt int bgColor, String title) {
        // Each call builds its own oval drawable, so tabs with different colors don't share a
        // background.
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(bgColor);
        imgIcon.setBackground(background);
        imgIcon.setImageResource(drawableRes);
        // The icon has no text of its own, so the title is also used as its description for screen
        // readers.
        imgIcon.setContentDescription(title);
        tvTitle.setText(title);
    }

    /**
     * Left empty on purpose: the library still calls this on selection, but nothing here changes.
     */
    @Override
    public void setChecked(boolean checked) {
    }

    @Override
    public void setMessageNumber(int number) {
    }
}
