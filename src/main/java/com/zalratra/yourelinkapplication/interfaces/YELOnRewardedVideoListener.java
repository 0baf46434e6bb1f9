/*
 * Callbacks across a rewarded video ad's life: loading or failing with an error code, opening,
 * starting, completing, granting a RewardItem and closing.
 */
package com.zalratra.yourelinkapplication.interfaces;

import com.google.android.gms.ads.reward.RewardItem;

public interface YELOnRewardedVideoListener {

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoCompleted();
}
