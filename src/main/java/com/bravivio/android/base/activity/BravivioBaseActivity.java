/*
 * Base activity: onCreate sets the context field, registers with ExitApplication and EventBus, and
 * plays the opening animation. onDestroy unregisters before calling the destroy hook. Intents
 * other screens post on EventBus reach onEventByIntent on the main thread, and go on to
 * onDefaultEvent only when isEvent is set. It also keeps at most one progress dialog, keeps the
 * ActionBar and any BravivioTabBarLayout titles in step, and checks for a newer app version by
 * POST to BaseRequest.checkVersionUrl.
 */
package com.bravivio.android.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.android.base.extend.content.BravivioIntent;
import com.bravivio.android.base.server.BaseRequest;
import com.bravivio.android.base.utils.BaseAppUtils;
import com.bravivio.android.base.utils.DialogUtils;
import com.bravivio.android.base.utils.ExitApplication;
import com.bravivio.android.base.utils.OKHttpUtils;
import com.bravivio.android.base.views.layout.BravivioTabBarLayout;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;

/**
 * Activity基类：进度框、提示、跳转、版本检查，并注册到EventBus（子类的@Subscribe方法同样收到事件）。
 */
public class BravivioBaseActivity extends AppCompatActivity implements View.OnClickListener {

    public Context context;

    public Handler handler = new Handler();

    /**
     * 为true时，EventBus发来的Intent（其他页面的结果）交给onDefaultEvent
     */
    public boolean isEvent = false;

    /**
     * 打开、关闭页面的动画：{打开时进入, 打开时退出, 关闭时进入, 关闭时退出}，须在super.onCreate之前设置
     */
    public int[] activityAnimations;

    private Dialog progressDialog;

    /**
     * 最近一次setTitle之前的标题，供resetTitle恢复
     */
    private CharSequence lastTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so code run during the superclass's creation can already use
        // it.
        this.context = this;
        super.onCreate(savedInstanceState);
        ExitApplication.addActivity(this);
        // Indices 0 and 1 are used here and 2 and 3 in finish, so the array needs four entries.
        if (activityAnimations != null) {
            overridePendingTransition(activityAnimations[0], activityAnimations[1]);
        }
        // Every instance registers. This works even for subclasses without handlers of their own,
        // because onEventByIntent is a @Subscribe method.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered before destroy(), so no event arrives while a subclass releases its
        // resources.
        EventBus.getDefault().unregister(this);
        destroy();
    }

    /**
     * 页面销毁时调用，子类在此释放资源
     */
    public void destroy() {
    }

    @Override
    public void finish() {
        super.finish();
        if (activityAnimations != null) {
            overridePendingTransition(activityAnimations[2], activityAnimations[3]);
        }
    }

    /**
     * EventBus发来的Intent：isEvent为true时按其action交给onDefaultEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventByIntent(Intent intent) {
        // isEvent defaults to false, so most screens ignore these intents, and an intent without
        // an action is skipped. Example: by default the album posts action BravivioAlbumActivity,
        // which reaches onDefaultEvent on every live screen with isEvent true.
        if (isEvent && intent.getAction() != null) {
            onDefaultEvent(intent.getAction(), intent);
        }
    }

    /**
     * 其他页面发来的结果
     *
     * @param action 发送页面的类名（SimpleName）或调用方指定的action
     */
    public void onDefaultEvent(String action, Intent intent) {
    }

    @Override
    public void onClick(View v) {
    }

    public <T extends View> T getView(int id) {
        return findViewById(id);
    }

    /**
     * 显示进度框（可按返回键取消），替换已显示的进度框
     */
    public Dialog showProgress(String message) {
        // Hiding first keeps one tracked dialog; otherwise a replaced dialog would stay on screen
        // with no reference left to dismiss it.
        hideProgress();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        progressDialog = dialog;
        return dialog;
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void alert(String message) {
        alert("系统提醒", message);
    }

    public void alert(String title, String message) {
        DialogUtils.alert(context, title, message);
    }

    public void toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 跳转到某Activity
     */
    public BravivioIntent getActivity(Class<? extends Activity> cls) {
        return BravivioIntent.newInstance(this).getActivity(cls);
    }

    /**
     * 设置标题：ActionBar的标题，页面中有BravivioTabBarLayout时也设置它的标题
     */
    @Override
    public void setTitle(CharSequence title) {
        // resetTitle is one level deep. From title A, setTitle(B) stores A; resetTitle() then sets
        // A while storing B, so a second resetTitle returns to B.
        lastTitle = getTitle();
        super.setTitle(title);
        // peekDecorView returns null before the window's decor exists, so an early setTitle only
        // changes the ActionBar title.
        BravivioTabBarLayout tabBarLayout = findTabBar(getWindow().peekDecorView());
        if (tabBarLayout != null) {
            tabBarLayout.setTitle(title == null ? null : title.toString());
        }
    }

    /**
     * 恢复最近一次setTitle之前的标题
     */
    public void resetTitle() {
        setTitle(lastTitle);
    }

    /**
     * Depth-first search returning the first BravivioTabBarLayout found; a null view yields null.
     */
    private static BravivioTabBarLayout findTabBar(View view) {
        if (view instanceof BravivioTabBarLayout) {
            return (BravivioTabBarLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                BravivioTabBarLayout tabBarLayout = findTabBar(group.getChildAt(i));
                if (tabBarLayout != null) {
                    return tabBarLayout;
                }
            }
        }
        return null;
    }

    public String getApplicationName() {
        return BaseAppUtils.getApplicationName(context);
    }

    public void checkAppVersion() {
        checkAppVersion(false);
    }

    /**
     * 检查新版本：服务器（BaseRequest.checkVersionUrl）返回{versionCode, versionName, url}，
     * versionCode大于本应用的版本号时询问是否打开下载页面。
     *
     * @param showTip 为true时，已是最新版本或检查失败也提示
     */
    public void checkAppVersion(final boolean showTip) {
        // With no URL configured nothing happens, not even the showTip toast.
        if (StringUtils.isEmpty(BaseRequest.checkVersionUrl)) {
            return;
        }
        // Posts an empty parameter map. The callback runs on the main thread, so toast and dialog
        // calls are made directly.
        OKHttpUtils.getInstance().post(BaseRequest.checkVersionUrl, new HashMap<String, Object>(), new SimpleHttpCallBack<JSONObject>() {
            @Override
            public void onCallBackEntity(boolean isSuccess, String message, JSONObject data) {
                super.onCallBackEntity(isSuccess, message, data);
                // A failed request or missing data object ends here, and the message is toasted
                // only when showTip is set.
                if (!isSuccess || data == null) {
                    if (showTip) {
                        toast(message);
                    }
                    return;
                }
                // getIntValue gives 0 for a missing versionCode, so no prompt is shown. Example:
                // server 12 against local 11 prompts; 11 against 11 only toasts when showTip.
                if (data.getIntValue("versionCode") > getVersionCode()) {
                    final String url = data.getString("url");
                    // defaultString turns a missing versionName into an empty string, so the
                    // message never reads null.
                    DialogUtils.confirm(context, "发现新版本", "发现新版本" + StringUtils.defaultString(data.getString("versionName")) + "，是否立即更新？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    });
                } else if (showTip) {
                    toast("已是最新版本");
                }
            }
        });
    }

    private int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falling back to 0 makes any positive server versionCode count as newer.
            return 0;
        }
    }
}
