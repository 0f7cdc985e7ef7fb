/*
 * Shared helpers that pump the Robolectric main looper. waitFor polls a condition, idle runs
 * pending messages once, tap sends a down/up touch pair at a view's centre, and
 * waitForStartedActivity waits for the next intent an activity starts.
 */
package com.bravivio.shangyuan;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * 测试共用：等待主线程上的网络回调
 */
public class TestUtils {

    /**
     * 运行主线程消息，直到 done 成立（网络请求在后台线程，回调投递到主线程）
     */
    public static void waitFor(java.util.function.BooleanSupplier done) {
        // Throws AssertionError after ten seconds. Each round runs queued main-thread work, then
        // sleeps 20 ms so background threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("等待超时");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * 像手指那样点一下：按下、抬起从窗口的根视图发出，落在 view 的中间
     */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For example, a 100 by 40 view at window position (10, 20) is tapped at (60, 40).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Events go through the root view so normal dispatch picks the target; the up event is
        // stamped 50 ms after the down.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * 点 root 里显示着 text 的控件
     */
    public static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Taps the first match; ArrayList.get throws IndexOutOfBoundsException when no view shows
        // the text.
        tap(found.get(0));
    }

    public static Intent waitForStartedActivity(Activity activity) {
        final Intent[] intent = new Intent[1];
        // getNextStartedActivity consumes the intent, so the lambda keeps each one it fetches.
        waitFor(() -> (intent[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }
}
