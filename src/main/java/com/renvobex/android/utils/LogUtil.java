/*
 * Thin wrappers over android.util.Log that use one fixed tag.
 */
package com.renvobex.android.utils;

import android.util.Log;

public class LogUtil {
    public static final String TAG = "hiringapp";

    public static void d(String string) {
        Log.d(TAG, string);
    }

    /**
     * Uses the given class's simple name as the tag instead of TAG.
     */
    public static void d(Class clazz, String string) {
        Log.d(clazz.getSimpleName(), string);
    }

    public static void e(String string) {
        Log.e(TAG, string);
    }
}
