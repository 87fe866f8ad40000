package com.jhtools.sdk;

/**
 * STAND-IN for the JHTools SDK: the order a game hands to pay.
 */
public class JHToolsPayParams {
  private int buyNum;
  private int coinNum;
  private int price;
  private int roleLevel;
  private String extension;
  private String productId;
  private String productName;
  private String productDesc;
  private String roleId;
  private String roleName;
  private String serverId;
  private String serverName;
  private String vip;
  private String payNotifyUrl;

  public void setBuyNum(int buyNum) { this.buyNum = buyNum; }
  public void setCoinNum(int coinNum) { this.coinNum = coinNum; }
  public void setExtension(String extension) { this.extension = extension; }
  public void setPrice(int price) { this.price = price; }
  public void setProductId(String productId) { this.productId = productId; }
  public void setProductName(String productName) { this.productName = productName; }
  public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
  public void setRoleId(String roleId) { this.roleId = roleId; }
  public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
  public void setRoleName(String roleName) { this.roleName = roleName; }
  public void setServerId(String serverId) { this.serverId = serverId; }
  public void setServerName(String serverName) { this.serverName = serverName; }
  public void setVip(String vip) { this.vip = vip; }
  public void setPayNotifyUrl(String payNotifyUrl) { this.payNotifyUrl = payNotifyUrl; }

  public int getBuyNum() { return buyNum; }
  public int getPrice() { return price; }
  public String getProductId() { return productId; }
  public String getPayNotifyUrl() { return payNotifyUrl; }
}
