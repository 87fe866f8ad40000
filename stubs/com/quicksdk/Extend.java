/** STAND-IN for the QuickSDK channel SDK (called members only); see stubs/com/quicksdk/Sdk.java. */
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** Extra functions: 17283 whether the channel app is installed, 17284 open a scheme URL. */
public class Extend {

  /** The channel's own app. */
  public static final String CHANNEL_APP = "com.quicksdk.channel.app";

  private static final Extend INSTANCE = new Extend();

  public static Extend getInstance() {
    return INSTANCE;
  }

  public boolean isFunctionSupported(int functionType) {
    return functionType == 17283 || functionType == 17284;
  }

  /** 17283: whether the channel app is installed; null for other functions. */
  public Object callFunction(Activity activity, int functionType) {
    if (functionType != 17283) {
      return null;
    }
    try {
      activity.getPackageManager().getPackageInfo(CHANNEL_APP, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /** 17284: opens the scheme URL params[0] with a VIEW intent. */
  public Object callFunctionWithParams(Activity activity, int functionType, Object... params) {
    if (functionType == 17284) {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(params[0]))));
    }
    return null;
  }
}
