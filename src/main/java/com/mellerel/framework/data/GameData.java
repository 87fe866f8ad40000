/*
 * A string map of game values behind synchronized methods. The map constructor and putAll turn
 * each non-null value into text. getData replaces missing or empty values with a default. convert
 * hands out an independent copy.
 */
package com.mellerel.framework.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's data (account, role, server and any extra values) as the game hands it.
 */
public class GameData {

  /**
   * Holds only non-null strings, because every write goes through the filtering constructor.
   */
  private final Map<String, String> mData = new HashMap<>();

  public GameData() {
  }

  public GameData(Map<String, ?> data) {
    if (data != null) {
      for (Map.Entry<String, ?> entry : data.entrySet()) {
        // Null values are skipped rather than stored, so merging a null never erases an existing
        // value. A value such as {"level": 3} is stored as "3".
        if (entry.getValue() != null) {
          mData.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
      }
    }
  }

  /**
   * A snapshot: later changes to this data do not reach the copy.
   */
  public synchronized GameData convert() {
    return new GameData(mData);
  }

  public synchronized void putAll(Map<String, ?> data) {
    // The incoming map is first converted in a separate instance and then merged, so keys that
    // already exist are overwritten.
    mData.putAll(new GameData(data).mData);
  }

  /**
   * A missing or empty value gives defaultValue.
   */
  public synchronized String getData(String key, String defaultValue) {
    String value = mData.get(key);
    return value == null || value.isEmpty() ? defaultValue : value;
  }

  /**
   * The getters read fixed camelCase keys, so a value stored under another spelling, such as
   * role_id, reads as "".
   */
  public String getAccountId() {
    return getData("accountId", "");
  }

  public String getOsdkUserId() {
    return getData("osdkUserId", "");
  }

  public String getRoleId() {
    return getData("roleId", "");
  }

  public String getRoleName() {
    return getData("roleName", "");
  }

  public String getRoleLevel() {
    return getData("roleLevel", "");
  }

  public String getServerId() {
    return getData("serverId", "");
  }

  public String getServerName() {
    return getData("serverName", "");
  }
}
