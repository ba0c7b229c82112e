// Stand-in for the JPush SDK (cn.jpush.android.api): there is no push service here; the alias is
// kept in the "jpush" preferences (key "alias") and reported as set.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /** Nothing to connect to. */
    public static void init(Context context) {
    }

    /** Keeps the alias and reports success (0) to the callback, when one is given. */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }
}
