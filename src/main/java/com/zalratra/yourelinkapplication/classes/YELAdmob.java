/*
 * Wraps the Google Mobile Ads SDK so that callers can load and show one interstitial ad and one
 * banner ad, with results passed back through the app's own listener interfaces. The constructor
 * starts SDK initialisation and records a debug flag. When that flag is set, every ad request
 * carries a test-device marker and fixed unit IDs replace the ones callers pass in. Interstitials
 * follow a load-then-show order: InitialiseInterstitial fills the held ad asynchronously, and
 * ShowInterstitial consumes it. Banners are created by InitialiseBanner and then loaded and placed
 * into a container by showBanner, or removed again by detachBanner.
 */
package com.zalratra.yourelinkapplication.classes;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.zalratra.yourelinkapplication.interfaces.YELOnAdMobBanner;
import com.zalratra.yourelinkapplication.interfaces.YELOnAdMobInterstitial;

public class YELAdmob {

  private static final String TAG = "YELAdController";
  private static final String TEST_ADS_BANNER = "ca-app-pub-3940256099942544/6300978111";
  /**
   * These unit IDs replace the caller's IDs in both initialise methods whenever the debug flag is
   * true.
   */
  private static final String TEST_ADS_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";

  /**
   * Stays null until InitialiseBanner runs; while it is null, the container overloads of
   * showBanner add nothing.
   */
  private AdView mBannerView;
  /**
   * Set asynchronously when a load succeeds and cleared on load failure or once the ad is shown,
   * so each loaded ad can be shown at most once.
   */
  private InterstitialAd mInterstitialAd;
  private boolean mIsDebug;

  /**
   * Builds a new request on every call, adding the test-device marker only in debug mode.
   */
  private AdRequest getAdRequest() {

    if (mIsDebug)
      return new AdRequest.Builder()
          .addTestDevice(
              "B3EEABB8EE11C2BE770B684D95219ECB")
          .build();
    else return new AdRequest.Builder().build();
  }

  public YELAdmob(Context context, boolean isDebug) {
    mIsDebug = isDebug;
    // The completion listener is empty, so nothing in this class waits for initialisation to
    // finish.
    MobileAds.initialize(
        context,
        new OnInitializationCompleteListener() {
          @Override
          public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });
  }

  public void InitialiseInterstitial(Context context, String adsId) {

    String adUnitId = adsId;

    if (mIsDebug) adUnitId = TEST_ADS_INTERSTITIAL;

    // A load starts only while no ad is held. Because the field stays null until the callback
    // fires, a second call made during a pending load starts another load.
    if (mInterstitialAd == null) {
      InterstitialAd.load(
          context,
          adUnitId,
          getAdRequest(),
          new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {

              mInterstitialAd = interstitialAd;

              Log.i(TAG, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
              Log.i(TAG, loadAdError.getMessage());
              mInterstitialAd = null;
            }
          });
    }
  }

