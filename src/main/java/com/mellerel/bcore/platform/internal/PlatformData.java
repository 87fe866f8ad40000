/*
 * A process-wide singleton around one GameData. PlatformModule fills it on role events, and
 * getStatsData reads the account, role and server out of it.
 */
package com.mellerel.bcore.platform.internal;

import com.mellerel.framework.data.GameData;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform's copy of the game's data.
 */
public class PlatformData {

  /**
   * A single final instance, so every caller sees the same merged values; GameData's synchronized
   * methods guard access to it.
   */
  private final GameData mGameData = new GameData();

  private PlatformData() {
  }

  public static PlatformData getInstance() {
    return InstanceImpl.mInstance;
  }

  private static class InstanceImpl {
    private static final PlatformData mInstance = new PlatformData();
  }

  public GameData getGameData() {
    return mGameData;
  }

  /**
   * Who and where the player is, sent with each stats event.
   */
  public Map<String, String> getStatsData() {
    // A fresh map on every call. Missing values come back as empty strings, so before any values
    // are merged all three are "".
    Map<String, String> stats = new HashMap<>();
    stats.put("account", mGameData.getAccountId());
    stats.put("role_id", mGameData.getRoleId());
    stats.put("server_id", mGameData.getServerId());
    return stats;
  }
}
