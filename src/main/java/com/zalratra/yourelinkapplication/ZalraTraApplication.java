/*
 * Builds the ad controller and keeps the latest one in a static field. getAdsController therefore
 * returns null until a create method has run, and afterwards it returns the most recently created
 * controller.
 */
package com.zalratra.yourelinkapplication;

import android.app.Application;
import android.content.Context;

import com.zalratra.yourelinkapplication.classes.YELAdController;
import com.zalratra.yourelinkapplication.interfaces.ZalraTraApplicationInterface;

public class ZalraTraApplication extends Application implements ZalraTraApplicationInterface {

    private static YELAdController adController;

    @Override
    public YELAdController createAdsController(Context context, String appId, boolean isDebug){
        // Passing null for the emulator ID makes the controller fall back to its built-in test
        // device ID.
        return createAdsController(context, appId, null, isDebug);
    }

    public YELAdController createAdsController(Context context, String appId, String deviceIDEmulator, boolean isDebug){
        adController = new YELAdController(context, appId, deviceIDEmulator, isDebug);
        return adController;
    }

    public YELAdController getAdsController(){
       return adController;
    }
}
