// Stand-in for the Baidu location SDK (com.baidu.location): one location result of LocationClient.
package com.baidu.location;

public class BDLocation {

    /** No fix could be had (no provider, no permission, or none within the wait). */
    public static final int TypeNetWorkException = 63;
    /** A fix from the GPS provider. */
    static final int TYPE_GPS_LOCATION = 61;
    /** A fix from the network or passive provider. */
    static final int TYPE_NETWORK_LOCATION = 161;

    private final int mLocType;
    private final double mLatitude;
    private final double mLongitude;
    private final Address mAddress;
    private final String mAddrStr;

    BDLocation(int locType, double latitude, double longitude, Address address, String addrStr) {
        mLocType = locType;
        mLatitude = latitude;
        mLongitude = longitude;
        mAddress = address;
        mAddrStr = addrStr;
    }

    public int getLocType() {
        return mLocType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /** Null when the city is not known. */
    public String getCity() {
        return mAddress.city.isEmpty() ? null : mAddress.city;
    }

    /** The full address line, or null when not known. */
    public String getAddrStr() {
        return mAddrStr;
    }

    /** Never null; its parts are empty when not known. */
    public Address getAddress() {
        return mAddress;
    }
}
