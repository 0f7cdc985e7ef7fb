/*
 * Shows the splash screen. When BravivioFlashActivity calls hasPermission, it requests a location
 * and caches it if present. It then refreshes the stored login user from the server, if there is
 * one, and finally starts UserMainActivity and finishes.
 */
package com.bravivio.shangyuan.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.bravivio.android.base.activity.BravivioFlashActivity;
import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.base.map.listener.OnBravivioLocationListener;
import com.bravivio.base.map.utils.BravivioMapUtils;
import com.bravivio.shangyuan.R;
import com.bravivio.shangyuan.SYApplication;
import com.bravivio.shangyuan.entity.UserEntity;
import com.bravivio.shangyuan.server.ServerRequest;
import com.bravivio.shangyuan.utils.AppUtils;

public class WelcomeActivity extends BravivioFlashActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
    }

    @Override
    public void hasPermission() {
        new BravivioMapUtils(this).startLocation(new OnBravivioLocationListener() {
            @Override
            public void onLocation(AMapLocation aMapLocation) {
                // A null location is not cached, so UserMainActivity falls back to its default
                // city; startup continues either way.
                if (aMapLocation != null) {
                    AppUtils.setMapLocation(aMapLocation);
                }
                checkInfo();
            }
        });
    }

    private void checkInfo() {
        if (SYApplication.getLoginUser() != null) {
            ServerRequest.showUserInfo(SYApplication.getLoginUser().getUserId(), new SimpleHttpCallBack<UserEntity>() {
                @Override
                public void onCallBackEntity(boolean success, String message, UserEntity user) {
                    super.onCallBackEntity(success, message, user);
                    // A failed refresh clears the stored user, so the main screen starts logged
                    // out. Both branches call openStart, so the splash moves on whatever the
                    // result.
                    if (success) {
                        SYApplication.setUser(user);
                    } else {
                        SYApplication.setUser(null);
                    }
                    openStart();
                }
            });
        } else {
            openStart();
        }
    }

    private void openStart() {
        startActivity(new Intent(WelcomeActivity.this, UserMainActivity.class));
        // Finishing removes the splash screen, so back from the main screen does not return to it.
        finish();
    }

    @Override
    public void onBackPressed() {
        // 启动页屏蔽返回键
    }
}
