package com.welvirex.dearfutureself.classes;

import android.content.Context;

/**
 * Holds the application context for font work. One instance is shared through the application.
 */
public class FontHelper {

    private final Context context;

    public FontHelper(Context context) {
        this.context = context;
    }
}
