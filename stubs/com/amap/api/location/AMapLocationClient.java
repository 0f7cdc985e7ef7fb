/*
 * Stand-in for com.amap.api.location.AMapLocationClient of the AMap location SDK
 * (com.amap.api:location): the served client needs AMap's servers and a key and never answers
 * here. This one answers each startLocation once, on the main thread, from the platform's last
 * known location (city from the platform Geocoder when it has one), or with an error location
 * when there is none. Only the members the app calls.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * One-shot location client over LocationManager.
 */
public class AMapLocationClient {

    private final Context context;

    private AMapLocationListener locationListener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * Answers once, after this call returns.
     */
    public void startLocation() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (locationListener != null) {
                    locationListener.onLocationChanged(locate());
                }
            }
        });
    }

    private AMapLocation locate() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
        } catch (SecurityException e) {
            AMapLocation error = new AMapLocation("lbs");
            error.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
            return error;
        }
        if (last == null) {
            AMapLocation error = new AMapLocation("lbs");
            error.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP);
            return error;
        }
        AMapLocation aMapLocation = new AMapLocation(last);
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    aMapLocation.setCity(addresses.get(0).getLocality());
                }
            } catch (IOException e) {
                // no city from the Geocoder: the position alone is answered
            }
        }
        return aMapLocation;
    }
}
