package com.renvobex.android.utils;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Drives the one location client of the app: init gives it its listener and scan span (0 asks
 * for a single fix), startListener and stopListener start and stop it.
 */
public class BaiduLocationUtils {

    private static LocationClient sLocationClient;

    public static void init(Context context, BDLocationListener listener, int scanSpanMs) {
        sLocationClient = new LocationClient(context.getApplicationContext());
        sLocationClient.registerLocationListener(listener);
        LocationClientOption option = new LocationClientOption();
        option.setScanSpan(scanSpanMs);
        sLocationClient.setLocOption(option);
    }

    public static void startListener() {
        if (sLocationClient != null) {
            sLocationClient.start();
        }
    }

    /**
     * Does nothing before init, e.g. when the location permission was refused.
     */
    public static void stopListener() {
        if (sLocationClient != null) {
            sLocationClient.stop();
        }
    }
}
