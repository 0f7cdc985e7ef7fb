/*
 * Stand-in for com.tbruyelle.rxpermissions3.RxPermissions (com.github.tbruyelle:rxpermissions),
 * which no package registry here serves. Only the call BravivioFlashActivity makes is written:
 * request(String...) asks the activity for the permissions and emits once whether all of them
 * were granted. Permissions already granted are answered at once without asking; the rest are
 * asked through a headless fragment, whose onRequestPermissionsResult gives the answer (under
 * Robolectric a test answers through activity.onRequestPermissionsResult with the request code
 * ShadowActivity.getLastRequestedPermission() shows).
 */
package com.tbruyelle.rxpermissions3;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

/**
 * 动态权限申请
 */
public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * 申请权限，全部授予时发出true，否则发出false
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                boolean granted = true;
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }
                if (granted) {
                    emitter.onNext(true);
                    emitter.onComplete();
                    return;
                }
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                PermissionsFragment fragment = (PermissionsFragment) fragmentManager.findFragmentByTag(TAG);
                if (fragment == null) {
                    fragment = new PermissionsFragment();
                    fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
                }
                fragment.emitter = emitter;
                fragment.requestPermissions(permissions, 42);
            }
        });
    }

    /**
     * 无界面的Fragment，接收权限申请结果
     */
    public static class PermissionsFragment extends Fragment {

        private ObservableEmitter<Boolean> emitter;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (emitter == null) {
                return;
            }
            // 被取消的申请（结果为空）按未授予处理
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            ObservableEmitter<Boolean> current = emitter;
            emitter = null;
            current.onNext(granted);
            current.onComplete();
        }
    }
}
