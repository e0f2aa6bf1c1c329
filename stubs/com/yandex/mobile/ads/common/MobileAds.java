// Stand-in for the Yandex Mobile Ads SDK: ads are not rebuilt; this lets the app's ad code run.
package com.yandex.mobile.ads.common;

public final class MobileAds {
    private MobileAds() {
    }

    public static void setUserConsent(boolean consent) {
    }

    public static void setLocationConsent(boolean consent) {
    }

    public static void setAgeRestrictedUser(boolean ageRestricted) {
    }
}
