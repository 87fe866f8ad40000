/*
 * Keeps the activity and listener that init stores, which subclasses read back through the getters
 * when callFunction runs. init also feeds ConfigHandler and hands AnalysisSDK a context.
 */
package com.elvano.bcore.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.elvano.analysis.AnalysisSDK;
import com.elvano.bcore.module.config.ConfigHandler;

import java.util.Map;

/**
 * Base of every BCore module. The host calls attachBaseContext, then init with its activity,
 * its config values and its listener, then callFunction by method name.
 */
public abstract class BCoreModule {

  /**
   * Null until init runs.
   */
  private Activity mActivity;

  private OnModuleListener mModuleListener;

  public abstract String getModuleName();

  public abstract String getModuleVersion();

  public abstract void attachBaseContext(Application app, Context base, String config);

  public abstract Object callFunction(String methodName, Map<String, Object> map);

  /**
   * Keeps what the host hands the module; the config values go to ConfigHandler.
   */
  public void init(Activity activity, Map<String, String> map, OnModuleListener moduleListener) {
    mActivity = activity;
    mModuleListener = moduleListener;
    ConfigHandler.getInstance().putConfig(map);
    // AnalysisSDK gets the application context, not the activity; with a null activity it is left
    // as it was and drops events unless another init gave it a context.
    if (activity != null) {
      AnalysisSDK.getInstance().init(activity.getApplicationContext());
    }
  }

  public Activity getActivity() {
    return mActivity;
  }

  public OnModuleListener getModuleListener() {
    return mModuleListener;
  }
}
