/*
 * Factory for float ObjectAnimators with duration and start delay set. Nothing here starts them;
 * callers start or combine the returned Animator.
 */
package com.bravivio.android.base.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 属性动画
 */
public class AnimatorUtils {

    /**
     * @param propertyName 属性名，如"scaleX"
     * @param duration     时长（毫秒）
     * @param delay        延迟开始（毫秒）
     */
    public static Animator scale(View view, String propertyName, float from, float to, long duration, long delay) {
        // The name maps to a View setter by reflection, e.g. "alpha" drives setAlpha.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, propertyName, from, to);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        return animator;
    }

    public static Animator scaleX(View view, float from, float to, long duration, long delay) {
        return scale(view, "scaleX", from, to, duration, delay);
    }

    public static Animator scaleY(View view, float from, float to, long duration, long delay) {
        return scale(view, "scaleY", from, to, duration, delay);
    }

    /**
     * alpha and translationY reuse scale only as a generic property animator.
     */
    public static Animator alpha(View view, float from, float to, long duration, long delay) {
        return scale(view, "alpha", from, to, duration, delay);
    }

    public static Animator translationY(View view, float from, float to, long duration, long delay) {
        // translationY is in pixels, so animating from 0 to 100 moves the view 100 px down.
        return scale(view, "translationY", from, to, duration, delay);
    }
}
