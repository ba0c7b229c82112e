/*
 * Carries a single string, img, from the splash ad response.
 */
package com.renvobex.android.entity;

/**
 * The splash ad (Lunbo/ad).
 */
public class ADEntity {
    private String img;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
