package com.renvobex.android.entity;

import java.io.Serializable;

/**
 * The newest app version (Lunbo/version); url is the address of its apk.
 */
public class AppUpdateEntity implements Serializable {
    private String version;
    private String url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
