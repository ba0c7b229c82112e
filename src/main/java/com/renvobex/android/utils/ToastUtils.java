/*
 * Shows short toasts through one shared Toast and turns network exceptions into messages for the
 * user.
 */
package com.renvobex.android.utils;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ToastUtils {
    /**
     * Created once with the first caller's context and reused after that, so a new message
     * replaces the text on screen instead of queueing another toast.
     */
    private static Toast mToast;

    public static void showToast(Context context, String msg) {
        Toast toast = getToast(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showErrorToast(Context context, Exception e) {
        String msg = null;
        // The two IOException subclasses must be tested before IOException, or the IOException
        // branch would catch them; a null exception falls through to the last branch.
        if (e instanceof UnknownHostException) {
            msg = "网络连接失败，请检查您的网络";
        } else if (e instanceof SocketTimeoutException) {
            msg = "网络连接超时，请检查您的网络";
        }else if (e instanceof IOException){
            msg = "网络连接失败，请检查您的网络";
        } else {
            msg = "请求失败，请稍后重试";
        }
        Toast toast = getToast(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    private static Toast getToast(Context context, String msg, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(context, msg, duration);
        }
        mToast.setText(msg);
        mToast.setDuration(duration);
        return mToast;
    }
}
