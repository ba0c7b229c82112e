// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode): what GeoCoder.geocode looks up.
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {

    String city;
    String address;

    /** A hint: tried before the address when the address alone finds nothing. */
    public GeoCodeOption city(String city) {
        this.city = city;
        return this;
    }

    public GeoCodeOption address(String address) {
        this.address = address;
        return this;
    }
}
