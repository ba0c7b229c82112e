/*
 * Builds and sends form POST requests for the side that looks for workers: a list of job types, a
 * paged list of nearby workers with an optional job filter, one worker's details, and a record
 * that a worker's phone was called. Every method except getJobTypes reads the app key from App at
 * call time, so App must already hold it when these run. Results come back as raw response text
 * through the caller's StringCallback, except for the call record, whose outcome is dropped.
 */
package com.renvobex.android.network;

import android.text.TextUtils;

import com.renvobex.android.base.App;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class LiveFindPeopleRequest {

    /**
     * 请求招工类型列表
     *
     * @param callback
     */
    public void getJobTypes(StringCallback callback) {
        OkHttpUtils
                .post()
                .url("https://www.hiring.example/api.php?m=Api&c=JobFindUser&a=user_type")
                .build()
                .execute(callback);
    }

    /**
     * 获取附近找工人的列表
     *
     * @param offset
     * @param job_id
     * @param callback
     */
    public void getNearbyWorkerList(int offset, String job_id, StringCallback callback) {
        // The builder is kept in a variable rather than chained so the job filter can be added
        // only when it is present.
        PostFormBuilder postFormBuilder = OkHttpUtils.post();
        postFormBuilder.url("https://www.hiring.example/api.php?m=Api&c=JobFindUser&a=get_need_user");
        postFormBuilder.addParams("offset", String.valueOf(offset));
        postFormBuilder.addParams("appkey", App.getInstance().getAppkey());
        // TextUtils.isEmpty treats null and "" alike, so the field is left out entirely; for
        // example, getNearbyWorkerList(20, "", cb) sends only offset=20 and the app key, with no
        // job filter.
        if (!TextUtils.isEmpty(job_id)) {
            postFormBuilder.addParams("job_id", job_id);
        }

        postFormBuilder.build().execute(callback);
    }

    /**
     * 获取工人的详情
     *
     * @param check_user_id
     * @param callback
     */
    public void getWorkerInfoById(String check_user_id, StringCallback callback) {
        OkHttpUtils
                .post()
                .url("https://www.hiring.example/api.php?m=Api&c=JobFindUser&a=get_userinfo")
                .addParams("appkey", App.getInstance().getAppkey())
                .addParams("check_user_id", check_user_id)
                .build()
                .execute(callback);
    }

    /**
     * 拨打电话记录
     *
     * @param user_id
     */
    public void setCallPhoneRecord(String user_id) {
        OkHttpUtils
                .post()
                .url("https://www.hiring.example/api.php?m=Api&c=JobFindUser&a=phone_user")
                .addParams("appkey", App.getInstance().getAppkey())
                .addParams("user_id", user_id)
                .build()
                .execute(new StringCallback() {
                    // Both handlers are empty, so the caller is never told whether the call record
                    // reached the server or failed.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                    }
                });
    }
}
