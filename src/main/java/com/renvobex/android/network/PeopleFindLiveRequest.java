/*
 * Builds form POST requests for the job-seeking side under the UserFindJob controller: a paged
 * list of nearby jobs with an optional job filter, one job's details, a record of a call about a
 * job, and fetching and deleting pushed jobs. Every request carries the app key read from App at
 * call time. Responses go unparsed to the caller's StringCallback, except for the call record,
 * whose result is thrown away. It follows the same pattern as LiveFindPeopleRequest for the list,
 * detail and call-record requests.
 */
package com.renvobex.android.network;

import android.text.TextUtils;

import com.renvobex.android.base.App;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class PeopleFindLiveRequest {

    /**
     * 请求附近工作的列表
     *
     * @param offset
     * @param callback
     */
    public void getJobWork(int offset, String job_id, StringCallback callback) {
        // The builder is held in a variable so the job filter can be added only when present; for
        // example, getJobWork(0, null, cb) sends offset=0 and the app key only, because
        // TextUtils.isEmpty treats null as empty.
        PostFormBuilder postFormBuilder = OkHttpUtils.post();
        postFormBuilder.url("https://www.hiring.example/api.php?m=Api&c=UserFindJob&a=get_job_work");
        postFormBuilder.addParams("offset", String.valueOf(offset));
        postFormBuilder.addParams("appkey", App.getInstance().getAppkey());
        if (!TextUtils.isEmpty(job_id)) {
            postFormBuilder.addParams("job_id", job_id);
        }

        postFormBuilder.build().execute(callback);
    }

    /**
     * 获取工作的详情
     *
     * @param work_id
     * @param callback
     */
    public void getWorkDetail(String work_id, StringCallback callback) {
        OkHttpUtils
                .post()
                .url("https://www.hiring.example/api.php?m=Api&c=UserFindJob&a=get_work_detail")
                .addParams("appkey", App.getInstance().getAppkey())
                .addParams("work_id", work_id)
                .build()
                .execute(callback);

    }

    /**
     * 打电话记录
     *
     * @param work_id
     */
    public void callWorkDetailPhone(String work_id) {
        OkHttpUtils
                .post()
                .url("https://www.hiring.example/api.php?m=Api&c=UserFindJob&a=phone_work")
                .addParams("appkey", App.getInstance().getAppkey())
                .addParams("work_id", work_id)
                .build()
                .execute(new StringCallback() {
                    // Empty handlers: a failed call record is dropped silently, and the caller has
                    // no callback to learn the result.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                    }
                });
    }

    /**
     * 获取推送过来的工作
     */
    public void getPushWork(StringCallback callback) {
        OkHttpUtils
                .post()
                .url("https://www.hiring.example/api.php?m=Api&c=UserFindJob&a=get_push_work")
                .addParams("appkey", App.getInstance().getAppkey())
                .build()
                .execute(callback);
    }

    /**
     * 删除推送过来的工作
     *
     * @param push_id
     * @param callback
     */
    public void delPushWork(String push_id, StringCallback callback) {
        OkHttpUtils
                .post()
                .url("https://www.hiring.example/api.php?m=Api&c=UserFindJob&a=del_push_work")
                .addParams("appkey", App.getInstance().getAppkey())
                .addParams("push_id", push_id)
                .build()
                .execute(callback);
    }


}
