package com.jhtools.sdk.platform;

import android.app.Activity;

import com.jhtools.sdk.JHToolsPayParams;
import com.jhtools.sdk.JHToolsUserExtraData;
import com.jhtools.sdk.verify.JHToolsToken;
import com.jhtools.sdk.verify.JHToolsVerify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN for the JHTools SDK platform. It signs in only an account a test or example handed it
 * (handAccount), else login fails with status 5; it answers every pay unpaid; it keeps the extra
 * data and the last order it is sent.
 */
public class JHToolsPlatform {
  public static final int INIT_SUCCESS = 1;
  public static final int INIT_FAILED = 2;
  public static final int LOGIN_SUCCESS = 4;
  public static final int LOGIN_FAILED = 5;
  public static final int PAY_UNPAID = 11;
  static final String CHANNEL_ID = "standin";

  private static final JHToolsPlatform instance = new JHToolsPlatform();
  private static String handedName;
  private static boolean handedPreventAddiction;

  private final Map<String, Long> created = new HashMap<>();
  private final List<JHToolsUserExtraData> extraData = new ArrayList<>();
  private JHToolsInitV2Listener listener;
  private String appId;
  private JHToolsToken current;
  private boolean preventAddiction;
  private JHToolsPayParams lastPay;

  public static JHToolsPlatform getInstance() {
    return instance;
  }

  /** Only tests and examples call this: the account the next login or account switch signs in. */
  public static void handAccount(String name, boolean preventAddiction) {
    handedName = name;
    handedPreventAddiction = preventAddiction;
  }

  public void init(Activity activity, JHToolsInitV2Listener listener) {
    this.listener = listener;
    if (activity == null) {
      listener.onInitResult(INIT_FAILED, "no activity");
      return;
    }
    appId = activity.getPackageName();
    listener.onInitResult(INIT_SUCCESS, "init " + appId);
  }

  public void login(Activity activity) {
    JHToolsToken token = signIn();
    listener.onLoginResult(token == null ? LOGIN_FAILED : LOGIN_SUCCESS, token);
  }

  public void switchAccount() {
    JHToolsToken token = signIn();
    if (token == null) {
      listener.onLoginResult(LOGIN_FAILED, null);
    } else {
      listener.onSwitchAccount(token);
    }
  }

  private JHToolsToken signIn() {
    if (handedName == null) {
      return null;
    }
    long now = System.currentTimeMillis() / 1000;
    if (!created.containsKey(handedName)) {
      created.put(handedName, now);
    }
    current = new JHToolsToken(handedName.hashCode() & 0x7fffffff, appId, CHANNEL_ID, handedName,
        UUID.randomUUID().toString(), created.get(handedName), now);
    preventAddiction = handedPreventAddiction;
    handedName = null;
    return current;
  }

  public void logout() {
    if (current != null) {
      current = null;
      listener.onLogout();
    }
  }

  public void queryPreventAddictionInfo() {
    listener.onPreventAddictionResult(new JHToolsVerify(current != null && preventAddiction));
  }

  public void exitGame(JHToolsExitListener exitListener) {
    exitListener.onGameExit();
  }

  public void submitExtraData(JHToolsUserExtraData data) {
    extraData.add(data);
  }

  public List<JHToolsUserExtraData> getExtraData() {
    return extraData;
  }

  public void pay(Activity activity, JHToolsPayParams params) {
    lastPay = params;
    listener.onPayResult(PAY_UNPAID, "unpaid " + params.getProductId() + " x" + params.getBuyNum()
        + " price " + params.getPrice());
  }

  public JHToolsPayParams getLastPay() {
    return lastPay;
  }
}
