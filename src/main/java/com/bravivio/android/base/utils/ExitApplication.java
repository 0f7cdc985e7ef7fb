/*
 * Keeps a process-wide list of weakly held activities so the app can finish all of them, or all
 * but one. An activity is tracked only after it is passed to addActivity. finishUnActivity walks
 * the list, finishes each live activity other than the kept one, and rebuilds the list so only the
 * kept reference survives.
 */
package com.bravivio.android.base.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开过的Activity，用于退出应用或只保留某一个Activity
 */
public class ExitApplication {

    /**
     * 弱引用，已销毁的Activity不会因此留在内存中
     */
    private static final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    /**
     * 关闭所有Activity
     */
    public static void exitApp() {
        finishUnActivity(null);
    }

    /**
     * 关闭除keep以外的所有Activity
     */
    public static void finishUnActivity(Activity keep) {
        List<WeakReference<Activity>> kept = new ArrayList<>();
        for (WeakReference<Activity> reference : activities) {
            Activity activity = reference.get();
            if (activity == null) {
                continue;
            }
            // With keep null, as exitApp passes, no live activity matches, so every one is
            // finished and the list ends empty.
            if (activity == keep) {
                kept.add(reference);
            } else if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared references and finished activities are dropped here, so the list does not grow
        // across calls.
        activities.clear();
        activities.addAll(kept);
    }
}
