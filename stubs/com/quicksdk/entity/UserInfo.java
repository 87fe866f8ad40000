/** STAND-IN for the QuickSDK channel SDK (called members only); see stubs/com/quicksdk/Sdk.java. */
package com.quicksdk.entity;

/** A signed-in channel account: its uid and the token the channel issued. */
public class UserInfo {

  private final String uid;
  private final String token;

  public UserInfo(String uid, String token) {
    this.uid = uid;
    this.token = token;
  }

  public String getUID() {
    return uid;
  }

  public String getToken() {
    return token;
  }
}
