// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare): shares the title, text and link
// through Android's share chooser (ACTION_SEND, text/plain).
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {

    /** The chooser stands for a single platform of this name. */
    private static final String PLATFORM_NAME = "Android";

    private String mTitle;
    private String mTitleUrl;
    private String mText;
    private String mUrl;
    private ShareContentCustomizeCallback mCallback;

    /** There is no sign-in to a platform here. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleUrl(String titleUrl) {
        mTitleUrl = titleUrl;
    }

    public void setText(String text) {
        mText = text;
    }

    /** The link that follows the text. */
    public void setUrl(String url) {
        mUrl = url;
    }

    // The settings below serve particular platforms only; a plain text share carries none of them.

    public void setExecuteUrl(String executeUrl) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        mCallback = callback;
    }

    public void show(Context context) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setText(mText);
        if (mCallback != null) {
            mCallback.onShare(new Platform(PLATFORM_NAME), params);
        }
        String link = mUrl != null ? mUrl : mTitleUrl;
        String text = params.getText() != null ? params.getText() : "";
        if (link != null) {
            text = text.isEmpty() ? link : text + " " + link;
        }
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, mTitle)
                .putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, mTitle);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
