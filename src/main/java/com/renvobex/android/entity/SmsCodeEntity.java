package com.renvobex.android.entity;

/**
 * The verification code of Login/senMail.
 */
public class SmsCodeEntity {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
