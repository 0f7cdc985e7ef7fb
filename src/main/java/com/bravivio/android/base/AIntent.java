/*
 * Builds launch intents for the app's screens and routes them all through startIntent, where the
 * registered OnIntentListener may swallow an intent before the system sees it. Most screens are
 * addressed by an implicit action limited to this app's package, while the config screen uses an
 * explicit class. The alert and progress helpers act on BaseApplication's top activity on the main
 * thread. The progress pair shares a weak reference, so hide reaches the same activity that show
 * used.
 */
package com.bravivio.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bravivio.android.base.activity.BravivioAppConfigActivity;
import com.bravivio.android.base.activity.BravivioBaseActivity;
import com.bravivio.android.base.activity.BravivioBrowserActivity;

import java.lang.ref.WeakReference;

/**
 * 界面跳转：界面按动作名打开（"com.bravivio.action." + 界面类名），打开前先交给应用的 OnIntentListener，
 * 它可以接管这个意图。另有在当前界面上提示、显示/隐藏进度的方法。
 */
public class AIntent {

    private static final String ACTION_PREFIX = "com.bravivio.action.";

    /**
     * Static, so one listener serves the whole process; setting a new one replaces the old, and
     * null turns interception off.
     */
    private static OnIntentListener onIntentListener;

    /**
     * 显示进度框的界面，隐藏时在同一个界面上隐藏
     */
    private static WeakReference<BravivioBaseActivity> progressActivity;

    /**
     * 意图拦截
     */
    public interface OnIntentListener {
        /**
         * @return true 表示已处理，不再打开原界面
         */
        boolean onStartIntent(Intent intent);
    }

    public static void setOnIntentListener(OnIntentListener onIntentListener) {
        AIntent.onIntentListener = onIntentListener;
    }

    /**
     * 打开网页，地址放在 BravivioBrowserActivity.EXTRA_URL；标题沿用 AConfig 中的网页标题
     */
    public static void startBrowser(Context context, String url, Bundle... extras) {
        Intent intent = newActionIntent(context, "BravivioBrowserActivity");
        intent.putExtra(BravivioBrowserActivity.EXTRA_URL, url);
        // Extras are merged after EXTRA_URL, so a bundle holding that key replaces the url. Null
        // bundles are skipped, and later bundles win over earlier ones on shared keys.
        for (Bundle extra : extras) {
            if (extra != null) {
                intent.putExtras(extra);
            }
        }
        startIntent(context, intent);
    }

    /**
     * 打开网页，并设置网页标题
     */
    public static void startBrowser(Context context, String title, String url) {
        // The title travels through a static in AConfig rather than the intent, so it applies to
        // whichever browser page reads it next.
        AConfig.setWebTitle(title);
        // With two arguments this resolves to the varargs overload with no extra bundles.
        startBrowser(context, url);
    }

    /**
     * 打开应用配置界面（服务器地址等）
     */
    public static void startAppConfig(Context context) {
        // Uses an explicit class target, yet the intent still passes the listener in startIntent.
        startIntent(context, new Intent(context, BravivioAppConfigActivity.class));
    }

    /**
     * 打开用户资料
     */
    public static void startUserInfo(Context context, String userCode) {
        Intent intent = newActionIntent(context, "BravivioChatContactActivity");
        intent.putExtra(AConstant.BravivioChatContactActivity.EXTRA_USER_CODE.name(), userCode);
        startIntent(context, intent);
    }

    /**
     * 选择联系人
     */
    public static void startSelectContact(Context context, Bundle bundle) {
        startIntent(context, newActionIntent(context, "BravivioSelectContactActivity").putExtras(bundle));
    }

    /**
     * 投诉聊天
     */
    public static void startComplainChat(Context context, Bundle bundle) {
        startIntent(context, newActionIntent(context, "BravivioComplainChatActivity").putExtras(bundle));
    }

