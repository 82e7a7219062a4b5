// Stands in for the outside ad library (not available here): a plain stand-in that shows no ads.
package com.start.application.basemodule.ads;

/**
 * Stand-in for the outside ad library's interstitial listener.
 */
public interface IAdsListener {
    void interstitialLoaded(String adType);

    void interstitialClosed(String adType);

    void interstitialError(String adType);
}
