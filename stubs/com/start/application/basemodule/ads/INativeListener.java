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
