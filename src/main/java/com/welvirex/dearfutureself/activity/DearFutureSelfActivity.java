/*
 * Base activity that sets up each screen's window on creation and gives subclasses shared helpers,
 * each fetched from the application singleton on every call rather than kept in fields. It also
 * checks connectivity before asking the ad controller to show an interstitial. The controller's
 * callbacks are passed on to an optional listener, and a made-up failure is reported when the
 * device is offline.
 */
package com.welvirex.dearfutureself.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvirex.dearfutureself.app.DearFutureSelfApplication;
import com.welvirex.dearfutureself.classes.FontHelper;
import com.welvirex.dearfutureself.classes.MainController;
import com.welvirex.dearfutureself.classes.MediaHelper;
import com.welvirex.dearfutureself.classes.SettingsHelper;
import com.welvirex.dearfutureself.classes.ThemeHelper;
import com.welvirex.dearfutureself.classes.UploaderHelper;
import com.welvirex.dearfutureself.classes.UserHelper;
import com.welvirex.dearfutureself.database.Databases;
import com.zalratra.yellibbaselibrary.YELTools;
import com.zalratra.yellibmyapps.YELLibMyApps;
import com.zalratra.yourelinkapplication.activity.ZalraTraActivity;
import com.zalratra.yourelinkapplication.classes.YELAdmob;
import com.zalratra.yourelinkapplication.interfaces.YELOnAdMobInterstitial;

public class DearFutureSelfActivity extends ZalraTraActivity {

    public interface OnInsterstitial {
        void onDone();

        void onError();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Drop the translucent status bar and let the window draw the system bar backgrounds
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Keeps the display awake for as long as any activity built on this class is in front.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The status bar colour is set only from Lollipop (API 21) upward, the first level where a
        // window's status bar colour can be set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getThemeHelper().setStatusBarColorTheme(window);
        }
    }

    /**
     * Each getter asks DearFutureSelfApplication.getInstance() again, so all activities share the
     * instances the application owns; this one also passes the calling activity as context.
     */
    public YELLibMyApps getMyApps() {
        return DearFutureSelfApplication.getInstance().getMyApps(this);
    }

    public ImageLoader getImageLoader() {
        return DearFutureSelfApplication.getInstance().getImageLoader();
    }

    public YELTools getConfig() {
        return DearFutureSelfApplication.getInstance().getConfig();
    }

    public YELAdmob getAdMobController() {
        return DearFutureSelfApplication.getInstance().getAdmobController();
    }

    /**
     * Fallback check that walks every network the ConnectivityManager lists. It returns true if
     * any network whose type name is WIFI or MOBILE (case ignored) is connected. Other types are
     * skipped, so a device connected only by ethernet gives false here.
     */
    private boolean isInternetConnected(Activity activity) {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        for (NetworkInfo ni : ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI") && ni.isConnected()) {
                haveConnectedWifi = true;
            }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE") && ni.isConnected()) {
                haveConnectedMobile = true;
            }
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    /**
     * Tries the active network first and returns true at once if it is non-null, available and
     * connected. Otherwise, or if the lookup throws, the answer comes from the scan in
     * isInternetConnected.
     */
    public boolean isOnline(Activity activity) {
        try {
            NetworkInfo activeNetwork = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
            if (isConnected) {
                return isConnected;
            }
            return isInternetConnected(activity);
        } catch (Exception e) {
            return isInternetConnected(activity);
        }
    }

    /**
     * The ad controller is reached only when isOnline returns true. The anonymous listener passes
     * each of its three callbacks on to the caller's listener and checks it for null first, so
     * callers may pass null.
     */
    public void showInterstitial(Activity activity, final YELOnAdMobInterstitial onInsterstitial) {
        if (isOnline(activity)) {
            getAdMobController().ShowInterstitial(activity, new YELOnAdMobInterstitial() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    if (onInsterstitial != null) {
                        onInsterstitial.onAdDismissedFullScreenContent();
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    if (onInsterstitial != null) {
                        onInsterstitial.onAdFailedToShowFullScreenContent(adError);
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    if (onInsterstitial != null) {
                        onInsterstitial.onAdShowedFullScreenContent();
                    }
                }
            });
        } else if (onInsterstitial != null) {
            // When offline, the same failure callback used for show errors is called with code -1,
            // so callers handle both cases in one place. With a null listener nothing happens.
            onInsterstitial.onAdFailedToShowFullScreenContent(new AdError(-1, "No internet connection.", "No internet connection."));
        }
    }

    public FontHelper getFontHelper() {
        return DearFutureSelfApplication.getInstance().getFontHelper();
    }

    public MediaHelper getMediaHelper() {
        return DearFutureSelfApplication.getInstance().getMediaHelper();
    }

    public Databases getDatabase() {
        return DearFutureSelfApplication.getInstance().getDatabase();
    }

    public UploaderHelper getUploaderHelper() {
        return DearFutureSelfApplication.getInstance().getUploaderHelper();
    }

    public MainController getController() {
        return DearFutureSelfApplication.getInstance().getController();
    }

    public UserHelper getUserHelper() {
        return DearFutureSelfApplication.getInstance().getUserHelper();
    }

    public SettingsHelper getSettingsHelper() {
        return DearFutureSelfApplication.getInstance().getSettingsHelper();
    }

    /**
     * onCreate calls this to colour the status bar, so it needs the application instance to return
     * a ready ThemeHelper before any activity finishes creating.
     */
    public ThemeHelper getThemeHelper() {
        return DearFutureSelfApplication.getInstance().getThemeHelper();
    }
}
