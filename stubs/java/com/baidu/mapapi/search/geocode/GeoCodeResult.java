// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode): the point found for an address.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

    private LatLng mLocation;

    GeoCodeResult(ERRORNO error, LatLng location) {
        this.error = error;
        mLocation = location;
    }

    /** Null unless error is NO_ERROR. */
    public LatLng getLocation() {
        return mLocation;
    }
}
