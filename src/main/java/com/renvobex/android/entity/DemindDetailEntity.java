package com.renvobex.android.entity;

/**
 * A demand's detail (UserFindJob/get_work_detail): the fields of a published demand, with its
 * publisher and place; addtime in seconds.
 */
public class DemindDetailEntity extends MySendedDemind {
    private String user_id;
    private String lat;
    private String lon;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }
}
