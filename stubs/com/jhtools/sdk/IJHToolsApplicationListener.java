package com.jhtools.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * STAND-IN for the JHTools SDK: the application lifecycle hooks a game hands the SDK.
 */
public interface IJHToolsApplicationListener {
  void onProxyAttachBaseContext(Context context);

  void onProxyCreate();

  void onProxyConfigurationChanged(Configuration configuration);

  void onProxyTerminate();
}
