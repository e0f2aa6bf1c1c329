// Stand-in for the Yandex Mobile Ads SDK: ads are not rebuilt; this lets the app's ad code run.
package com.yandex.mobile.ads.banner;

public final class AdSize {
    private AdSize() {
    }

    public static AdSize stickySize(int width) {
        return new AdSize();
    }
}