  /**
   * Reports every outcome to the caller, including the case where no ad has loaded yet.
   */
  public void ShowInterstitial(Activity activity, YELOnAdMobInterstitial yelOnAdMobInterstitial) {
    if (mInterstitialAd != null) {
      // The callback must be attached before show so that the show and dismiss events reach the
      // caller.
      mInterstitialAd.setFullScreenContentCallback(
          new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
              Log.d("TAG", "The ad was dismissed.");

              yelOnAdMobInterstitial.onAdDismissedFullScreenContent();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
              Log.d("TAG", "The ad failed to show.");
              yelOnAdMobInterstitial.onAdFailedToShowFullScreenContent(adError);
            }

            @Override
            public void onAdShowedFullScreenContent() {
              // Clearing here makes the next ShowInterstitial report "not ready" until
              // InitialiseInterstitial loads a new ad.
              mInterstitialAd = null;
              Log.d("TAG", "The ad was shown.");

              yelOnAdMobInterstitial.onAdShowedFullScreenContent();
            }
          });
      mInterstitialAd.show(activity);
    } else {

      // A locally built error with code -1 lets the caller handle a missing ad through the same
      // path as a failed show.
      yelOnAdMobInterstitial.onAdFailedToShowFullScreenContent(
          new AdError(
              -1, "The interstitial ad wasn't ready yet.", "The interstitial ad wasn't ready yet."));
      Log.d("TAG", "The interstitial ad wasn't ready yet.");
    }
  }

  // Code For banner

  public void InitialiseBanner(Context context, String adsId) {
    // Each call replaces any earlier banner view; the ad itself is not requested until showBanner
    // runs.
    mBannerView = new AdView(context);
    mBannerView.setAdSize(AdSize.BANNER);

    String adUnitId = adsId;

    if (mIsDebug) adUnitId = TEST_ADS_BANNER;

    mBannerView.setAdUnitId(adUnitId);
  }

  /**
   * Removes the banner from its parent but keeps the view, so a later showBanner can reuse it.
   */
  public void detachBanner() {
    if (mBannerView != null) {
      if (mBannerView.getParent() != null)
        ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
    }
  }

  public void showBanner(ViewGroup container, YELOnAdMobBanner yelOnAdMobBanner) {

    // fetchBanner starts a new load on every call and returns false only when InitialiseBanner was
    // never called.
    if (fetchBanner(yelOnAdMobBanner)) {

      // An Android view can have only one parent, so the banner is taken out of any earlier
      // container before addView; otherwise addView would throw.
      if (mBannerView.getParent() != null) {

        ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
      }

      container.addView(mBannerView);
    }
  }

  /**
   * This overload behaves exactly like the ViewGroup version.
   */
  public void showBanner(LinearLayout container, YELOnAdMobBanner yelOnAdMobBanner) {

    if (fetchBanner(yelOnAdMobBanner)) {

      if (mBannerView.getParent() != null) {

        ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
      }

      container.addView(mBannerView);
    }
  }

  /**
   * This overload also behaves exactly like the ViewGroup version.
   */
  public void showBanner(RelativeLayout container, YELOnAdMobBanner yelOnAdMobBanner) {

    if (fetchBanner(yelOnAdMobBanner)) {

      if (mBannerView.getParent() != null) {

        ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
      }

      container.addView(mBannerView);
    }
  }

  /**
   * Loads into the caller's own AdView instead of the held banner, so the size and unit ID set by
   * InitialiseBanner play no part here.
   */
  public void showBanner(AdView container, YELOnAdMobBanner yelOnAdMobBanner) {

    container.setAdListener(
        new com.google.android.gms.ads.AdListener() {
          @Override
          public void onAdLoaded() {
            yelOnAdMobBanner.onAdLoaded();
          }

          @Override
          public void onAdFailedToLoad(LoadAdError adError) {
            yelOnAdMobBanner.onAdFailedToLoad(adError);
          }

          @Override
          public void onAdOpened() {
            yelOnAdMobBanner.onAdOpened();
          }

          @Override
          public void onAdClicked() {
            yelOnAdMobBanner.onAdClicked();
          }

          @Override
          public void onAdLeftApplication() {
            yelOnAdMobBanner.onAdLeftApplication();
          }

          @Override
          public void onAdClosed() {
            yelOnAdMobBanner.onAdClosed();
          }
        });

    // The load starts after the listener is set, so the caller hears about its result.
    container.loadAd(getAdRequest());
  }

  /**
   * Replaces the banner's listener on each call, so only the most recent caller's listener
   * receives events.
   */
  private boolean fetchBanner(YELOnAdMobBanner yelOnAdMobBanner) {

    if (mBannerView != null) {

      mBannerView.setAdListener(
          new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
              yelOnAdMobBanner.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
              yelOnAdMobBanner.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdOpened() {
              yelOnAdMobBanner.onAdOpened();
            }

            @Override
            public void onAdClicked() {
              yelOnAdMobBanner.onAdClicked();
            }

            @Override
            public void onAdLeftApplication() {
              yelOnAdMobBanner.onAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
              yelOnAdMobBanner.onAdClosed();
            }
          });

      mBannerView.loadAd(getAdRequest());

      return true;
    } else return false;
  }
}
