// Stand-in for the okhttputils library (com.zhy.http.okhttp): an okhttp3 interceptor that logs
// each request and response with android.util.Log under the given tag.
package com.zhy.http.okhttp.log;

import android.util.Log;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LoggerInterceptor implements Interceptor {

    /** At most this much of a text response body is logged. */
    private static final long MAX_LOGGED_BODY = 64 * 1024;

    private final String tag;
    private final boolean showResponse;

    public LoggerInterceptor(String tag, boolean showResponse) {
        this.tag = tag;
        this.showResponse = showResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(tag, "request: " + request.method() + " " + request.url());
        RequestBody body = request.body();
        if (body instanceof FormBody) {
            FormBody form = (FormBody) body;
            StringBuilder fields = new StringBuilder();
            for (int i = 0; i < form.size(); i++) {
                fields.append(i == 0 ? "" : "&").append(form.name(i)).append('=').append(form.value(i));
            }
            Log.d(tag, "form: " + fields);
        } else if (body != null) {
            Log.d(tag, "body: " + body.contentType() + ", " + body.contentLength() + " bytes");
        }

        Response response = chain.proceed(request);
        Log.d(tag, "response: " + response.code() + " " + request.url());
        ResponseBody responseBody = response.body();
        // The library logs a response body only when it has a known, textual content type, reads
        // it whole and rebuilds the response. This stub also logs bodies with no content type and
        // peeks at most MAX_LOGGED_BODY bytes.
        if (showResponse && responseBody != null && isText(responseBody.contentType())) {
            Log.d(tag, "response body: " + response.peekBody(MAX_LOGGED_BODY).string());
        }
        return response;
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return true;
        }
        String subtype = type.subtype();
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("html");
    }
}
