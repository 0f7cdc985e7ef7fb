/*
 * A title bar that replaces the activity's action bar. The constructor builds a back button and a
 * centered single-line title, sets the minimum height to 48dp plus the top padding, and hides the
 * host activity's support action bar. The back button shows only when the activity found by
 * unwrapping the context is a BravivioBaseSlidingActivity, and it calls that activity's
 * onBackPressed. setBackgroundAlpha and setAlphaTitle share the mutated background, so the title
 * can fade with it; getBarHeight has a value only after layout, which setOnInitDone waits for.
 */
package com.bravivio.android.base.views.layout;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.bravivio.android.base.R;
import com.bravivio.android.base.activity.BravivioBaseSlidingActivity;
import com.bravivio.android.base.utils.DensityUtils;

/**
 * 标题栏：返回按钮、居中标题，背景（默认白色）透明度可调。布局中写在它里面的子视图（右侧按钮等）显示在标题之上。
 * 它代替ActionBar，所在Activity的ActionBar会被隐藏；返回按钮只在可滑动返回的二级页面（BravivioBaseSlidingActivity）显示。
 */
public class BravivioTabBarLayout extends FrameLayout {

    private static final int TEXT_COLOR = Color.parseColor("#333333");

    private final ImageView navigationView;

    private final TextView titleView;

    private final Drawable barBackground;

    /**
     * 标题透明度是否随背景透明度变化
     */
    private boolean alphaTitle;

    public BravivioTabBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        // mutate gives this bar its own drawable state, so later setAlpha calls change only this
        // bar and not other views using the same background resource.
        barBackground = getBackground().mutate();
        int barHeight = DensityUtils.dip2px(48);
        // Example: with a 144px bar (48dp at 3x density) and 72px of top padding, the minimum
        // height is 216px.
        setMinimumHeight(barHeight + getPaddingTop());

        final Activity activity = findActivity(context);
        navigationView = new ImageView(context);
        navigationView.setImageResource(R.drawable.abc_ic_ab_back_material);
        navigationView.setColorFilter(TEXT_COLOR);
        navigationView.setScaleType(ImageView.ScaleType.CENTER);
        navigationView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        // Bottom gravity keeps the square button in the lowest bar-height row, below any top
        // padding.
        addView(navigationView, new LayoutParams(barHeight, barHeight, Gravity.START | Gravity.BOTTOM));
        if (!(activity instanceof BravivioBaseSlidingActivity)) {
            navigationView.setVisibility(GONE);
        }

        titleView = new TextView(context);
        titleView.setTextColor(TEXT_COLOR);
        titleView.setTextSize(17);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // Equal margins of one bar height on both sides leave room for the back button and keep
        // the title centered; long titles end in an ellipsis.
        titleParams.leftMargin = barHeight;
        titleParams.rightMargin = barHeight;
        addView(titleView, titleParams);

        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().hide();
        }
    }

    /**
     * Walks the ContextWrapper chain until an Activity is found. An application context gives
     * null, so the back button stays hidden and its click does nothing.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public View getNavigationView() {
        return navigationView;
    }

    public View getTitleView() {
        return titleView;
    }

    /**
     * 标题栏的高度（px），布局完成后才有值，见setOnInitDone
     */
    public int getBarHeight() {
        return getHeight();
    }

    /**
     * @param alpha 背景透明度 0-255
     */
    public void setBackgroundAlpha(int alpha) {
        barBackground.setAlpha(alpha);
        if (alphaTitle) {
            // Example: alpha 128 sets the title alpha to 128/255 ≈ 0.5.
            titleView.setAlpha(alpha / 255f);
        }
        invalidate();
    }

    public void setAlphaTitle(boolean alphaTitle) {
        this.alphaTitle = alphaTitle;
        // Turning the mode on copies the background's current alpha at once, and turning it off
        // restores full opacity.
        titleView.setAlpha(alphaTitle ? barBackground.getAlpha() / 255f : 1f);
    }

    /**
     * 隐藏标题栏的内容，只保留上内边距（状态栏）部分
     */
    public void hideTabBarKeepStatus() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(GONE);
        }
        setMinimumHeight(0);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Needs layout params, so call this only after the bar is attached. The children become
        // GONE and the height shrinks to the top padding.
        layoutParams.height = getPaddingTop();
        setLayoutParams(layoutParams);
    }

    /**
     * 布局完成（高度确定）后执行，已布局时立即执行
     */
    public void setOnInitDone(final Runnable runnable) {
        // After layout the runnable runs at once; otherwise it runs after the next global layout,
        // and the listener removes itself first so it fires only once.
        if (ViewCompat.isLaidOut(this)) {
            runnable.run();
            return;
        }
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                runnable.run();
            }
        });
    }
}
