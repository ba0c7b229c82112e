/*
 * Fetches and deletes the current user's history in two parallel sets: the worker-search history
 * under the JobFindUser controller and the job-search history under UserFindJob. Each method sends
 * one form POST carrying the app key from App and returns the raw response text through the
 * caller's StringCallback.
 */
package com.renvobex.android.network;

import com.renvobex.android.base.App;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

public class MineRequest {

    /**
     * 获取找工人的历史列表
     *
     * @param offset
     * @param callback
     */
    public void getHistoryList(int offset, StringCallback callback) {
        // The offset is only turned into text for paging; no bound is checked here, so a negative
        // value reaches the server unchanged.
        OkHttpUtils
                .post()
                .url("https://www.hiring.example/api.php?m=Api&c=JobFindUser&a=historyList")
                .addParams("offset", String.valueOf(offset))
                .addParams("appkey", App.getInstance().getAppkey())
                .build()
                .execute(callback);
    }

    /**
     * 获取找工作的历史列表
     *
     * @param offset
     * @param callback
     */
    public void getFindHistoryList(int offset,StringCallback callback) {
        OkHttpUtils
                .post()
                .url("https://www.hiring.example/api.php?m=Api&c=UserFindJob&a=find_history")
                .addParams("offset", String.valueOf(offset))
                .addParams("appkey", App.getInstance().getAppkey())
                .build()
                .execute(callback);
    }

    /**
     * 删除找工人的历史记录
     *
     * @param id
     * @param callback
     */
    public void delHistory(String id,StringCallback callback) {
        // An id from getHistoryList belongs with delHistory and one from getFindHistoryList
        // belongs with delWorkHistory, because the two delete requests go to different
        // controllers.
        OkHttpUtils
                .post()
                .url("https://www.hiring.example/api.php?m=Api&c=JobFindUser&a=del_history")
                .addParams("id", id)
                .addParams("appkey", App.getInstance().getAppkey())
                .build()
                .execute(callback);
    }

    /**
     * 删除找工作的历史记录
     *
     * @param id
     * @param callback
     */
    public void delWorkHistory(String id,StringCallback callback) {
        OkHttpUtils
                .post()
                .url("https://www.hiring.example/api.php?m=Api&c=UserFindJob&a=del_work_history")
                .addParams("id", id)
                .addParams("appkey", App.getInstance().getAppkey())
                .build()
                .execute(callback);
    }

}
