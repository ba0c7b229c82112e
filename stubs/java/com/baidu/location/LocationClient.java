// Stand-in for the Baidu location SDK (com.baidu.location): locates the device with
// android.location. A fix is the newest of the providers' last known fixes and the updates
// requested from start() on (GPS, network, passive); when none is at hand the client waits up to
// FIRST_FIX_WAIT_MS for one. The address comes from android.location.Geocoder. With no fix the
// result has the type BDLocation.TypeNetWorkException. Results reach the listeners on the main
// thread, once per start() or every scanSpan ms when that is above 0.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    static final long FIRST_FIX_WAIT_MS = 10000;
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();

    private boolean mStarted;
    /** True while the first round waits for a fix to arrive. */
    private boolean mWaiting;
    private boolean mWaited;
    private Location mLatest;

    private final LocationListener mUpdates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLatest = newer(mLatest, location);
            if (mWaiting) {
                mHandler.removeCallbacks(mRound);
                mRound.run();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable mRound = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            Location fix = bestFix();
            if (fix == null && !mWaited) {
                mWaited = true;
                mWaiting = true;
                mHandler.postDelayed(this, FIRST_FIX_WAIT_MS);
                return;
            }
            mWaiting = false;
            report(fix);
            // Here any scanSpan above 0 repeats the round, whereas the Baidu SDK treats a span
            // under 1000 ms as a single fix.
            if (mOption.scanSpan > 0) {
                mHandler.postDelayed(this, mOption.scanSpan);
            } else {
                mLocationManager.removeUpdates(mUpdates);
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    /** Starts locating; on a started client it starts a new round at once. */
    public void start() {
        mStarted = true;
        mWaited = false;
        // Requesting again with the same listener replaces the earlier request.
        for (String provider : PROVIDERS) {
            try {
                if (mLocationManager.isProviderEnabled(provider)) {
                    mLocationManager.requestLocationUpdates(provider, 0, 0, mUpdates, Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission for, or no such, provider: it gives no fixes.
            }
        }
        mHandler.removeCallbacks(mRound);
        mHandler.post(mRound);
    }

    public void stop() {
        mStarted = false;
        mWaiting = false;
        mHandler.removeCallbacks(mRound);
        mLocationManager.removeUpdates(mUpdates);
    }

    private Location bestFix() {
        Location best = mLatest;
        for (String provider : PROVIDERS) {
            try {
                best = newer(best, mLocationManager.getLastKnownLocation(provider));
            } catch (SecurityException | IllegalArgumentException e) {
                // As in start().
            }
        }
        return best;
    }

    private static Location newer(Location a, Location b) {
        if (a == null) {
            return b;
        }
        return b != null && b.getTime() > a.getTime() ? b : a;
    }

    private void report(final Location fix) {
        if (fix == null) {
            deliver(new BDLocation(BDLocation.TypeNetWorkException, 0, 0, new Address(null, null, null, null), null));
            return;
        }
        final int type = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TYPE_GPS_LOCATION : BDLocation.TYPE_NETWORK_LOCATION;
        Geocoder geocoder = new Geocoder(mContext);
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<android.location.Address> addresses) {
                    postResult(type, fix, addresses);
                }

                @Override
                public void onError(String errorMessage) {
                    postResult(type, fix, null);
                }
            });
        } else {
            final Geocoder blocking = geocoder;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<android.location.Address> addresses = null;
                    try {
                        addresses = blocking.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                    } catch (IOException | IllegalArgumentException e) {
                        // The fix is reported without an address.
                    }
                    postResult(type, fix, addresses);
                }
            }).start();
        }
    }

    private void postResult(int type, Location fix, List<android.location.Address> addresses) {
        android.location.Address found = addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        Address address;
        String addrStr = null;
        if (found == null) {
            address = new Address(null, null, null, null);
        } else {
            String city = found.getLocality() != null ? found.getLocality() : found.getAdminArea();
            address = new Address(city, found.getSubLocality(), found.getThoroughfare(), found.getSubThoroughfare());
            addrStr = found.getMaxAddressLineIndex() >= 0 ? found.getAddressLine(0)
                    : address.city + address.district + address.street + address.streetNumber;
        }
        // Latitude and longitude stay android.location's WGS84 values, unconverted, whereas the
        // Baidu SDK returns GCJ-02 or BD-09 coordinates as its option sets.
        final BDLocation location = new BDLocation(type, fix.getLatitude(), fix.getLongitude(), address, addrStr);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(location);
            }
        });
    }

    private void deliver(BDLocation location) {
        if (!mStarted) {
            return;
        }
        for (BDLocationListener listener : new ArrayList<>(mListeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
