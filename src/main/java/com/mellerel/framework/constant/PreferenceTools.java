/*
 * Reads and writes boolean flags in one private SharedPreferences file, shared by every key.
 */
package com.mellerel.framework.constant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The platform's saved flags.
 */
public class PreferenceTools {
    private static final String SP_NAME = "mellerel_platform";

    @SuppressLint("ApplySharedPref")
    public static boolean saveBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously and returns whether the write succeeded, and that result is
        // handed back to the caller. The lint annotation above silences the warning about using
        // commit.
        return sharedPreferences.edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        // A null context answers defaultValue, so a read made before any activity exists gets the
        // default.
        if (context == null) return defaultValue;
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }
}
