/*
 * Callbacks for an interstitial loading, failing with a code, opening and closing.
 */
package com.zalratra.yourelinkapplication.interfaces;

public interface YELOnInterstitialListener {

    void onAdClosed();

    void onAdFailedToLoad(int errorCode);

    void onAdLeftApplication();

    void onAdOpened();

    void onAdLoaded();
}
