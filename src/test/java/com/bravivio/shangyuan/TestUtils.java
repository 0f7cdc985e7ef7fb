package com.bravivio.shangyuan;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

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

    public static Intent waitForStartedActivity(Activity activity) {
        final Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }
}
