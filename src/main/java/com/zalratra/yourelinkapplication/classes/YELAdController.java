/*
 * Wraps the Mobile Ads SDK for three formats: a banner view, an interstitial and a rewarded video.
 * Every ad object, ad ID and the debug flag live in static fields, so all instances share them and
 * the latest constructor or initialize call wins. The constructor initializes the SDK, and each
 * initialize method must run before its reload, show or create calls; otherwise those calls log an
 * error and return. Every load goes through getAdRequest. Show methods attach a listener that
 * forwards SDK events to the caller and reloads the ad after it closes.
 */
package com.zalratra.yourelinkapplication.classes;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.zalratra.yourelinkapplication.interfaces.YELOnInterstitialListener;
import com.zalratra.yourelinkapplication.interfaces.YELOnRewardedVideoListener;

public class YELAdController {

    /**
     * These values are used by createBanner(RelativeLayout, int). Any value other than BANNER_TOP
     * places the banner at the bottom.
     */
    public static final int BANNER_BOTTOM = 0;
    public static final int BANNER_TOP = 1;

    /**
     * Stand in for the real ad unit IDs while isDebug is set, one test unit for each format.
     */
    private static final String TEST_ADS_BANNER = "ca-app-pub-3940256099942544/6300978111";
    private static final String TEST_ADS_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    private static final String TEST_ADS_REWARDED_VIDEO = "ca-app-pub-3940256099942544/5224354917";

    private static final String LOG_TAG = "YELAdController";

    /**
     * Because these fields are static, a later initialize call replaces the ad object for every
     * holder of any controller instance.
     */
    private static AdView bannerAd;
    private static InterstitialAd interstitialAd;
    private static RewardedVideoAd rewardedVideoAd;
    /**
     * In debug mode this ID is registered as a test device on every request.
     */
    private static String deviceIDEmulator;
    private static boolean isDebug;

    private static String appId;
    private static String bannerId;
    private static String interstitialId;
    private static String rewardedVideoId;

    private static RelativeLayout rlBannerLayout;

    /**
     * MobileAds.initialize runs with the given app ID on every construction.
     */
    public YELAdController(Context context, String appId, String deviceIDEmulator, boolean isDebug) {
        this.appId = appId;
        this.isDebug = isDebug;

        // Null selects the built-in ID; any other value is used as given.
        if (deviceIDEmulator == null)
            YELAdController.deviceIDEmulator = "B3EEABB8EE11C2BE770B684D95219ECB"; // Default test device ID
        else
            YELAdController.deviceIDEmulator = deviceIDEmulator;

        MobileAds.initialize(context, appId);
    }

    public void initializeBanner(Context context, String bannerId) {
        this.bannerId = bannerId;
        // Each call creates a new AdView that replaces the previous one. The new view is not
        // attached to any layout; createBanner does that.
        bannerAd = new AdView(context);
        // The banner stays hidden until showBanner runs, although the load at the end of this
        // method starts at once.
        bannerAd.setVisibility(View.INVISIBLE);
        bannerAd.setBackgroundColor(Color.BLACK);

        // isDebug is read only here, so a later setDebugMode call doesn't change this banner's
        // unit ID.
        if (isDebug) {
            bannerAd.setAdUnitId(TEST_ADS_BANNER);
        } else {
            bannerAd.setAdUnitId(bannerId);
        }

        bannerAd.setAdSize(AdSize.SMART_BANNER);
        reloadBanner();
    }

    public void initializeInterstitial(Context context, String interstitialId) {
        this.interstitialId = interstitialId;
        // As with the banner, a new object replaces the old one and its first load starts
        // immediately.
        interstitialAd = new InterstitialAd(context);

        if (isDebug) {
            interstitialAd.setAdUnitId(TEST_ADS_INTERSTITIAL);
        } else {
            interstitialAd.setAdUnitId(interstitialId);
        }

        reloadInterstitial();
    }

    public void initializeRewardedVideo(Context context, String rewardedVideoId) {
        YELAdController.rewardedVideoId = rewardedVideoId;
        // The unit ID is not set on this object; it is passed at load time in reloadRewardedVideo.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);

        reloadRewardedVideo();
    }

