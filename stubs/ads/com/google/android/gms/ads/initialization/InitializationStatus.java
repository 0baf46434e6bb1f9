// Stand-in for the Google Mobile Ads SDK (not served by any registry), used so the app's code runs.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
