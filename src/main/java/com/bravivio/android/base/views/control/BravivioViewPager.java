/*
 * ViewPager that can be locked against swiping. While locked it neither intercepts nor consumes
 * touches, so child views still get them and pages change only from code.
 */
package com.bravivio.android.base.views.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * 可锁定的 ViewPager：锁定后不能左右滑动切换，只能通过 setCurrentItem 切换
 */
public class BravivioViewPager extends ViewPager {

    private boolean locked;

    public BravivioViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The short-circuit skips the superclass while locked, so no drag starts and touches stay
        // with the children.
        return !locked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while locked leaves the touch unconsumed and skips all paging logic.
        return !locked && super.onTouchEvent(ev);
    }
}
