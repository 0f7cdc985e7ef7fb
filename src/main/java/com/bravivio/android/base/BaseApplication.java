/*
 * Application subclass that, on create, publishes the application context in a static field and
 * opens the memoryDataInfo preferences for BaseAppUtils. It also tracks the top activity through
 * lifecycle callbacks. The weak reference is replaced on each create and resume, and cleared when
 * that same activity is destroyed. This lets AIntent's alert and progress helpers find the visible
 * screen without keeping it alive.
 */
package com.bravivio.android.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.bravivio.android.base.utils.BaseAppUtils;

import java.lang.ref.WeakReference;

/**
 * 基础 Application：保存全局 Context，初始化内存数据，并记录当前最上层的 Activity
 */
public class BaseApplication extends Application {

    /**
     * Null until onCreate runs; AConfig's header injector and ARecord both depend on it.
     */
    public static Context GlobalContext;

    /**
     * 最近创建或回到前台、且尚未销毁的 Activity
     */
    private static WeakReference<Activity> topActivity;

    /**
     * 当前最上层的 Activity，没有时返回 null
     */
    public static Activity getTopActivity() {
        return topActivity != null ? topActivity.get() : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalContext = getApplicationContext();
        BaseAppUtils.memoryDataInfo = getSharedPreferences("memoryDataInfo", Context.MODE_PRIVATE);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the tracked activity clears the reference, so destroying a background one
                // leaves the top intact. After the top goes, the reference stays null until the
                // next resume.
                if (getTopActivity() == activity) {
                    topActivity = null;
                }
            }
        });
    }
}
