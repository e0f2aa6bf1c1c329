// Stand-in for the Yandex Mobile Ads SDK: ads are not rebuilt; this lets the app's ad code run.
package com.yandex.mobile.ads.common;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
