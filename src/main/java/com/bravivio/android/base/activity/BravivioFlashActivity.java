/*
 * Launch activity that runs a consent step and then asks for the app's required runtime
 * permissions. onCreate registers the activity with ExitApplication and reads a stored flag whose
 * key is the configured tip HTML. If the tip is non-empty and the flag is still true, it shows a
 * consent popup; otherwise it requests permissions directly. Accepting the popup leads to
 * requestPermissions, which clears the flag and asks RxPermissions for the permissions. A result,
 * an error or a thrown exception each ends in hasPermission, while fullScreen and
 * transparentStatusBar adjust the window's system bars.
 */
package com.bravivio.android.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bravivio.android.base.AConfig;
import com.bravivio.android.base.ARecord;
import com.bravivio.android.base.R;
import com.bravivio.android.base.extend.content.BravivioIntent;
import com.bravivio.android.base.utils.BaseAppUtils;
import com.bravivio.android.base.utils.DensityUtils;
import com.bravivio.android.base.utils.ExitApplication;
import com.bravivio.android.base.views.control.BravivioWebView;
import com.bravivio.android.base.views.menu.BravivioPopupMenu;

import com.jaeger.library.StatusBarUtil;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

import org.apache.commons.lang3.StringUtils;

/**
 * 启动Activity
 */
public class BravivioFlashActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate and used by the cancel dialog and transparentStatusBar; it is null
     * before onCreate runs.
     */
    public Context context;

    public Handler handler = new Handler();

    /**
     * 是否全屏，并且状态栏透明
     */
    public boolean fullScreen() {
        // Delegates with lightStatusBar false, so the light status bar flag is not added.
        return fullScreen(false);
    }

    /**
     * 跳转到某Activity
     */
    public BravivioIntent getActivity(Class<? extends Activity> cls) {
        return BravivioIntent.newInstance(this).getActivity(cls);
    }


    /**
     * Runs once the permission request ends, whether granted, denied or failed; this version only
     * clears the consent flag again.
     */
    public void hasPermission() {
        if (StringUtils.isNotEmpty(AConfig.getRequestPermissionsTipHtml())) {
            ARecord.get().setAttr(AConfig.getRequestPermissionsTipHtml(), false);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.addActivity(this);
        this.context = this;
        // The flag defaults to true and its key is the tip string itself, so the popup shows on
        // first launch and again whenever the configured tip changes to a value not seen before.
        if (StringUtils.isNotEmpty(AConfig.getRequestPermissionsTipHtml()) && ARecord.get().getBoolean(AConfig.getRequestPermissionsTipHtml(), true)) {
            showConfirm();
        } else {
            requestPermissions();
        }
    }

    public void requestPermissions() {
        // The flag is cleared before the system request, so the consent popup will not come back
        // even if the request never completes.
        if (StringUtils.isNotEmpty(AConfig.getRequestPermissionsTipHtml())) {
            ARecord.get().setAttr(AConfig.getRequestPermissionsTipHtml(), false);
        }
        RxPermissions rxPermissions = new RxPermissions(this);
        try {
            // The Boolean result is ignored, so hasPermission runs whether or not every permission
            // was granted.
            rxPermissions.request(BaseAppUtils.getMustPermissions(this))
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            hasPermission();
                        }
                    }).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    hasPermission();
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
            // Exceptions thrown while building the request still reach hasPermission, so startup
            // continues on this path too.
            hasPermission();

        }
    }

    public void showConfirm() {

        final BravivioPopupMenu bravivioPopupMenu = BravivioPopupMenu.newInstance(this);
        View view = LayoutInflater.from(this).inflate(R.layout.android_base_view_first_permissions, null);
        BravivioWebView bravivioWebView = view.findViewById(R.id.android_base_bravivioWebView);
        bravivioWebView.initView();
        bravivioWebView.setOverUrl(false);
        bravivioWebView.loadUrl(AConfig.getRequestPermissionsTipHtml());

        view.findViewById(R.id.android_base_btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed before the permission request starts.
                bravivioPopupMenu.close();
                requestPermissions();
            }
        });
        view.findViewById(R.id.android_base_btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the consent popup open; the positive button has no listener and
                // only dismisses this dialog, while the negative button calls
                // ExitApplication.exitApp.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.AndroidBaseDialogStyleC);
                dialogBuilder.setTitle("系统提醒");
                dialogBuilder.setMessage("您需要同意" + BaseAppUtils.getApplicationName(context) + "隐私协议，才能继续使用" + BaseAppUtils.getApplicationName(context) + "，否则非常遗憾我们无法为您提供服务");
                dialogBuilder.setPositiveButton("确定", null);
                dialogBuilder.setNegativeButton("关闭APP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ExitApplication.exitApp();
                    }
                });
                dialogBuilder.show();


            }
        });


        // The popup is 70% of the screen height, e.g. 2000 px gives 1400 px. Outside touches
        // cannot cancel it, so only its two buttons act on it.
        bravivioPopupMenu.addItem(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DensityUtils.getHeightInPx() * 0.7))).setCanceledOnTouchOutside(false).setRadius(8).showFromCenterMask();

    }

    /**
     * 透明状态栏
     */
    public void transparentStatusBar() {
        // From API 21 only the status bar color is set to transparent. Below that, StatusBarUtil
        // paints it with the primary color and switches to light mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            StatusBarUtil.setColor(this, BaseAppUtils.getColorPrimary(this.context));
            StatusBarUtil.setLightMode(this);
        }
    }

    /**
     * 是否全屏，并且状态栏透明
     *
     * @param lightStatusBar 是否为浅色状态栏（如果背景为白色，可以用此属性标识状态栏文字颜色改为黑色）
     * @return 是否全屏透明改变了状态栏
     */
    public boolean fullScreen(boolean lightStatusBar) {
        View decorView = getWindow().getDecorView();
        int version = Build.VERSION.SDK_INT;
        int option = 0;
        // Below API 16 the option stays 0, so any system UI flags are cleared.
        if (version >= Build.VERSION_CODES.JELLY_BEAN) {
            option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (lightStatusBar) {
                option |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decorView.setSystemUiVisibility(option);
        transparentStatusBar();
        // Returns true only on API 21 and above, where the transparent color is applied; on API 19
        // the layout flags are set but false is returned.
        return version >= Build.VERSION_CODES.LOLLIPOP;


    }
}
