package com.bravivio.base.map.listener;

import com.amap.api.location.AMapLocation;

/**
 * 定位结果
 */
public interface OnBravivioLocationListener {

    /**
     * @param aMapLocation 定位成功时的位置，失败时为 null
     */
    void onLocation(AMapLocation aMapLocation);
}
