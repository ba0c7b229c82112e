/*
 * Declares the app's custom JPush message permission name as a constant.
 */
package com.renvobex.android;

public final class Manifest {
    public  static final  class  permission{

        public static final String JPUSH_MESSAGE = "com.renvobex.android.permission.JPUSH_MESSAGE";

    }


}
