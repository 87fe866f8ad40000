/*
 * A singleton string store for the platform config values. PlatformModule fills it, and readers
 * ask for values through getData with a default.
 */
package com.mellerel.framework.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform values of the platform module's config.
 */
public class PlatformConfig {

  private final Map<String, String> mData = new HashMap<>();

  private PlatformConfig() {
  }

  public static PlatformConfig getInstance() {
    return InstanceImpl.mInstance;
  }

  private static class InstanceImpl {
    private static final PlatformConfig mInstance = new PlatformConfig();
  }

  /**
   * Unlike GameData, a null value is stored as given; getData then treats it the same as a missing
   * key.
   */
  public synchronized void putData(String key, String value) {
    mData.put(key, value);
  }

  /**
   * A missing or empty value gives defaultValue.
   */
  public synchronized String getData(String key, String defaultValue) {
    // For example, sdk_id stored as "" makes getData("sdk_id", "x") answer "x".
    String value = mData.get(key);
    return value == null || value.isEmpty() ? defaultValue : value;
  }
}
