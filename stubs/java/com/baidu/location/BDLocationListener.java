// Stand-in for the Baidu location SDK (com.baidu.location): receives the fixes of a LocationClient
// on the main thread.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    /** Never called here: there is no hotspot detection. */
    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
