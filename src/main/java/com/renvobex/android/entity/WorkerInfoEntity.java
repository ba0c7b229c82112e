/*
 * Holds one worker's profile for display: text fields for the photo, names, age, phone, job, price
 * and address, plus two int codes, sex and baohuo.
 */
package com.renvobex.android.entity;

/**
 * A worker's page (get_userinfo): sex 1 male, 2 female; baohuo 1 yes, 0 no.
 */
public class WorkerInfoEntity {
    private String img;
    private String real_name;
    /**
     * A response without sex leaves the int default 0, which matches neither 1 nor 2, so display
     * code needs a fallback.
     */
    private int sex;
    /**
     * Also text, so parse it before comparing ages.
     */
    private String age;
    private String phone;
    private String username;
    private String job_name;
    /**
     * A String, unlike the two ints, so parse it before doing sums.
     */
    private String price;
    private String address;
    /**
     * Defaults to 0 when absent, which reads as no.
     */
    private int baohuo;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getJob_name() {
        return job_name;
    }

    public void setJob_name(String job_name) {
        this.job_name = job_name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getBaohuo() {
        return baohuo;
    }

    public void setBaohuo(int baohuo) {
        this.baohuo = baohuo;
    }
}
