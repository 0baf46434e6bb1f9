// Stand-in for the Google Mobile Ads SDK (not served by any registry), used so the app's code runs.
// No ad server is reached: every load ends in this error, code 3 "No fill".
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
