package com.jhtools.sdk;

/**
 * STAND-IN for the JHTools SDK: the role data a game submits.
 */
public class JHToolsUserExtraData {
  private int dataType;
  private int moneyNum;
  private int serverID;
  private long roleCreateTime;
  private long roleLevelUpTime;
  private String roleID;
  private String roleName;
  private String roleLevel;
  private String serverName;
  private String power;
  private String vip;

  public void setDataType(int dataType) { this.dataType = dataType; }
  public void setMoneyNum(int moneyNum) { this.moneyNum = moneyNum; }
  public void setRoleCreateTime(long roleCreateTime) { this.roleCreateTime = roleCreateTime; }
  public void setRoleID(String roleID) { this.roleID = roleID; }
  public void setRoleName(String roleName) { this.roleName = roleName; }
  public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
  public void setRoleLevelUpTime(long roleLevelUpTime) { this.roleLevelUpTime = roleLevelUpTime; }
  public void setServerID(int serverID) { this.serverID = serverID; }
  public void setServerName(String serverName) { this.serverName = serverName; }
  public void setPower(String power) { this.power = power; }
  public void setVip(String vip) { this.vip = vip; }

  public String getRoleID() { return roleID; }
  public int getServerID() { return serverID; }
  public long getRoleLevelUpTime() { return roleLevelUpTime; }
}
