/*
 * A plain data holder that GServerSDK fills from reports or service answers and GSDBUtil stores as
 * a table row. Its getters and setters map readable names onto the short column fields without any
 * checks.
 */
package com.elvano.gserver.entity;

/**
 * A cached role: one row of the local store, the field names being its columns. is_legal: the
 * service listed the role with its server; up: the service holds its latest values; cr: created
 * here and not yet sent.
 */
public class GSDBRole {

  /**
   * Row id; this class has no getter or setter for it.
   */
  private long id;

  private String g_id;

  private String u_id;

  private String s_id;

  private String r_id;

  /**
   * Together with g_id it scopes uploads and role queries.
   */
  private String o_id;

  private String r_n;

  /**
   * Level and VIP level; fromJson gives 0 when the answer lacks them.
   */
  private int lv;

  private int vip;

  /**
   * Extra text; fromJson keeps null rather than "" when the field is absent.
   */
  private String ext;

  /**
   * Create, modify and login times in milliseconds, 0 when unset.
   */
  private long c_t;

  /**
   * toDBRole sets it to the conversion time, and toJson sends it with each upload.
   */
  private long m_t;

  private long l_t;

  /**
   * Server info as JSON text; GServerSDK's conversions never set it, but toGameRole passes it on.
   */
  private String s_info;

  private boolean is_legal;

  private boolean up;

  private boolean cr;

  public String getGameId() {
    return g_id;
  }

  public void setGameId(String gameId) {
    g_id = gameId;
  }

  public String getUserId() {
    return u_id;
  }

  public void setUserId(String userId) {
    u_id = userId;
  }

  public String getServerId() {
    return s_id;
  }

  public void setServerId(String serverId) {
    s_id = serverId;
  }

  public String getRoleId() {
    return r_id;
  }

  public void setRoleId(String roleId) {
    r_id = roleId;
  }

  public String getOpId() {
    return o_id;
  }

  public void setOpId(String opId) {
    o_id = opId;
  }

  public String getRoleName() {
    return r_n;
  }

  public void setRoleName(String roleName) {
    r_n = roleName;
  }

  public int getRoleLevel() {
    return lv;
  }

  public void setRoleLevel(int roleLevel) {
    lv = roleLevel;
  }

  public int getRoleVip() {
    return vip;
  }

  public void setRoleVip(int roleVip) {
    vip = roleVip;
  }

  public String getExtend() {
    return ext;
  }

  public void setExtend(String extend) {
    ext = extend;
  }

  public long getCreateTime() {
    return c_t;
  }

  public void setCreateTime(long createTime) {
    c_t = createTime;
  }

  public long getModifyTime() {
    return m_t;
  }

  public void setModifyTime(long modifyTime) {
    m_t = modifyTime;
  }

  public long getLoginTime() {
    return l_t;
  }

  public void setLoginTime(long loginTime) {
    l_t = loginTime;
  }

  public String getServerInfo() {
    return s_info;
  }

  public void setServerInfo(String serverInfo) {
    s_info = serverInfo;
  }

  public boolean isLegal() {
    return is_legal;
  }

  public void setLegal(boolean legal) {
    is_legal = legal;
  }

  public boolean isUpdated() {
    return up;
  }

  public void setUpdated(boolean updated) {
    up = updated;
  }

  public boolean isCreated() {
    return cr;
  }

  public void setCreated(boolean created) {
    cr = created;
  }
}
