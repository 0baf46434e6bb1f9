/*
 * Picks theme-specific drawables, colors and a dialog style and applies them to views, the action
 * bar, a floating action button and the window. Every lookup switches on the current theme value:
 * ZEUS selects the resources with the male or "2" suffix, and any other value falls through to the
 * default set. The theme is read once from the inherited settings when the helper is built, and
 * setTheme can swap it later for later lookups only. Each public set method fetches a fresh
 * resource and assigns it, so views styled earlier keep their old background until they are styled
 * again.
 */
package com.welvirex.dearfutureself.classes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.app.DearFutureSelfApplication;
import com.welvirex.dearfutureself.enumerations.ThemeType;

public class ThemeHelper extends SettingsHelper {
    /**
     * Field initializers run after the superclass constructor but before the constructor body, so
     * getThemeType() is called once with the settings base ready, while mContext is still null.
     */
    private ThemeType mThemeType = getThemeType();
    private Context mContext;

    private Context getContext() {
        return mContext;
    }

    public ThemeHelper(Context context) {
        super(context);
        this.mContext = context;
    }

    private Drawable getDialogThemeColor() {
        // ZEUS maps to the male dialog background and every other theme value to the default one.
        // A null theme would throw NullPointerException here and in every switch below, so
        // setTheme needs a non-null value.
        switch (getTheme()) {
            case ZEUS:
                return ContextCompat.getDrawable(getContext(),
                        R.drawable.bk_f_dialog_male);
            default:
                return ContextCompat.getDrawable(getContext(),
                        R.drawable.bk_f_dialog);
        }
    }

    public Drawable getMainThemeColor() {
        switch (getTheme()) {
            case ZEUS:
                return ContextCompat.getDrawable(getContext(),
                        R.drawable.bk_f_main_male);
            default:
                return ContextCompat.getDrawable(getContext(),
                        R.drawable.bk_f_main);
        }
    }

    private Drawable getButtonThemeColor() {
        switch (getTheme()) {
            case ZEUS:
                return ContextCompat.getDrawable(getContext(),
                        R.drawable.bk_f_button_male);
            default:
                return ContextCompat.getDrawable(getContext(),
                        R.drawable.bk_f_button);
        }
    }

    private Drawable getCircleButtonColor() {
        switch (getTheme()) {
            case ZEUS:
                return ContextCompat.getDrawable(getContext(),
                        R.drawable.shape_record_male);
            default:
                return ContextCompat.getDrawable(getContext(),
                        R.drawable.shape_record);
        }
    }

    private Drawable getActionBarColor() {
        switch (getTheme()) {
            case ZEUS:
                // Wraps the theme's start color in a ColorDrawable, so the action bar gets a flat
                // color. It is the same color pair used by getMainLightColor, getStatusBarColor,
                // getRecordingColor and getPlayerColor.
                return new ColorDrawable(getContext().getResources().getColor(R.color.color_f_main_bk_start2));
            default:
                return new ColorDrawable(getContext().getResources().getColor(R.color.color_f_main_bk_start));
        }
    }

    private Drawable getNavigationViewColor() {
        switch (getTheme()) {
            case ZEUS:
                return ContextCompat.getDrawable(getContext(),
                        R.drawable.side_nav_bar_male);
            default:
                return ContextCompat.getDrawable(getContext(),
                        R.drawable.side_nav_bar);
        }
    }

    private ColorStateList getFloatingActionButtonColor() {
        // A single-state list, so pressed, focused and disabled states all get the same main
        // button color.
        return ColorStateList.valueOf(getMainColor());
    }

    public int getMainColor() {
        switch (getTheme()) {
            case ZEUS:
                return ContextCompat.getColor(getContext(),
                        R.color.color_f_button_bk2);
            default:
                return ContextCompat.getColor(getContext(),
                        R.color.color_f_button_bk);
        }
    }

    public int getMainLightColor() {
        switch (getTheme()) {
            case ZEUS:
                return ContextCompat.getColor(getContext(), R.color.color_f_main_bk_start2);
            default:
                return ContextCompat.getColor(getContext(), R.color.color_f_main_bk_start);
        }
    }

    private int getStatusBarColor() {
        switch (getTheme()) {
            case ZEUS:
                // Resolves against the application instance rather than mContext, as the recording
                // and player colors also do.
                return ContextCompat.getColor(DearFutureSelfApplication.getInstance(),
                        R.color.color_f_main_bk_start2);
            default:
                return ContextCompat.getColor(DearFutureSelfApplication.getInstance(),
                        R.color.color_f_main_bk_start);
        }

    }

    public int getRecordingColor() {
        switch (getTheme()) {
            case ZEUS:
                return ContextCompat.getColor(DearFutureSelfApplication.getInstance(),
                        R.color.color_f_main_bk_start2);
            default:
                return ContextCompat.getColor(DearFutureSelfApplication.getInstance(),
                        R.color.color_f_main_bk_start);
        }
    }

    public int getPlayerColor() {
        switch (getTheme()) {
            case ZEUS:
                return ContextCompat.getColor(DearFutureSelfApplication.getInstance(), R.color.color_f_main_bk_start2);
            default:
                return ContextCompat.getColor(DearFutureSelfApplication.getInstance(),
                        R.color.color_f_main_bk_start);
        }
    }

    public int getDialogColor() {
        switch (getTheme()) {
            case ZEUS:
                // The value is a style resource id for the date picker dialog, not a packed color
                // int, so it must be used where a style is expected.
                return R.style.AppTheme_DatePickerDialog_male;
            default:
                return R.style.AppTheme_DatePickerDialog;
        }
    }

    public ThemeType getTheme() {
        return mThemeType;
    }

    public void setTheme(ThemeType themeType) {
        // Changes only this helper's field, and nothing is written back to the settings here. A
        // new ThemeHelper reads the stored theme again.
        this.mThemeType = themeType;
    }

    /**
     * Each setter builds a new Drawable through its private lookup, so calling it again after
     * setTheme restyles the view.
     */
    public void setBackgroundTheme(View view) {
        view.setBackground(getMainThemeColor());
    }

    public void setButtonTheme(View view) {
        view.setBackground(getButtonThemeColor());
    }

    public void setDialogTheme(View view) {
        view.setBackground(getDialogThemeColor());

    }

    public void setCircleButtonTheme(View view) {
        view.setBackground(getCircleButtonColor());
    }

    public void setActionBarTheme(ActionBar actionBar) {
        actionBar.setBackgroundDrawable(getActionBarColor());
    }

    public void setNavigationViewTheme(View view) {
        view.setBackground(getNavigationViewColor());
    }

    public void setFloatingActionButtonTheme(FloatingActionButton floatingActionButton) {
        floatingActionButton.setBackgroundTintList(getFloatingActionButtonColor());
    }

    public void setStatusBarColorTheme(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect when the window draws the system bar
            // backgrounds, so the flag is added first. Below Lollipop the method does nothing.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getStatusBarColor());
        }
    }

}
