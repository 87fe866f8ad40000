/** STAND-IN for the QuickSDK channel SDK (called members only); see stubs/com/quicksdk/Sdk.java. */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Channel accounts: signs in only an account an example/test handed it, and issues its token. */
public class User {

  private static final User INSTANCE = new User();

  /** uid -> token of the signed-in accounts; the stand-in verify service checks against it. */
  private static final Map<String, String> ISSUED = new ConcurrentHashMap<>();

  private static String handed;

  private String uid;

  private String lastRoleUpload;

  public static User getInstance() {
    return INSTANCE;
  }

  /** For examples/tests only: the player signs in with this account at the next login or switch. */
  public static synchronized void handAccount(String uid) {
    handed = uid;
  }

  /** For examples/tests only: the player switches, in the channel's own page, to the handed account. */
  public static void switchAccount() {
    UserInfo userInfo = INSTANCE.signIn();
    if (userInfo == null) {
      QuickSDK.getInstance().switchAccountNotifier.onFailed("-1", "no account handed in");
    } else {
      QuickSDK.getInstance().switchAccountNotifier.onSuccess(userInfo);
    }
  }

  /** For the stand-in verify service: whether the channel issued this token to this uid. */
  public static boolean isIssued(String uid, String token) {
    return uid != null && token != null && token.equals(ISSUED.get(uid));
  }

  private UserInfo signIn() {
    String account;
    synchronized (User.class) {
      account = handed;
      handed = null;
    }
    if (account == null) {
      return null;
    }
    if (uid != null) {
      ISSUED.remove(uid);
    }
    uid = account;
    String token = UUID.randomUUID().toString();
    ISSUED.put(uid, token);
    return new UserInfo(uid, token);
  }

  public void login(Activity activity) {
    UserInfo userInfo = Sdk.getInstance().isInitialized() ? signIn() : null;
    if (userInfo == null) {
      QuickSDK.getInstance().loginNotifier.onFailed("-1", Sdk.getInstance().isInitialized() ? "no account handed in" : "not initialized");
    } else {
      QuickSDK.getInstance().loginNotifier.onSuccess(userInfo);
    }
  }

  public void logout(Activity activity) {
    if (uid == null) {
      QuickSDK.getInstance().logoutNotifier.onFailed("-1", "not logged in");
      return;
    }
    ISSUED.remove(uid);
    uid = null;
    QuickSDK.getInstance().logoutNotifier.onSuccess();
  }

  public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) {
    lastRoleUpload = (isCreate ? "create " : "update ") + roleInfo;
  }

  /** What the last role upload said: "create {..}" or "update {..}". */
  public String lastRoleUpload() {
    return lastRoleUpload;
  }
}
