/*
 * Callbacks for a full-screen interstitial being shown, dismissed or failing to show.
 */
package com.zalratra.yourelinkapplication.interfaces;

import com.google.android.gms.ads.AdError;

public interface YELOnAdMobInterstitial {

    void onAdDismissedFullScreenContent();

    void onAdFailedToShowFullScreenContent(AdError adError);

    void onAdShowedFullScreenContent();
}