    public AdView getBannerAd() {
        return bannerAd;
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public RewardedVideoAd getRewardedVideoAd() {
        return rewardedVideoAd;
    }

    /**
     * A fresh request is built for each load. In debug mode the stored device ID is added as a
     * test device; otherwise a plain request is built.
     */
    private AdRequest getAdRequest() {
        AdRequest adRequest;

        if (isDebug) {
            adRequest = new AdRequest.Builder().addTestDevice(deviceIDEmulator).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        return adRequest;
    }

    /**
     * A missing banner is logged and skipped rather than thrown, and the same guard pattern
     * appears in each method that needs an ad object.
     */
    public void reloadBanner() {
        if (bannerAd == null){
            Log.e(LOG_TAG, "YELAdController initializeBanner() method should be called prior calling reloadBanner() method");
            return;
        }
        bannerAd.loadAd(getAdRequest());
    }

    public void reloadInterstitial() {
        if (interstitialAd == null){
            Log.e(LOG_TAG, "YELAdController initializeInterstitial() method should be called prior calling reloadInterstitial() method");
            return;
        }
        interstitialAd.loadAd(getAdRequest());
    }

    public void reloadRewardedVideo() {
        if (rewardedVideoAd == null){
            Log.e(LOG_TAG, "YELAdController initializeRewardedVideo() method should be called prior calling reloadRewardedVideo() method");
            return;
        }

        // Unlike the banner and interstitial, the debug flag is read at each load here, so
        // setDebugMode affects the next rewarded load.
        if (isDebug) {
            rewardedVideoAd.loadAd(TEST_ADS_REWARDED_VIDEO, getAdRequest());
        } else {
            rewardedVideoAd.loadAd(rewardedVideoId, getAdRequest());
        }
    }

    public void showBanner() {
        if (bannerAd == null){
            Log.e(LOG_TAG, "YELAdController initializeBanner() method should be called prior calling showBanner() method");
            return;
        }

        // finally makes every show also request a fresh banner, even if changing visibility
        // throws.
        try {
            bannerAd.setVisibility(View.VISIBLE);
        } finally {
            reloadBanner();
        }
    }

    public void hideBanner() {
        if (bannerAd == null){
            Log.e(LOG_TAG, "YELAdController initializeBanner() method should be called prior calling hideBanner() method");
            return;
        }

        bannerAd.setVisibility(View.INVISIBLE);
    }

    /**
     * Each call replaces the previous SDK listener, so only the latest caller receives events.
     */
    public void showInterstitial(final YELOnInterstitialListener OnInterstitialListener) {
        if (interstitialAd == null){
            Log.e(LOG_TAG, "YELAdController initializeInterstitial() method should be called prior calling showInterstitial() method");
            // -1 stands in as the error code when no interstitial has been initialized.
            if (OnInterstitialListener != null)
                OnInterstitialListener.onAdFailedToLoad(-1);
            return;
        }

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The reload runs before the caller is notified, so a following show can find a
                // newly loaded ad.
                reloadInterstitial();

                if (OnInterstitialListener != null)
                    OnInterstitialListener.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (OnInterstitialListener != null)
                    OnInterstitialListener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                if (OnInterstitialListener != null)
                    OnInterstitialListener.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                if (OnInterstitialListener != null)
                    OnInterstitialListener.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                if (OnInterstitialListener != null)
                    OnInterstitialListener.onAdLoaded();
            }
        });