    /**
     * 群详细资料
     */
    public static void startGroupDetails(Context context, String groupCode) {
        Intent intent = newActionIntent(context, "BravivioChatGroupDetailsActivity");
        intent.putExtra(AConstant.BravivioChatGroupInfoActivity.EXTRA_GROUP_CODE.name(), groupCode);
        startIntent(context, intent);
    }

    /**
     * 显示二维码
     */
    public static void startShowQRCode(Context context, String content, Bundle bundle) {
        Intent intent = newActionIntent(context, "BravivioShowQRCodeActivity");
        intent.putExtras(bundle);
        // Put after the bundle, so the content overrides any EXTRA_QR_CONTENT the bundle carries.
        intent.putExtra(AConstant.BravivioShowQRCodeActivity.EXTRA_QR_CONTENT.name(), content);
        startIntent(context, intent);
    }

    /**
     * 相册
     */
    public static void startAlbum(Context context, Bundle bundle) {
        startIntent(context, newActionIntent(context, "BravivioAlbumActivity").putExtras(bundle));
    }

    /**
     * 添加好友
     */
    public static void startDoAddContact(Context context, String userCode) {
        Intent intent = newActionIntent(context, "BravivioDoAddContactActivity");
        intent.putExtra(AConstant.BravivioChatContactActivity.EXTRA_USER_CODE.name(), userCode);
        startIntent(context, intent);
    }

    /**
     * 单聊
     */
    public static void startSingleChat(Context context, String userCode) {
        Intent intent = newActionIntent(context, "BravivioSingleChatActivity");
        intent.putExtra(AConstant.BravivioChatContactActivity.EXTRA_USER_CODE.name(), userCode);
        startIntent(context, intent);
    }

    /**
     * 在当前界面上提示
     */
    public static void doAlert(final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // If there is no top activity, or it is not a BravivioBaseActivity, the message is
                // dropped silently.
                Activity activity = BaseApplication.getTopActivity();
                if (activity instanceof BravivioBaseActivity) {
                    ((BravivioBaseActivity) activity).alert(message);
                }
            }
        });
    }

    /**
     * 在当前界面上显示进度
     */
    public static void doShowProgress(final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Activity activity = BaseApplication.getTopActivity();
                if (activity instanceof BravivioBaseActivity) {
                    // Remembered before showing, so a later doHideProgress dismisses this dialog
                    // even if another activity has come to the top meanwhile.
                    progressActivity = new WeakReference<>((BravivioBaseActivity) activity);
                    ((BravivioBaseActivity) activity).showProgress(message);
                }
            }
        });
    }

    /**
     * 隐藏 doShowProgress 显示的进度
     */
    public static void doHideProgress() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                BravivioBaseActivity activity = progressActivity != null ? progressActivity.get() : null;
                // Cleared first, so a second hide without a new show does nothing.
                progressActivity = null;
                if (activity != null) {
                    activity.hideProgress();
                }
            }
        });
    }

    private static Intent newActionIntent(Context context, String screenName) {
        // Example: "BravivioAlbumActivity" becomes the action
        // com.bravivio.action.BravivioAlbumActivity. setPackage keeps resolution inside this app.
        Intent intent = new Intent(ACTION_PREFIX + screenName);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /**
     * 先交给 OnIntentListener，未被接管时再打开；不是 Activity 的 Context 需要新任务栈
     */
    private static void startIntent(Context context, Intent intent) {
        // The listener sees the intent before FLAG_ACTIVITY_NEW_TASK is added; returning true
        // skips the launch entirely.
        if (onIntentListener != null && onIntentListener.onStartIntent(intent)) {
            return;
        }
        // The platform throws when a non-Activity context such as the application context starts
        // an activity without this flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 网页桥接、下载回调可能在子线程，界面操作放到主线程
     */
    private static void runOnMain(Runnable runnable) {
        // On the main thread the work runs at once. From any other thread it is posted, and this
        // method returns before the UI changes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
