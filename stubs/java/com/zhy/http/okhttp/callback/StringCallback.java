// Stand-in for the okhttputils library (com.zhy.http.okhttp): the callback of a request whose
// response body is read as a string. Both methods are called on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
