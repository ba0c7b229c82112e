// Stand-in for ShareSDK (cn.sharesdk.framework): the place a share goes to, and the parameters of
// that share.
package cn.sharesdk.framework;

public class Platform {

    private final String mName;

    public Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public static class ShareParams {
        private String mText;

        public void setText(String text) {
            mText = text;
        }

        public String getText() {
            return mText;
        }
    }
}
