/*
 * Factory hook that builds a YELAdController from a context, an app id and a debug flag.
 */
package com.zalratra.yourelinkapplication.interfaces;

import android.content.Context;

import com.zalratra.yourelinkapplication.classes.YELAdController;

public interface ZalraTraApplicationInterface {

    YELAdController createAdsController(Context context, String appId, boolean isDebug);
}
