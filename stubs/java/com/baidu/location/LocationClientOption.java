// Stand-in for the Baidu location SDK (com.baidu.location): the settings of a LocationClient.
package com.baidu.location;

public class LocationClientOption {

    int scanSpan;

    /** Milliseconds between fixes; 0 (the default) gives a single fix per start(). */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
