/*
 * Runs a location request with the AMap client and reports the outcome to the listener, mapping
 * every failure to a null location. Each startLocation call creates its own client on the context
 * stored in MConfig.
 */
package com.bravivio.base.map.utils;

import android.app.Activity;
import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.bravivio.base.map.MConfig;
import com.bravivio.base.map.listener.OnBravivioLocationListener;

/**
 * 单次定位
 */
public class BravivioMapUtils {

    private final Context context;

    public BravivioMapUtils(Activity activity) {
        // MConfig.initConfig must have run first; otherwise this context is null.
        this.context = MConfig.context;
    }

    /**
     * 定位一次；失败时也会回调（位置为 null）
     */
    public void startLocation(final OnBravivioLocationListener listener) {
        AMapLocationClient client = new AMapLocationClient(context);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Any error code other than success becomes null, so callers only need a null
                // check.
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    listener.onLocation(aMapLocation);
                } else {
                    listener.onLocation(null);
                }
            }
        });
        client.startLocation();
    }
}
