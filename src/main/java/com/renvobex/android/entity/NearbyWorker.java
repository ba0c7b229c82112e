/*
 * Holds one worker as strings: identity, job, contact, address, distance, image and a service id.
 * The same class backs two lists, so code reading it must allow for fields that one of the lists
 * leaves empty.
 */
package com.renvobex.android.entity;

/**
 * A worker nearby (get_need_user) or one the user called (historyList, with service_id).
 */
public class NearbyWorker {
    private String id;
    private String real_name;
    private String job_name;
    private String phone;
    private String address;
    /**
     * A string, so parse it before comparing or sorting, since in string order "10" comes before
     * "9".
     */
    private String km;
    private String img;
    /**
     * Stays null when the source has no such key.
     */
    private String service_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getJob_name() {
        return job_name;
    }

    public void setJob_name(String job_name) {
        this.job_name = job_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getKm() {
        return km;
    }

    public void setKm(String km) {
        this.km = km;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }
}
