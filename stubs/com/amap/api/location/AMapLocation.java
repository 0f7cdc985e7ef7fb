/*
 * Stand-in for com.amap.api.location.AMapLocation of the AMap location SDK (com.amap.api:location):
 * the served client needs AMap's servers and a key and never answers here. A platform Location
 * with the city and AMap's error code. Only the members the app calls.
 */
package com.amap.api.location;

import android.location.Location;

/**
 * A location result: a position with its city, or an error code.
 */
public class AMapLocation extends Location {

    /** Error codes as AMap numbers them. */
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    public static final int ERROR_CODE_FAILURE_NOWIFIANDAP = 13;

    private String city;

    private int errorCode = LOCATION_SUCCESS;

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
