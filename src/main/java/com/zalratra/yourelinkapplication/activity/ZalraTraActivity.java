package com.zalratra.yourelinkapplication.activity;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the library. It can put up the splash screen, which comes back through
 * onActivityResult with SplashScreenActivity.REQ_CODE and RESULT_OK.
 */
public class ZalraTraActivity extends AppCompatActivity {

    private static final int SPLASH_SCREEN_DELAY_IN_MILLI = 2000;

    public void showSplashScreen(String appName) {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.putExtra(SplashScreenActivity.EXTRAS_APP_NAME, appName);
        intent.putExtra(SplashScreenActivity.EXTRAS_LOADING_DELAY_IN_MILLI, SPLASH_SCREEN_DELAY_IN_MILLI);
        startActivityForResult(intent, SplashScreenActivity.REQ_CODE);
    }
}
