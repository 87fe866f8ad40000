package com.jhtools.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * STAND-IN for the JHTools SDK: the device ID, made once per install and kept in preferences.
 */
public class JHToolsGUtils {

  public static String getDeviceID(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("jhtools_standin", Context.MODE_PRIVATE);
    String id = prefs.getString("device_id", null);
    if (id == null) {
      id = UUID.randomUUID().toString();
      prefs.edit().putString("device_id", id).apply();
    }
    return id;
  }
}
