package com.zalratra.yelvoiceplayer;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class AudioRecorderUtils {

    /**
     * Runs the callback on the main thread after the given delay.
     */
    public static void wait(int millis, Runnable callback) {
        new Handler(Looper.getMainLooper()).postDelayed(callback, millis);
    }

    /**
     * Formats seconds as "HH:MM:SS", e.g. 3725 gives "01:02:05".
     */
    public static String formatSeconds(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * The same hue and saturation with the brightness lowered by a fifth; alpha is kept.
     */
    public static int getDarkerColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * True when the perceived brightness of the colour is high enough that black text reads
     * better on it than white.
     */
    public static boolean isBrightColor(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        return Math.sqrt(r * r * .241 + g * g * .691 + b * b * .068) >= 200;
    }
}
