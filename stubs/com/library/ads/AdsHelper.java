// Stands in for the outside ad library (not available here): a plain stand-in that shows no ads.
package com.library.ads;

import android.view.View;

import com.start.application.basemodule.ads.IAdsListener;
import com.start.application.basemodule.ads.INativeListener;

/**
 * Stand-in for the outside ad library's helper (a Kotlin object reached through Companion).
 * No ad is ever shown: banners stay empty, showAd returns false, native ads are never ready.
 */
public class AdsHelper {

    public static final Companion Companion = new Companion();
    private static final AdsHelper instance = new AdsHelper();

    public static final class Companion {
        public AdsHelper getInstance() {
            return instance;
        }

        /**
         * Prefix of the ad-id string resources.
         */
        public String getPrefix() {
            return "ads_";
        }
    }

    public void loadBanner(View bannerView, Object listener) {
    }

    public boolean showAd(String placement, IAdsListener listener) {
        return false;
    }

    public void requestNativeAd(INativeListener listener, View nativeView) {
        listener.onNativeNotReady();
    }
}
