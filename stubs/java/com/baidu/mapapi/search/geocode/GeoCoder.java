// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode): finds the point of an address
// with android.location.Geocoder (the address alone first, then the city followed by the
// address). Nothing found gives RESULT_NOT_FOUND, a geocoder failure NETWORK_ERROR. The listener
// is called on the main thread.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

public class GeoCoder {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener mListener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public void geocode(GeoCodeOption option) {
        Context context = SDKInitializer.getContext();
        if (context == null) {
            throw new IllegalStateException("SDKInitializer.initialize was not called");
        }
        String address = option.address == null ? "" : option.address;
        String withCity = TextUtils.isEmpty(option.city) ? null : option.city + address;
        lookup(new Geocoder(context), address, withCity);
    }

    /** Looks the name up; when nothing is found and a fallback is given, looks that up. */
    private void lookup(final Geocoder geocoder, final String name, final String fallback) {
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(name, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    found(geocoder, addresses, fallback);
                }

                @Override
                public void onError(String errorMessage) {
                    post(new GeoCodeResult(SearchResult.ERRORNO.NETWORK_ERROR, null));
                }
            });
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        found(geocoder, geocoder.getFromLocationName(name, 1), fallback);
                    } catch (IOException e) {
                        post(new GeoCodeResult(SearchResult.ERRORNO.NETWORK_ERROR, null));
                    }
                }
            }).start();
        }
    }

    private void found(Geocoder geocoder, List<Address> addresses, String fallback) {
        if (addresses != null && !addresses.isEmpty()) {
            Address address = addresses.get(0);
            // The point is android.location.Geocoder's WGS84 one, whereas Baidu's GeoCoder answers
            // in BD-09.
            post(new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR,
                    new LatLng(address.getLatitude(), address.getLongitude())));
        } else if (fallback != null) {
            lookup(geocoder, fallback, null);
        } else {
            post(new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null));
        }
    }

    private void post(final GeoCodeResult result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetGeoCodeResult(result);
                }
            }
        });
    }
}
