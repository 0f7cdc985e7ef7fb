/*
 * Finishes the activity on a rightward swipe that starts at or left of
 * AConfig.getSlideMaxTouchX(), judged only from the DOWN and UP positions seen in
 * dispatchTouchEvent. Every event still flows on to the views, except the UP that closes the page.
 */
package com.bravivio.android.base.activity;

import android.view.MotionEvent;

import com.bravivio.android.base.AConfig;

/**
 * 可滑动返回的Activity：从屏幕左边缘（AConfig.getSlideMaxTouchX()以内）开始向右滑动超过屏幕宽度的1/3时关闭页面
 */
public class BravivioBaseSlidingActivity extends BravivioBaseActivity {

    private float downX;

    private float downY;

    /**
     * 本次触摸是否从左边缘开始
     */
    private boolean fromEdge;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                fromEdge = downX <= AConfig.getSlideMaxTouchX();
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getRawX() - downX;
                float dy = Math.abs(ev.getRawY() - downY);
                // Example: on a 1080 px wide screen, dx must exceed 360 px and also the vertical
                // travel. With the default maximum of 0, only touches at x 0 qualify.
                if (fromEdge && dx > getResources().getDisplayMetrics().widthPixels / 3f && dx > dy) {
                    fromEdge = false;
                    finish();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
