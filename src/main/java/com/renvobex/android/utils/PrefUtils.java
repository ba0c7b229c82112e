package com.renvobex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored strings (user data, appkey, saved credentials), in one SharedPreferences file.
 */
public class PrefUtils {

    private static final String PREF_NAME = "renvobex";
    private static PrefUtils sInstance;

    private final SharedPreferences mPrefs;

    private PrefUtils(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PrefUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PrefUtils(context);
        }
        return sInstance;
    }

    /**
     * Null when the key was never stored.
     */
    public String getString(String key) {
        return mPrefs.getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public void removeAll() {
        mPrefs.edit().clear().apply();
    }
}
