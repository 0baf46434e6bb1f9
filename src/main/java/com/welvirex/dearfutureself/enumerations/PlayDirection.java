/*
 * Two playback directions, each holding a string resource whose localized text is what toString
 * returns. fromString matches that text ignoring case and falls back to NEXT for null or unmatched
 * input.
 */
package com.welvirex.dearfutureself.enumerations;

import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.app.DearFutureSelfApplication;

public enum PlayDirection {
    NEXT(R.string.play_direction_next),
    PREV(R.string.play_direction_previous);

    private int value;

    PlayDirection(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        // The text depends on the device language, and this call needs the application instance to
        // exist.
        return DearFutureSelfApplication.getInstance().getApplicationContext().getString(getValue());
    }

    public static PlayDirection fromString(String text) {
        for (PlayDirection direction : PlayDirection.values()) {
            if (direction.toString().equalsIgnoreCase(text))
                return direction;
        }
        return PlayDirection.NEXT;
    }
}
