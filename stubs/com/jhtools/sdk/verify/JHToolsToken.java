package com.jhtools.sdk.verify;

/**
 * STAND-IN for the JHTools SDK: the signed-in account as the platform reports it.
 */
public class JHToolsToken {
  private final int userId;
  private final String appId;
  private final String channelID;
  private final String name;
  private final String token;
  private final long createTime;
  private final long lastLoginTime;

  public JHToolsToken(int userId, String appId, String channelID, String name, String token,
      long createTime, long lastLoginTime) {
    this.userId = userId;
    this.appId = appId;
    this.channelID = channelID;
    this.name = name;
    this.token = token;
    this.createTime = createTime;
    this.lastLoginTime = lastLoginTime;
  }

  public int getUserId() { return userId; }
  public String getAppId() { return appId; }
  public String getChannelID() { return channelID; }
  public String getChannelUserID() { return channelID + "_" + userId; }
  public String getChannelUserName() { return name; }
  public String getChannelUserNick() { return name; }
  public long getCreateTime() { return createTime; }
  public long getLastLoginTime() { return lastLoginTime; }
  public String getName() { return name; }
  public String getToken() { return token; }
}
