/*
 * Reads and writes single typed values in one private preferences file, named by SAVED_DATA and
 * reopened through the stored Context on every call. Each save commits synchronously before
 * returning. Doubles are stored as the 64-bit pattern of the number in a long slot, so a key
 * written by saveDouble must be read with readDouble.
 */
package com.zalratra.yelvoicerecorder.classes;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    private static final String SAVED_DATA = "YELVoicePlayer";
    Context context;

    public SharedPreferencesHelper(Context context){
        this.context = context;
    }
    public void saveString(String key , String val){
        SharedPreferences.Editor edit = context.getSharedPreferences(SAVED_DATA, Context.MODE_PRIVATE).edit();
        edit.putString(key, val);
        // commit() writes on the calling thread and returns only after the write, so a read made
        // right afterwards sees the value.
        edit.commit();
    }

    public String readString(String key, String defaultValue){
        SharedPreferences prefs = context.getSharedPreferences(SAVED_DATA, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    public void saveInteger(String key , int val){
        SharedPreferences.Editor edit = context.getSharedPreferences(SAVED_DATA, Context.MODE_PRIVATE).edit();
        edit.putInt(key, val);
        edit.commit();
    }

    public int readInteger(String key, int defaultValue){
        SharedPreferences prefs = context.getSharedPreferences(SAVED_DATA, Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }

    public void saveDouble(String key , double val){
        SharedPreferences.Editor edit = context.getSharedPreferences(SAVED_DATA, Context.MODE_PRIVATE).edit();
        // getLong on this key would return the bit pattern rather than the number, so only
        // readDouble decodes it correctly.
        edit.putLong(key, Double.doubleToRawLongBits(val));
        edit.commit();
    }

    public double readDouble(String key, double defaultValue){
        SharedPreferences prefs = context.getSharedPreferences(SAVED_DATA, Context.MODE_PRIVATE);
        // The default is encoded the same way, so a missing key decodes back to exactly
        // defaultValue; for example, 1.5 round-trips unchanged.
        return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToLongBits(defaultValue)));
    }

    public void saveBoolean(String key , boolean val){
        SharedPreferences.Editor edit = context.getSharedPreferences(SAVED_DATA, Context.MODE_PRIVATE).edit();
        edit.putBoolean(key, val);
        edit.commit();
    }

    public boolean readBoolean(String key, boolean defaultValue){
        SharedPreferences prefs = context.getSharedPreferences(SAVED_DATA, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }
}
