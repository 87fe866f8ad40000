/*
 * Builds a JSON text describing the device from Build.
 */
package com.elvano.bcore.utils;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

  /**
   * The device's make, model and Android version as a JSON text.
   */
  public static String getElvanoDeviceInfo() {
    JSONObject info = new JSONObject();
    try {
      info.put("brand", Build.BRAND);
      info.put("model", Build.MODEL);
      info.put("os_version", Build.VERSION.RELEASE);
      // sdk_int is the API level as a number, beside the release name as text.
      info.put("sdk_int", Build.VERSION.SDK_INT);
    } catch (JSONException e) {
      // On failure, the fields put so far are still returned.
      e.printStackTrace();
    }
    return info.toString();
  }
}
