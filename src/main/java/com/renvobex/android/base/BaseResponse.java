/*
 * Generic response envelope: code is compared against the constants below, msg explains it, and
 * data carries the payload.
 */
package com.renvobex.android.base;

import java.io.Serializable;

/**
 * @desc: 基本响应实体
 */
public class BaseResponse<T> implements Serializable {

    public static final int CODE_SUCCESS = 200; // 成功
    public static final int CODE_ERROR = 403; // 失败
    public static final int CODE_TOKEN_DISABLED = 301; // token失效

    public int code;
    public String msg;
    public T data; // 其他的内容
}
