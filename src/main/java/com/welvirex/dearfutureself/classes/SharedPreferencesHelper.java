package com.welvirex.dearfutureself.classes;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrappers over one preferences file. Every call reopens the file by name in mode 0
 * (MODE_PRIVATE), and every write uses commit(), which finishes writing before it returns.
 */
public class SharedPreferencesHelper {

    /**
     * Constant: Name of the shared preferences file.
     */
    private static final String SAVED_DATA = "DearFutureSelf";

    /**
     * Field: Context.
     */
    Context context;

    /**
     * Constructor.
     *
     * @param context Application context, e.g. the main activity.
     */
    public SharedPreferencesHelper(Context context) {
        // Held for the helper's whole life; every read and write opens the file through it.
        this.context = context;
    }

    /**
     * Function: Save a string to the shared preferences file.
     *
     * @param key   Key to identify the record.
     * @param value Value of the record.
     */
    public void saveString(String key, String value) {

        // Open shared preferences
        SharedPreferences preferences =
                context.getSharedPreferences(SAVED_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Modify the preference value
        editor.putString(key, value);

        // Save preferences
        editor.commit();

    }



    /**
     * Function: Read a string from the shared preferences file.
     *
     * @param key          Key to identify the record to read.
     * @param defaultValue A default value, if the requested record is unavailable.
     * @return The read preference value.
     */
    public String readString(String key, String defaultValue) {

        // Open shared preferences
        SharedPreferences preferences =
                context.getSharedPreferences(SAVED_DATA, Context.MODE_PRIVATE);

        // Read the preference value and return it
        return preferences.getString(key, defaultValue);

    }

    /**
     * Function: Save an integer to the shared preferences file.
     *
     * @param key   Key to identify the record.
     * @param value Value of the record.
     */
    public void saveInteger(String key, int value) {

        // Open shared preferences
        SharedPreferences preferences =
                context.getSharedPreferences(SAVED_DATA, Context.MODE_PRIVATE);
        // Read the key back with readInteger; reading a key with a getter of another type throws
        // ClassCastException.
        SharedPreferences.Editor editor = preferences.edit();

        // Modify the preference value
        editor.putInt(key, value);

        // Save preferences
        editor.commit();

    }

    /**
     * Function: Read an integer from the shared preferences file.
     *
     * @param key          Key to identify the record to read.
     * @param defaultValue A default value, if the requested record is unavailable.
     * @return The read preference value.
     */
    public int readInteger(String key, int defaultValue) {

        // Open shared preferences
        SharedPreferences preferences =
                context.getSharedPreferences(SAVED_DATA, Context.MODE_PRIVATE);

        // Read the preference value and return it
        return preferences.getInt(key, defaultValue);

    }

    /**
     * Function: Save a number to the shared preferences file.
     *
     * @param key   Key to identify the record.
     * @param value Value of the record.
     */
    public void saveDouble(String key, double value) {

        // Open shared preferences
        SharedPreferences preferences =
                context.getSharedPreferences(SAVED_DATA, Context.MODE_PRIVATE);
        // A double is kept as its raw 64-bit pattern in a long slot, so this key must be read with
        // readDouble. For example, 1.0 is stored as 4607182418800017408, and readLong would return
        // that number.
        SharedPreferences.Editor editor = preferences.edit();

        // Modify the preference value
        editor.putLong(key, Double.doubleToRawLongBits(value));

        // Save preferences
        editor.commit();

    }

    /**
     * Function: Read a number from the shared preferences file.
     *
     * @param key          Key to identify the record to read.
     * @param defaultValue A default value, if the requested record is unavailable.
     * @return The read preference value.
     */
    public double readDouble(String key, double defaultValue) {

        // Open shared preferences
        SharedPreferences preferences =
                context.getSharedPreferences(SAVED_DATA, Context.MODE_PRIVATE);

        // Read the preference value and return it
        return Double.longBitsToDouble(preferences.getLong(key,
                Double.doubleToLongBits(defaultValue)));

    }

    /**
     * Function: Read a long number from the shared preferences file.
     *
     * @param key          Key to identify the record to read.
     * @param defaultValue A default value, if the requested record is unavailable.
     * @return The read preference value.
     */
    public long readLong(String key, long defaultValue) {
        // Open shared preferences
        SharedPreferences preferences =
                context.getSharedPreferences(SAVED_DATA, Context.MODE_PRIVATE);

        // For a key written by saveDouble this returns the bit pattern, not the value.
        return preferences.getLong(key, defaultValue);
    }

    /**
     * Function: Save a long number to the shared preferences file.
     *
     * @param key   Key to identify the record.
     * @param value Value of the record.
     */
    public void saveLong(String key, long value) {

        // Open shared preferences
        SharedPreferences preferences =
                context.getSharedPreferences(SAVED_DATA, Context.MODE_PRIVATE);
        // Shares the long slot used by saveDouble, so writing the same key replaces a stored
        // double.
        SharedPreferences.Editor editor = preferences.edit();

        // Modify the preference value
        editor.putLong(key, value);

        // Save preferences
        editor.commit();
    }

    /**
     * Function: Save a boolean value to the shared preferences file.
     *
     * @param key   Key to identify the record.
     * @param value Value of the record.
     */
    public void saveBoolean(String key, boolean value) {

        // Open shared preferences
        SharedPreferences preferences =
                context.getSharedPreferences(SAVED_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Modify the preference value
        editor.putBoolean(key, value);

        // Save preferences
        editor.commit();
    }

    /**
     * Function: Read a boolean value from the shared preferences file.
     *
     * @param key          Key to identify the record to read.
     * @param defaultValue A default value, if the requested record is unavailable.
     * @return The read preference value.
     */
    public boolean readBoolean(String key, boolean defaultValue) {
        // Open shared preferences
        SharedPreferences preferences =
                context.getSharedPreferences(SAVED_DATA, Context.MODE_PRIVATE);

        // Reading a key stored under another type throws ClassCastException instead of returning
        // the default.
        return preferences.getBoolean(key, defaultValue);
    }

}
