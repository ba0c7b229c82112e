/*
 * Holds the logged-in user's profile with every field as a String, including ones that look
 * numeric, such as age, price and sex. Code that tests or computes with them must compare with
 * equals or parse first, because == on strings compares references.
 */
package com.renvobex.android.entity;

/**
 * The logged-in user as Login/login and Login/userinfo return it.
 */
public class UserEntity {
    private String appkey;
    private String img;
    /**
     * A String here, while WorkerInfoEntity keeps a field of the same name as an int, so tests
     * need equals here and == there.
     */
    private String sex;
    private String address;
    private String id;
    private String user_set_status;
    private String real_name;
    /**
     * Text, so compare it with equals.
     */
    private String role;
    private String username;
    /**
     * Parse before comparing ages, since as text "9" sorts after "10".
     */
    private String age;
    /**
     * Text, so parse it before any arithmetic.
     */
    private String price;
    /**
     * A String here but an int of the same name in WorkerInfoEntity.
     */
    private String baohuo;
    /**
     * job_id and job_name sit side by side, and setting one does not update the other.
     */
    private String job_id;
    private String job_name;
    private String phone;

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_set_status() {
        return user_set_status;
    }

    public void setUser_set_status(String user_set_status) {
        this.user_set_status = user_set_status;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBaohuo() {
        return baohuo;
    }

    public void setBaohuo(String baohuo) {
        this.baohuo = baohuo;
    }

    public String getJob_id() {
        return job_id;
    }

    public void setJob_id(String job_id) {
        this.job_id = job_id;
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
}
