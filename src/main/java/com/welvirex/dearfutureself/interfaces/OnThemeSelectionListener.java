/*
 * Results of a theme selection dialog: the chosen ThemeType together with the dialog, or cancel.
 */
package com.welvirex.dearfutureself.interfaces;

import android.app.Dialog;

import com.welvirex.dearfutureself.enumerations.ThemeType;

public interface OnThemeSelectionListener {

    void OnThemeSelected(Dialog dialog, ThemeType theme);
    void OnCancel(Dialog dialog);
}
