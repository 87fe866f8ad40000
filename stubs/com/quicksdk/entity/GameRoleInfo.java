/** STAND-IN for the QuickSDK channel SDK (called members only); see stubs/com/quicksdk/Sdk.java. */
package com.quicksdk.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/** The values the game set, by field name. */
public class GameRoleInfo {

  /**
   * This stub keeps every setter's value as text in one map, read back only through get(field),
   * and a null value becomes the text "null"; the SDK's own class is a bean that keeps each value
   * in its own field with its own getter.
   */
  private final Map<String, String> values = new LinkedHashMap<>();

  public void setServerID(String value) {
    values.put("serverID", String.valueOf(value));
  }

  public void setServerName(String value) {
    values.put("serverName", String.valueOf(value));
  }

  public void setGameRoleName(String value) {
    values.put("gameRoleName", String.valueOf(value));
  }

  public void setGameRoleID(String value) {
    values.put("gameRoleID", String.valueOf(value));
  }

  public void setGameBalance(String value) {
    values.put("gameBalance", String.valueOf(value));
  }

  public void setVipLevel(String value) {
    values.put("vipLevel", String.valueOf(value));
  }

  public void setGameUserLevel(String value) {
    values.put("gameUserLevel", String.valueOf(value));
  }

  public void setPartyName(String value) {
    values.put("partyName", String.valueOf(value));
  }

  public void setRoleCreateTime(String value) {
    values.put("roleCreateTime", String.valueOf(value));
  }

  public void setPartyId(String value) {
    values.put("partyId", String.valueOf(value));
  }

  public void setGameRoleGender(String value) {
    values.put("gameRoleGender", String.valueOf(value));
  }

  public void setGameRolePower(String value) {
    values.put("gameRolePower", String.valueOf(value));
  }

  public void setPartyRoleId(String value) {
    values.put("partyRoleId", String.valueOf(value));
  }

  public void setPartyRoleName(String value) {
    values.put("partyRoleName", String.valueOf(value));
  }

  public void setProfessionId(String value) {
    values.put("professionId", String.valueOf(value));
  }

  public void setProfession(String value) {
    values.put("profession", String.valueOf(value));
  }

  public void setFriendlist(String value) {
    values.put("friendlist", String.valueOf(value));
  }

  public String get(String field) {
    return values.get(field);
  }

  @Override public String toString() {
    return values.toString();
  }
}
