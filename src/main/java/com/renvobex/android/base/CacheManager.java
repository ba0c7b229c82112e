/*
 * Keeps one process-wide instance that stores the city list, a city id, coordinates and an address
 * in fields only, so the values last while the process lives and are gone after it restarts.
 */
package com.renvobex.android.base;

import com.renvobex.android.entity.CityEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps in memory what the location fix found: the city list, the user's city and place.
 */
public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    /**
     * Starts as an empty list, not null, but setCityLists replaces the reference and can store
     * null.
     */
    private List<CityEntity> mCityLists = new ArrayList<>();
    private String mCityId;
    private String mLat;
    private String mLon;
    private String mAddress;

    /**
     * Private, so getInstance is the only way to reach the cache.
     */
    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public List<CityEntity> getCityLists() {
        // Returns the stored list itself, so a caller that changes it changes the cache.
        return mCityLists;
    }

    public void setCityLists(List<CityEntity> cityLists) {
        mCityLists = cityLists;
    }

    public String getCityId() {
        return mCityId;
    }

    public void setCityId(String cityId) {
        mCityId = cityId;
    }

    public void setLat(String lat) {
        mLat = lat;
    }

    public void setLon(String lon) {
        mLon = lon;
    }

    public void setAddress(String address) {
        mAddress = address;
    }
}
