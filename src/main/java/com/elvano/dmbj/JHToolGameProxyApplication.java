/*
 * Implements the JHTools application listener with empty bodies, so the attach, create,
 * configuration-change and terminate callbacks do nothing.
 */
package com.elvano.dmbj;

import android.content.Context;
import android.content.res.Configuration;

import com.jhtools.sdk.IJHToolsApplicationListener;

public class JHToolGameProxyApplication implements IJHToolsApplicationListener {
  @Override public void onProxyAttachBaseContext(Context context) {

  }

  @Override public void onProxyCreate() {

  }

  @Override public void onProxyConfigurationChanged(Configuration configuration) {

  }

  @Override public void onProxyTerminate() {

  }
}
