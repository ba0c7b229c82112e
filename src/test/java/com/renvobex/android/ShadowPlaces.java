/*
 * Replaces Geocoder's listener lookups in tests with fixed answers, calling the listener at once
 * on the caller's thread.
 */
package com.renvobex.android;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A Geocoder for tests: every fix is in city {@link #here}; names in {@link #places} are known.
 * Use with @Config(shadows = ShadowPlaces.class).
 */
@Implements(Geocoder.class)
public class ShadowPlaces {

    /**
     * Locality given to every reverse lookup; tests build place keys from it.
     */
    public static String here = "深圳市";
    /**
     * Static and shared by all tests; names must match exactly.
     */
    public static final Map<String, double[]> places = new HashMap<>();

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults,
            Geocoder.GeocodeListener listener) {
        // One address with the given coordinates, whatever maxResults is.
        Address address = new Address(Locale.CHINA);
        address.setLocality(here);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        listener.onGeocode(Collections.singletonList(address));
    }

    @Implementation
    protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
        // An unknown name yields an empty list, not null.
        List<Address> found = new ArrayList<>();
        double[] place = places.get(name);
        if (place != null) {
            Address address = new Address(Locale.CHINA);
            address.setLatitude(place[0]);
            address.setLongitude(place[1]);
            found.add(address);
        }
        listener.onGeocode(found);
    }
}
