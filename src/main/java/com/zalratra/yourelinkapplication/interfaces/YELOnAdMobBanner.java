/*
 * Callbacks for a banner ad's events, from loading or failing through clicks to closing.
 */
package com.zalratra.yourelinkapplication.interfaces;

import com.google.android.gms.ads.LoadAdError;

public interface YELOnAdMobBanner {

    void onAdLoaded();

    void onAdFailedToLoad(LoadAdError adError);

    void onAdOpened();

    void onAdClicked();

    void onAdLeftApplication();

    void onAdClosed();
}
