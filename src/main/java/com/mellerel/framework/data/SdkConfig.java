/*
 * A singleton store of settings maps keyed by plug-in name. Both writes and reads copy the map, so
 * no caller ever holds the stored instance.
 */
package com.mellerel.framework.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of each channel plug-in, by the plug-in's class name (the sdk_list entries of the
 * platform module's config).
 */
public class SdkConfig {

  private final Map<String, Map<String, String>> mSdks = new HashMap<>();

  private SdkConfig() {
  }

  public static SdkConfig getInstance() {
    return InstanceImpl.mInstance;
  }

  private static class InstanceImpl {
    private static final SdkConfig mInstance = new SdkConfig();
  }

  public synchronized void putMap(String name, Map<String, String> map) {
    // A second putMap under the same name replaces the earlier settings as a whole.
    mSdks.put(name, new HashMap<>(map));
  }

  /**
   * A copy; an unknown name gives an empty map.
   */
  public synchronized Map<String, String> getMapByName(String name) {
    Map<String, String> map = mSdks.get(name);
    // The copy lets callers change the returned map without touching the stored settings.
    return map == null ? new HashMap<String, String>() : new HashMap<>(map);
  }
}
