/*
 * Checks that JHToolMySDK forwards each platform result to Unity as a JSON text sent to the
 * MelleRel object's JHSDK_Callback. Each message has a type number per call (0 init, 1 login, 2
 * pay, 3 logout, 4 prevent addiction, 5 switch, 6 exit) and, where there is one, a result object.
 * JHToolsPlatform is handed an account with handAccount beforehand, and it keeps the last pay and
 * extra data so tests can read what reached it. setUp clears UnityPlayer.SENT and inits the SDK,
 * so every test starts with just the init message.
 */
package com.elvano.dmbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jhtools.sdk.JHToolsPayParams;
import com.jhtools.sdk.JHToolsUserExtraData;
import com.jhtools.sdk.platform.JHToolsPlatform;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JHToolMySDKTest {
  private Activity activity;

  @Before
  public void setUp() {
    UnityPlayer.SENT.clear();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    JHToolMySDK.getInstance().init(activity);
  }

  /**
   * SENT holds one array per message: object, method and text. Only the newest message is read.
   */
  private static String lastText() {
    String[] sent = UnityPlayer.SENT.get(UnityPlayer.SENT.size() - 1);
    assertEquals("MelleRel", sent[0]);
    assertEquals("JHSDK_Callback", sent[1]);
    return sent[2];
  }

  /** The last message's result, after checking its type. */
  private static JSONObject lastResult(int type) {
    // Messages that carry only a type, such as logout, have no result object and are read with
    // lastText instead.
    JSONObject message = JSON.parseObject(lastText());
    assertEquals(type, message.getIntValue("type"));
    return message.getJSONObject("result");
  }

  /**
   * The account must be handed before login, since login sends whatever account the platform
   * holds.
   */
  private static void signIn(String name, boolean preventAddiction) {
    JHToolsPlatform.handAccount(name, preventAddiction);
    JHToolMySDK.login();
  }

  @Test
  public void initSendsThePlatformsResult() {
    assertEquals(1, UnityPlayer.SENT.size());
    JSONObject result = lastResult(0);
    assertEquals(JHToolsPlatform.INIT_SUCCESS, result.getIntValue("code"));
    assertEquals("init " + activity.getPackageName(), result.getString("msg"));
  }

  @Test
  public void loginSendsTheHandedAccount() {
    signIn("ann", false);
    JSONObject result = lastResult(1);
    assertEquals("ann", result.getString("name"));
    assertEquals("ann", result.getString("channelUserName"));
    assertEquals(activity.getPackageName(), result.getString("appID"));
    assertFalse(result.getString("token").isEmpty());
  }

  @Test
  public void loginWithoutAccountSendsOnlyTheTypeAndShowsToast() {
    JHToolMySDK.login();
    // With no account handed, login sends just the type with no result object, and shows a toast.
    assertEquals("{\"type\":1}", lastText());
    assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void callsBeforeInitSendNothing() {
    // With context null, login and SendMsg send nothing, so SENT keeps only setUp's init message.
    // The handed account stays with the platform and is sent once init has run again.
    JHToolMySDK.context = null;
    JHToolsPlatform.handAccount("early", false);
    JHToolMySDK.login();
    JHToolMySDK.SendMsg(3);
    assertEquals(1, UnityPlayer.SENT.size());
    JHToolMySDK.getInstance().init(activity);
    JHToolMySDK.login();
    assertEquals("early", lastResult(1).getString("name"));
  }

  @Test
  public void submitExtraDataReachesThePlatformStampedNow() {
    // Taken in seconds to match roleLevelUpTime. The 5 passed in is replaced with the current
    // time, so the stored value must lie between the two reads.
    long before = System.currentTimeMillis() / 1000;
    JHToolMySDK.submitExtraData("{\"dataType\":3,\"roleID\":\"r9\",\"serverID\":7,\"roleLevelUpTime\":5}");
    java.util.List<JHToolsUserExtraData> kept = JHToolsPlatform.getInstance().getExtraData();
    JHToolsUserExtraData data = kept.get(kept.size() - 1);
    assertEquals("r9", data.getRoleID());
    assertEquals(7, data.getServerID());
    assertTrue(data.getRoleLevelUpTime() >= before
        && data.getRoleLevelUpTime() <= System.currentTimeMillis() / 1000);
  }

  @Test
  public void payHandsTheOrderAndSendsTheAnswer() {
    JHToolMySDK.pay("{\"productId\":\"gem_60\",\"price\":600,\"payNotifyUrl\":\"http://127.0.0.1/notify\"}");
    JHToolsPayParams params = JHToolsPlatform.getInstance().getLastPay();
    assertEquals("gem_60", params.getProductId());
    assertEquals(600, params.getPrice());
    assertEquals("http://127.0.0.1/notify", params.getPayNotifyUrl());
    JSONObject result = lastResult(2);
    assertEquals(JHToolsPlatform.PAY_UNPAID, result.getIntValue("code"));
    assertEquals("unpaid gem_60 x1 price 600", result.getString("msg"));
  }

  @Test
  public void payQuantityIsAlwaysOneAndEmptyNotifyUrlStaysUnset() {
    // The buyNum of 5 is ignored and the quantity is 1. The empty payNotifyUrl leaves the field
    // null rather than empty.
    JHToolMySDK.pay("{\"productId\":\"gem_60\",\"buyNum\":5,\"payNotifyUrl\":\"\"}");
    JHToolsPayParams params = JHToolsPlatform.getInstance().getLastPay();
    assertEquals(1, params.getBuyNum());
    assertNull(params.getPayNotifyUrl());
  }

  @Test
  public void preventAddictionIsSentOnlyWhenTheAccountHasIt() {
    signIn("kid", true);
    JHToolMySDK.queryPreventAddiction();
    assertEquals("{\"type\":4}", lastText());
    signIn("adult", false);
    // Counted after the second sign-in, so only a message from the query itself could change the
    // count.
    int count = UnityPlayer.SENT.size();
    JHToolMySDK.queryPreventAddiction();
    assertEquals(count, UnityPlayer.SENT.size());
  }

  @Test
  public void switchAccountSendsTheNewAccount() {
    signIn("bob", false);
    // The new account is handed after sign-in, so switchAccount must send carl rather than the bob
    // already logged in.
    JHToolsPlatform.handAccount("carl", false);
    JHToolMySDK.switchAccount();
    assertEquals("carl", lastResult(5).getString("name"));
  }

  @Test
  public void logoutAndExitSendOnlyTheirTypes() {
    signIn("dan", false);
    JHToolMySDK.logout();
    assertEquals("{\"type\":3}", lastText());
    JHToolMySDK.exitGame();
    assertEquals("{\"type\":6}", lastText());
  }

  @Test
  public void deviceIdStaysTheSame() {
    // Two reads must match, so the id is not made fresh per call.
    String id = JHToolMySDK.getDeviceID();
    assertFalse(id.isEmpty());
    assertEquals(id, JHToolMySDK.getDeviceID());
  }
}
