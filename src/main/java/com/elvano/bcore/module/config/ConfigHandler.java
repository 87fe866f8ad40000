/*
 * A process-wide map of config strings, merged in by BCoreModule.init and read by key with a
 * fallback.
 */
package com.elvano.bcore.module.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The config values the host hands the modules at init.
 */
public class ConfigHandler {

  private final Map<String, String> mConfig = new HashMap<>();

  private ConfigHandler() {
  }

  public static ConfigHandler getInstance() {
    return InstanceImpl.mInstance;
  }

  private static class InstanceImpl {
    private static final ConfigHandler mInstance = new ConfigHandler();
  }

  public synchronized void putConfig(Map<String, String> map) {
    if (map != null) {
      // Merges, so a later init overwrites the same keys and keeps the others; a null map changes
      // nothing.
      mConfig.putAll(map);
    }
  }

  /**
   * A missing or empty value gives defaultValue.
   */
  public synchronized String getConfigInfo(String key, String defaultValue) {
    String value = mConfig.get(key);
    // Example: after putConfig with opid "7", getOpId gives "7"; with opid stored as an empty
    // string, it gives "".
    return value == null || value.isEmpty() ? defaultValue : value;
  }

  public String getOpId() {
    return getConfigInfo("opid", "");
  }

  public String getGameId() {
    return getConfigInfo("game_id", "");
  }
}
