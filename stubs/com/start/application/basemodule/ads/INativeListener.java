// Stands in for the outside ad library (not available here): a plain stand-in that shows no ads.
package com.start.application.basemodule.ads;

import android.view.View;

import java.util.List;

/**
 * Stand-in for the outside ad library's native ad listener.
 */
public interface INativeListener {
    void onNativeReady(View nativeAdContainer);

    void onNativeAdsReady(List<?> nativeAds);

    void onNativeNotReady();
}
