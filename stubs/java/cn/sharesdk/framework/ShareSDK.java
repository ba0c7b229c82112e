// Stand-in for ShareSDK (cn.sharesdk.framework): sharing goes through Android's share chooser,
// which needs no setup.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
