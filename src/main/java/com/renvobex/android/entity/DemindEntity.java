/*
 * Serializable data holder for one work posting: ids, title, description, address, contact phone,
 * added time, job name, needed job id, distance, city and coordinates, plus a check id and status.
 * Every field is a String except check_status, which is an int and reads 0 until set. Each getter
 * and setter reads or writes its field directly, with no checks, conversion or copying.
 */
package com.renvobex.android.entity;

import java.io.Serializable;

/**
 * With no declared serialVersionUID, Java derives one from the class shape, so adding, removing or
 * retyping a field makes older serialized copies of this object fail to deserialize.
 */
public class DemindEntity implements Serializable {
    private  String work_id;
    private  String work_des;
    private  String work_title;
    private  String work_address;
    private  String work_phone;
    private  String addtime;
    private  String job_name;
    private  String need_jobid;
    /**
     * Distance and coordinates are kept as text, so callers must parse them before any arithmetic,
     * and a null or non-numeric value passes through unchanged.
     */
    private  String km;

    private  String cityid;
    private  String lat;
    private  String lon;
    private  String check_id;
    private  int  check_status;

    public String getCheck_id() {
        return check_id;
    }

    public void setCheck_id(String check_id) {
        this.check_id = check_id;
    }

    public int getCheck_status() {
        return check_status;
    }

    public void setCheck_status(int check_status) {
        this.check_status = check_status;
    }

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public String getWork_title() {
        return work_title;
    }

    public void setWork_title(String work_title) {
        this.work_title = work_title;
    }

    public String getWork_phone() {
        return work_phone;
    }

    public void setWork_phone(String work_phone) {
        this.work_phone = work_phone;
    }

    public String getWork_id() {
        return work_id;
    }

    public void setWork_id(String work_id) {
        this.work_id = work_id;
    }

    public String getWork_des() {
        return work_des;
    }

    public void setWork_des(String work_des) {
        this.work_des = work_des;
    }

    public String getWork_address() {
        return work_address;
    }

    public void setWork_address(String work_address) {
        this.work_address = work_address;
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

    public String getNeed_jobid() {
        return need_jobid;
    }

    public void setNeed_jobid(String need_jobid) {
        this.need_jobid = need_jobid;
    }

    public String getJob_name() {
        return job_name;
    }

    public void setJob_name(String job_name) {
        this.job_name = job_name;
    }

    public String getKm() {
        return km;
    }

    public void setKm(String km) {
        this.km = km;
    }



    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

}
