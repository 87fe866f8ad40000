/*
 * Static helpers that read device and app facts for a report, plus a shared battery string that
 * setBattery updates and getBattery returns.
 */
package com.elvano.uapm.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * Device facts for the base report. The battery level is the last one BatteryReceiver saw.
 */
public class Tools {
    /**
     * volatile so a level written on one thread is seen by readers on other threads. It is an
     * empty string until the first setBattery.
     */
    private static volatile String battery = "";

    public static String getBattery() {
        return battery;
    }

    public static void setBattery(String level) {
        battery = level;
    }

    public static String getAndroidVerion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionName(Context context) {
        try {
            // Any lookup failure, such as the package not being found, gives an empty string
            // instead of an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getGLESVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().getGlEsVersion();
    }

    /** "<width>x<height>" in pixels. */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Raw pixel counts joined by "x", so a 1080 by 2340 display gives "1080x2340".
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getAndroidId(Context context) {
        // Settings.Secure.getString returns null when the setting is absent; no default is applied
        // here.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
