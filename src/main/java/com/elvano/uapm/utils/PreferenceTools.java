/*
 * Reads and writes strings in a single private SharedPreferences file used by both methods.
 */
package com.elvano.uapm.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceTools {
    private static final String SP_NAME = "yz_uapm_sdk";
    public static final String KEY_DEVICE_ID = "key_device_id";

    public static String getString(Context context, String key) {
        // A null context or a missing key reads as an empty string.
        if (context == null) return "";
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    @SuppressLint("ApplySharedPref")
    public static boolean saveString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously and returns whether it succeeded. There is no null-context
        // check here, so a context is required.
        return sharedPreferences.edit().putString(key, value).commit();
    }
}
