/*
 * View helpers for margins, showing and hiding the soft keyboard, and a double-click listener.
 * They touch views, so call them on the UI thread.
 */
package com.bravivio.android.base.utils;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

/**
 * 视图工具
 */
public class ViewUtils {

    /**
     * 双击的最长间隔（毫秒）
     */
    private static final long DOUBLE_CLICK_TIME = 500;

    /**
     * 设置外边距（px）
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // The cast throws ClassCastException if the view's layout params do not carry margins.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
        // Setting the params back requests a layout pass so the new margins take effect.
        view.setLayoutParams(layoutParams);
    }

    /**
     * 设置左、上外边距（px），负数保持原值
     */
    public static void setMargins(View view, int left, int top) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Example: left -1 and top 16 keep the current left margin and set the top to 16; right
        // and bottom are always kept.
        setMargins(view, left < 0 ? layoutParams.leftMargin : left, top < 0 ? layoutParams.topMargin : top,
                layoutParams.rightMargin, layoutParams.bottomMargin);
    }

    public static void closeKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so this hides the keyboard only while the view is attached
        // to a window.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 输入框获得焦点并弹出键盘（稍后弹出，等窗口获得焦点）
     */
    public static void openKeyboard(final View view) {
        view.requestFocus();
        // Focus is requested first, so showSoftInput, run 200 ms later on the UI thread, targets a
        // focused view.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    /**
     * 双击视图（两次点击间隔不超过500毫秒）时执行runnable
     */
    public static void onDbClickListener(View view, final Runnable runnable) {
        view.setOnClickListener(new View.OnClickListener() {
            // Each listener keeps its own state, so every view tracks its own first click; 0 means
            // no first click is pending.
            private long lastClickTime;

            @Override
            public void onClick(View v) {
                // uptimeMillis does not change with the wall clock, so the interval cannot jump
                // when the device time is set.
                long now = SystemClock.uptimeMillis();
                if (lastClickTime > 0 && now - lastClickTime <= DOUBLE_CLICK_TIME) {
                    // The reset makes a third quick click start a new pair instead of firing
                    // again. Example: clicks at 1000 and 1400 ms run the runnable, and a click at
                    // 1600 ms is only stored.
                    lastClickTime = 0;
                    runnable.run();
                } else {
                    // Reached for the first click, or for a click more than 500 ms after the
                    // stored one, which then becomes the new first click.
                    lastClickTime = now;
                }
            }
        });
    }
}
