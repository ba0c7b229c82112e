// Stand-in for the Baidu map SDK (com.baidu.mapapi): keeps the application context that the
// search stand-ins (GeoCoder) need.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The context given to initialize, or null before it. */
    public static Context getContext() {
        return sContext;
    }
}
