/*
 * Base dialog that can show a small native ad and may show an interstitial ad when it closes.
 * Subclasses call showNative after their own setContentView, passing a guideline and a container
 * from their layout. The ad is shown only when the native_ad_PopUp boolean resource is true.
 * AdsHelper delivers the ad asynchronously into the container. dismiss draws a random number to
 * decide whether to request an interstitial.
 */
package com.ixtedex.slide.show.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.library.ads.AdsHelper;
import com.ixtedex.slide.show.R;
import com.start.application.basemodule.ads.IAdsListener;
import com.start.application.basemodule.ads.INativeListener;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Random;

public class NativeDialog extends Dialog {

    Activity mActivity;

    NativeDialog(Activity activity) {
        super(activity, R.style.Dialog);
        mActivity = activity;
    }

    /**
     * The guideline is moved to 70% of the layout to leave room for the ad. The inflated
     * native_ad_small view is handed to AdsHelper as the template for the ad.
     */
    void showNative(Guideline guideline, RelativeLayout nativeContainerR) {
        if (mActivity.getResources().getBoolean(R.bool.native_ad_PopUp)) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
            layoutParams.guidePercent = 0.70f;
            View nativeView = LayoutInflater.from(mActivity).inflate(R.layout.native_ad_small, null);
            AdsHelper.Companion.getInstance().requestNativeAd(new INativeListener() {
                @Override
                public void onNativeAdsReady(@NotNull List<?> nativeAds) {

                }

                @Override
                public void onNativeReady(@NotNull View nativeAdContainer) {
                    // Clears earlier content first, so a repeated callback replaces the ad instead
                    // of stacking a second one.
                    nativeContainerR.removeAllViews();
                    nativeContainerR.addView(nativeAdContainer);
                }

                @Override
                public void onNativeNotReady() {

                }
            }, nativeView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // nextInt(100) gives 0 to 99. With a frequency of 30, the ad is requested on 30 of the 100
        // draws; 0 never shows it, and 100 or more always does.
        if (getContext().getResources().getInteger(R.integer.closePopupInterstitialFrequency) > new Random().nextInt(100)) {
            AdsHelper.Companion.getInstance().showAd("click", new IAdsListener() {
                @Override
                public void interstitialLoaded(@NotNull String adsPriority) {

                }

                @Override
                public void interstitialError(@NotNull String adsPriority) {

                }

                @Override
                public void interstitialClosed(@NotNull String adsPriority) {

                }
            });
        }
    }
}
