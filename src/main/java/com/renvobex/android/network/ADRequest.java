/*
 * Requests the banner images with a form POST that sends no fields, and hands the raw response
 * text to the caller's StringCallback.
 */
package com.renvobex.android.network;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

public class ADRequest {

    /**
     * 获取广告图
     *
     * @param callback
     */
    public void getBanner(StringCallback callback) {
        OkHttpUtils
                .post()
                .url("https://www.hiring.example/api.php?m=Api&c=Lunbo&a=lunbo")
                .build()
                .execute(callback);
    }
}
