// Stand-in for the okhttputils library (com.zhy.http.okhttp): sends a built request
// asynchronously on the shared client and reports the outcome on the main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    /** The id handed to the callbacks; the app never sets one. */
    private static final int ID = 0;

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /**
     * Enqueues the request. A 2xx response body goes to onResponse; a failure or any other
     * status goes to onError. Both run on the main thread.
     */
    public void execute(final StringCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(main, callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        postError(main, callback, call,
                                new IOException("request failed, response code: " + response.code()));
                        return;
                    }
                    final String body = response.body() != null ? response.body().string() : "";
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResponse(body, ID);
                            }
                        }
                    });
                } catch (IOException e) {
                    postError(main, callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void postError(Handler main, final StringCallback callback, final Call call,
                                  final Exception e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(call, e, ID);
                }
            }
        });
    }
}
