/*
 * Shows the app name and the installed version name, then finishes with RESULT_OK after a delay.
 * The launching intent must carry the EXTRAS_APP_NAME and EXTRAS_LOADING_DELAY_IN_MILLI extras.
 * onCreate sets the layout, reads both extras and starts the countdown, and onDestroy cancels it.
 * Back presses are swallowed, so only the timer ends the screen.
 */
package com.zalratra.yourelinkapplication.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.zalratra.yourelinkapplication.R;

public class SplashScreenActivity extends ZalraTraActivity {

    public static final String EXTRAS_APP_NAME = "appname";
    public static final String EXTRAS_LOADING_DELAY_IN_MILLI = "loading_delay_in_milli";
    public static final int REQ_CODE = 9999;
    private CountDownTimer timer;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);
        initialize();
    }

    private void enableTimeOut(final boolean isAutoFinish, final int delayInMilli) {
        // The one-second ticks do nothing. Only onFinish acts, reporting RESULT_OK to the starting
        // activity and closing the screen.
        timer = new CountDownTimer(delayInMilli, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // The timer would otherwise outlive this screen; a recreated screen starts its own.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the splash screen is shown
    }

    public String getVersion(Context context) {
        String versionName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Returns null when the package lookup fails.
        return versionName;
    }

    private void initialize(){
        Bundle extras = getIntent().getExtras();
        String appName = extras.getString(EXTRAS_APP_NAME);
        // getInt yields 0 when this extra is absent, which gives a zero-length countdown that
        // finishes almost at once.
        int splashScreenDelay = extras.getInt(EXTRAS_LOADING_DELAY_IN_MILLI);
        TextView tvVersion = findViewById(R.id.tvVersion);
        // For example, appName "Recorder" with version "1.2" shows as two lines, "Recorder" and
        // "Version 1.2".
        tvVersion.setText(appName+"\nVersion "+getVersion(this));
        enableTimeOut(true, splashScreenDelay);
    }
}
