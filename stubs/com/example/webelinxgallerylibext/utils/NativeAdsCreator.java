// Stands in for the outside ad library (not available here): a plain stand-in that shows no ads.
package com.example.webelinxgallerylibext.utils;

import android.app.Activity;

/**
 * Stand-in for the outside gallery library's native ad loader: it loads no ads.
 */
public class NativeAdsCreator {

    public static final Companion Companion = new Companion();
    private static final NativeAdsCreator instance = new NativeAdsCreator();

    public static final class Companion {
        public NativeAdsCreator getInstance() {
            return instance;
        }
    }

    public void init(Activity activity) {
    }
}
