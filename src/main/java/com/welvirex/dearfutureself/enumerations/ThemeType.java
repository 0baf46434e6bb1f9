/*
 * Two theme choices, each tied to a string resource. toString returns the localized name, and
 * fromString maps a name back ignoring case, defaulting to HERA for null or unknown text.
 */
package com.welvirex.dearfutureself.enumerations;

import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.app.DearFutureSelfApplication;

public enum ThemeType {
    HERA(R.string.theme_hera),
    ZEUS(R.string.theme_zeus);

    private int value;

    ThemeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return DearFutureSelfApplication.getInstance().getApplicationContext().getString(getValue());
    }

    public static ThemeType fromString(String text) {
        for (ThemeType type : ThemeType.values()) {
            if (type.toString().equalsIgnoreCase(text))
                return type;
        }
        return ThemeType.HERA;
    }
}
