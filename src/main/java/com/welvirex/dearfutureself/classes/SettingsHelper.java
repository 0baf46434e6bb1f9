/*
 * Typed getters and setters for the app's user settings, each bound to one fixed key in the
 * preferences file handled by SharedPreferencesHelper. Every read passes its own default, so until
 * the matching setter commits a value, callers see that default. The future-year setting is stored
 * as its displayed label, and getFutureDefaultYearValue turns that label back into a count of
 * years by comparing it with the string resources.
 */
package com.welvirex.dearfutureself.classes;

import android.content.Context;

import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.enumerations.ThemeType;

public class SettingsHelper extends SharedPreferencesHelper {
    private Context mContext;
    private static final String PRIVACY_POLICY = "PrivacyPolicy";

    /**
     * These strings are the keys as written in the preferences file; changing one leaves values
     * saved under the old spelling unreachable.
     */
    private static final String THEME_TYPE = "ThemeType";
    private static final String FUTURE_DEFUALT_YEAR = "FutreDefaultYear";
    private static final String SECURITY_SETTINGS = "SecuritySettings";
    private static final String THEME_SET = "ThemeSet";
    private static final String DEFALULT_TRACK_INDEX = "DefaultTrackIndex";
    private static final String DEFALULT_VOLUME = "DefaultVolume";

    public SettingsHelper(Context context) {
        super(context);
        mContext = context;
    }

    public boolean isSetPrivacyPolicy(){
        return readBoolean(PRIVACY_POLICY, false);
    }

    public void setPrivacyPolicy(Boolean value){
        saveBoolean(PRIVACY_POLICY, value);
    }

    public String getFutureDefaultYear() {
        // The default is the one-year label from resources, so an unset value maps to 1 in
        // getFutureDefaultYearValue.
        return readString(FUTURE_DEFUALT_YEAR, context.getString(R.string.future_date_1_year));
    }

    public void setFutureDefaultYear(String value) {
        saveString(FUTURE_DEFUALT_YEAR, value);
    }

    public boolean isSecured() {
        // Security counts as on until setSecurity(false) has been saved.
        return readBoolean(SECURITY_SETTINGS, true);
    }

    public void setSecurity(boolean value) {
        saveBoolean(SECURITY_SETTINGS, value);
    }

    public ThemeType getThemeType() {
        // Saved as the enum's toString text and parsed back with fromString; HERA applies when
        // nothing is stored.
        return ThemeType.fromString(readString(THEME_TYPE, ThemeType.HERA.toString()));
    }

    public void setThemeType(ThemeType value) {
        saveString(THEME_TYPE, value.toString());
    }

    public void setThemeSet(boolean value) {
        saveBoolean(THEME_SET, value);
    }

    public boolean isThemeSet() {
        return readBoolean(THEME_SET, false);
    }

    // Maps the stored future-year label to its number of years
    public int getFutureDefaultYearValue() {
        // Each comparison uses the resource text of the current context, e.g. a saved label equal
        // to future_date_10_year returns 10. A label matching none of them, including one saved
        // under different resource text, falls through to 1.
        String strValue = getFutureDefaultYear();
        if (context.getString(R.string.future_date_1_year).equals(strValue))
            return 1;
        if (context.getString(R.string.future_date_2_year).equals(strValue))
            return 2;
        if (context.getString(R.string.future_date_3_year).equals(strValue))
            return 3;
        if (context.getString(R.string.future_date_4_year).equals(strValue))
            return 4;
        if (context.getString(R.string.future_date_5_year).equals(strValue))
            return 5;
        if (context.getString(R.string.future_date_10_year).equals(strValue))
            return 10;
        if (context.getString(R.string.future_date_15_year).equals(strValue))
            return 15;
        if (context.getString(R.string.future_date_20_year).equals(strValue))
            return 20;
        if (context.getString(R.string.future_date_25_year).equals(strValue))
            return 25;
        if (context.getString(R.string.future_date_30_year).equals(strValue))
            return 30;
        if (context.getString(R.string.future_date_40_year).equals(strValue))
            return 40;
        if (context.getString(R.string.future_date_50_year).equals(strValue))
            return 50;
        if (context.getString(R.string.future_date_70_year).equals(strValue))
            return 70;
        if (context.getString(R.string.future_date_75_year).equals(strValue))
            return 75;
        if (context.getString(R.string.future_date_100_year).equals(strValue))
            return 100;
        return 1;
    }

    public int getDefaultTrackIndex(){
        return readInteger(DEFALULT_TRACK_INDEX, 0);
    }

    public void setDefaultTrackIndex(int value){
        saveInteger(DEFALULT_TRACK_INDEX, value);
    }

    public int getDefaultVolume(){
        // Volume reads as 50 when never set; no range is enforced by the setter.
        return readInteger(DEFALULT_VOLUME, 50);
    }

    public void setDefaultVolume(int value){
        saveInteger(DEFALULT_VOLUME, value);
    }

}
