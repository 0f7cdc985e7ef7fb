/*
 * Stand-in for com.amap.api.location.AMapLocationListener of the AMap location SDK (see
 * AMapLocationClient for why).
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation aMapLocation);
}