        // Until an ad has loaded there is nothing to show: load again and tell the caller it closed.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            reloadInterstitial();
            if (OnInterstitialListener != null)
                OnInterstitialListener.onAdClosed();
        }

    }

    /**
     * Follows the same flow as showInterstitial: it guards against a missing ad, replaces the
     * listener, then shows the ad if loaded or else reloads and reports a close.
     */
    public void showRewardedVideo(final YELOnRewardedVideoListener OnRewardedVideoListener) {
        if (rewardedVideoAd == null){
            Log.e(LOG_TAG, "YELAdController initializeRewardedVideo() method should be called prior calling showRewardedVideo() method");
            if (OnRewardedVideoListener != null)
                OnRewardedVideoListener.onRewardedVideoAdFailedToLoad(-1);
            return;
        }

        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                if (OnRewardedVideoListener != null)
                    OnRewardedVideoListener.onRewardedVideoAdLoaded();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                if (OnRewardedVideoListener != null)
                    OnRewardedVideoListener.onRewardedVideoAdOpened();
            }

            @Override
            public void onRewardedVideoStarted() {
                if (OnRewardedVideoListener != null)
                    OnRewardedVideoListener.onRewardedVideoStarted();
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // The reload starts before the caller reacts, so a fresh video is already loading.
                reloadRewardedVideo();

                if (OnRewardedVideoListener != null)
                    OnRewardedVideoListener.onRewardedVideoAdClosed();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                if (OnRewardedVideoListener != null)
                    OnRewardedVideoListener.onRewarded(rewardItem);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                if (OnRewardedVideoListener != null)
                    OnRewardedVideoListener.onRewardedVideoAdLeftApplication();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                if (OnRewardedVideoListener != null)
                    OnRewardedVideoListener.onRewardedVideoAdFailedToLoad(errorCode);
            }

            @Override
            public void onRewardedVideoCompleted() {
                if (OnRewardedVideoListener != null)
                    OnRewardedVideoListener.onRewardedVideoCompleted();
            }
        });

        // When nothing has loaded yet, the caller gets onRewardedVideoAdClosed without onRewarded,
        // so no reward is reported on that path.
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        } else {
            reloadRewardedVideo();
            if (OnRewardedVideoListener != null)
                OnRewardedVideoListener.onRewardedVideoAdClosed();
        }
    }

    /**
     * This affects later getAdRequest and reloadRewardedVideo calls. Banner and interstitial unit
     * IDs that were already set keep their values.
     */
    public void setDebugMode(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public void createBanner(final LinearLayout llContainerLayout) {
        if (getBannerAd() == null) {
            Log.e(LOG_TAG, "YELAdController initializeBanner() method should be called prior calling createBanner() method");
            return;
        }

        // A view can have only one parent, so the banner is detached from wherever it sits before
        // being appended to the end of this container.
        ViewGroup parent = (ViewGroup) getBannerAd().getParent();
        if (parent != null) {
            parent.removeView(getBannerAd());
        }

        llContainerLayout.addView(getBannerAd());
        showBanner();

    }

    public void createBanner(final RelativeLayout rlContainerLayout, int type) {
        if (getBannerAd() == null){
            Log.e(LOG_TAG, "YELAdController initializeBanner() method should be called prior calling createBanner() method");
            return;
        }

        // This empties the wrapper made by an earlier call and removes it from this container. If
        // this container doesn't hold that wrapper, the second removal has no effect.
        if (rlBannerLayout != null) {
            rlBannerLayout.removeView(getBannerAd());
            rlContainerLayout.removeView(rlBannerLayout);
        }

        // The banner may still sit in a LinearLayout from the other overload, so it is detached
        // from any remaining parent.
        ViewGroup parent = (ViewGroup) getBannerAd().getParent();
        if (parent != null) {
            parent.removeView(getBannerAd());
        }

        rlBannerLayout = new RelativeLayout(rlContainerLayout.getContext());
        // Full width and its own height. The rule below positions the banner inside the new
        // wrapper: BANNER_TOP aligns it to the top, and any other value, such as 0 or 5, aligns it
        // to the bottom.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (type == YELAdController.BANNER_TOP)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        else
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        rlBannerLayout.addView(getBannerAd(), layoutParams);
        rlContainerLayout.addView(rlBannerLayout);
        showBanner();
    }

    /**
     * Scans every network the system reports and returns true if any network whose type name is
     * WIFI or MOBILE, ignoring case, is connected. Other types, such as ethernet, never count.
     */
    private boolean isInternetConnected(Context context) {
        boolean wifiDataAvailable = false;
        boolean mobileDataAvailable = false;
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = conManager.getAllNetworkInfo();
        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (netInfo.isConnected())
                    wifiDataAvailable = true;
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInfo.isConnected())
                    mobileDataAvailable = true;
        }
        return wifiDataAvailable || mobileDataAvailable;

    }

    /**
     * Checks the active network first. If there is none, if it is not both available and
     * connected, or if the lookup throws, the result comes from isInternetConnected.
     */
    public boolean isOnline(Context context) {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            boolean isOnline = activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
            if (!isOnline)
                isOnline = isInternetConnected(context);
            return isOnline;
        } catch (Exception e) {
            return isInternetConnected(context);
        }

    }
}
