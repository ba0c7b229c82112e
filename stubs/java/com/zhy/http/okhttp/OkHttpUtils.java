// Stand-in for the okhttputils library (com.zhy.http.okhttp): holds the shared OkHttpClient and
// starts form POST requests.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static final OkHttpUtils INSTANCE = new OkHttpUtils();

    private volatile OkHttpClient mClient;

    /** Every request made through post() is sent on this client. */
    public static OkHttpUtils initClient(OkHttpClient client) {
        INSTANCE.mClient = client;
        return INSTANCE;
    }

    public static OkHttpUtils getInstance() {
        return INSTANCE;
    }

    /** The client given to initClient, or a default one when none was given. */
    public synchronized OkHttpClient getOkHttpClient() {
        if (mClient == null) {
            mClient = new OkHttpClient();
        }
        return mClient;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
