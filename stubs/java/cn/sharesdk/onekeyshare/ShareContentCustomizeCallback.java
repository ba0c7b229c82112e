// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare): lets the app change a share's
// parameters for the platform it goes to, just before it is sent.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
