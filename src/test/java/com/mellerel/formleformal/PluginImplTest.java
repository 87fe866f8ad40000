/*
 * Exercises the PluginImpl plug-in end to end. Each test configures PlatformModule with an
 * sdk_list entry naming the plug-in as sdk 52, calls callFunction as the game would, and waits for
 * the callback results. Login verification and order creation go through StubService routes, whose
 * answers decide several of the codes checked here. User, Payment, QuickSDK and Sdk are driven
 * directly to hand in accounts, read uploads and toggle dialogs. Shared singletons persist across
 * tests, so results are read relative to earlier state.
 */
package com.mellerel.formleformal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.elvano.stub.StubService;
import com.elvano.su.platform.utils.PluginTools;
import com.mellerel.bcore.platform.PlatformHandler;
import com.mellerel.bcore.platform.PlatformModule;
import com.mellerel.bcore.platform.internal.PlatformData;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The QuickSDK plug-in as the game reaches it: through PlatformModule's callFunction. */
@RunWith(RobolectricTestRunner.class)
public class PluginImplTest {

  /**
   * Copy-on-write lets await remove an entry while iterating, and lets the callback add from
   * another thread, without a ConcurrentModificationException.
   */
  private final List<String> heard = new CopyOnWriteArrayList<>();

  private final PlatformModule module = PlatformModule.getInstance();

  private Activity activity;

  /** Configures and inits the module with a fresh plug-in; productkey "" makes channel init fail. */
  private void start(String privacy, String autologin, String productKey) throws Exception {
    // The private static instance field of PluginImpl is nulled by reflection before the module is
    // configured again.
    Field instance = PluginImpl.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    StubService.start();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    JSONObject extr = new JSONObject().put("productcode", "81726354").put("productkey", productKey)
        .put("notifyurl", "https://pay.example/notify/").put("autologin", autologin).put("mellerel_users_privacy", privacy);
    // The verify route joins sdk_id 52 and the uid with an underscore, giving values like
    // 52_player-1. The payment's callbackUrl is notifyurl followed by osdk_conf_id 3001.
    JSONObject config = new JSONObject().put("osdk_conf_id", "3001").put("sdk_list",
        new JSONArray().put(new JSONObject().put("sdk_id", "52").put("name", "com.mellerel.formleformal.PluginImpl").put("extr", extr)));
    module.attachBaseContext(activity.getApplication(), activity, config.toString());
    // Each callback result is recorded as the method name, a space and the result text, which
    // await later splits apart.
    module.init(activity, Collections.singletonMap("game_id", "1001"), (name, method, result) -> heard.add(method + " " + result));
  }

  private void startAndInit(String autologin) throws Exception {
    // Privacy 1 skips the channel privacy dialog that privacy 0 brings up, and init code 1 is
    // success.
    start("1", autologin, "5f1c0e2a");
    module.callFunction("init", null);
    assertEquals(1, await("init").getInt("code"));
  }

  /** The next result of method the game hears (bounded wait), removed from what was heard. */
  private JSONObject await(String method) throws Exception {
    for (int i = 0; i < 500; i++) {
      // Idling the main looper runs work posted there, so callbacks delivered through it reach
      // heard between sleeps. 500 rounds of 10 ms bound the wait to about five seconds.
      shadowOf(Looper.getMainLooper()).idle();
      for (String entry : heard) {
        // The trailing space keeps a method name from matching a longer one that begins with it.
        // Removing the entry lets a later await for the same method find the next result.
        if (entry.startsWith(method + " ")) {
          heard.remove(entry);
          return new JSONObject(entry.substring(method.length() + 1));
        }
      }
      Thread.sleep(10);
    }
    throw new AssertionError("game heard no " + method + "; heard " + heard);
  }

  private void login(String uid) throws Exception {
    // Without an account handed in, login fails with -10104, as loginFailures shows.
    User.handAccount(uid);
    module.callFunction("login", null);
    assertEquals(1, await("login").getInt("code"));
  }

  private void answerDialog(int button) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    dialog.getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void initSavesTheAgreementAndTellsTheGame() throws Exception {
    start("1", "1", "5f1c0e2a");
    assertFalse(PlatformHandler.getInstance().isRead());
    module.callFunction("checkPAStatus", new HashMap<>());
    // Before init the agreement reads 0. Init reports checkPAStatus 1 ahead of its own result and
    // leaves the agreement marked read.
    assertEquals(0, await("checkPAStatus").getInt("code"));
    module.callFunction("init", null);
    assertEquals(1, await("checkPAStatus").getInt("code"));
    assertEquals(1, await("init").getInt("code"));
    assertTrue(PlatformHandler.getInstance().isRead());
    module.callFunction("checkPAStatus", new HashMap<>());
    assertEquals(1, await("checkPAStatus").getInt("code"));
  }

  @Test
  public void initFailuresReachTheGameAs10014() throws Exception {
    start("1", "1", "");
    module.callFunction("init", null);
    JSONObject result = await("init");
    assertEquals(-10014, result.getInt("code"));
    assertEquals("init failed|-1|productcode or productkey missing", result.getString("msg"));
    assertFalse(PlatformHandler.getInstance().isRead());
  }

  @Test
  public void channelPrivacyDialogComesFirstAndItsRefusalGives10014() throws Exception {
    start("0", "1", "5f1c0e2a");
    module.callFunction("init", null);
    answerDialog(AlertDialog.BUTTON_NEGATIVE);
    assertEquals(-10014, await("init").getInt("code"));
    assertFalse(PlatformHandler.getInstance().isRead());

    // A refusal leaves the agreement unread, so the next init shows the dialog again.
    module.callFunction("init", null);
    answerDialog(AlertDialog.BUTTON_POSITIVE);
    assertEquals(1, await("init").getInt("code"));
  }

  @Test
  public void loginIsVerifiedBeforeTheGameHearsIt() throws Exception {
    startAndInit("1");
    User.handAccount("player-1");
    module.callFunction("login", null);
    JSONObject result = await("login");
    assertEquals(1, result.getInt("code"));
    assertEquals("52_player-1", result.getJSONObject("data").getString("osdk_user_id"));
    assertEquals("52_player-1", PlatformData.getInstance().getGameData().getOsdkUserId());
  }

  @Test
  public void loginFailures() throws Exception {
    startAndInit("1");
    module.callFunction("login", null);
    JSONObject result = await("login");
    assertEquals(-10104, result.getInt("code"));
    assertEquals("login failde|-1|no account handed in", result.getString("msg"));

    // a token the channel did not issue is refused by the verify service
    PluginTools.loginVerify("player-2", PluginBase.assembleLoginPlatformParam("player-2", "forged"));
    // The verify route checks User.isIssued and answers code 1 with token not valid for player-2.
    // That reaches the game as -10103, with login verify failed put in front of the route's
    // message.
    result = await("login");
    assertEquals(-10103, result.getInt("code"));
    assertEquals("login verify failed|token not valid for player-2", result.getString("msg"));
  }

  @Test
  public void logoutTypeFollowsAutologin() throws Exception {
    startAndInit("0");
    login("player-3");
    // With autologin 0, logout reports type 110 and getLogoutType 114. With autologin 1 it reports
    // 109, and a second logout with no one logged in gives -10304.
    module.callFunction("logout", null);
    assertEquals(110, await("logout").getInt("type"));
    assertEquals(114, module.callFunction("getLogoutType", null));

    // startAndInit runs start again, so the autologin 1 half is configured from scratch.
    startAndInit("1");
    login("player-3");
    module.callFunction("logout", null);
    assertEquals(109, await("logout").getInt("type"));
    module.callFunction("logout", null);
    assertEquals(-10304, await("logout").getInt("code"));
  }

  @Test
  public void switchAccountVerifiesTheNewAccountOnlyWithAutologin() throws Exception {
    startAndInit("0");
    login("player-4");
    User.handAccount("player-5");
    User.switchAccount();
    assertEquals(110, await("logout").getInt("type"));
    shadowOf(Looper.getMainLooper()).idle();
    // heard holding no login entry after idling shows that with autologin 0 the switch ends at
    // logout.
    assertFalse(heard.toString(), heard.toString().contains("login"));

    startAndInit("1");
    User.handAccount("player-6");
    User.switchAccount();
    assertEquals(110, await("logout").getInt("type"));
    // With autologin 1 the handed-in account is verified, so the game hears login for 52_player-6
    // after the logout.
    assertEquals("52_player-6", await("login").getJSONObject("data").getString("osdk_user_id"));
  }

  private Map<String, Object> payment(String amount) {
    Map<String, Object> pay = new HashMap<>();
    pay.put("amount", amount);
    pay.put("productId", "gem_60");
    pay.put("productName", "60 gems");
    pay.put("productDesc", "gems");
    pay.put("gameHasBalance", "0");
    return pay;
  }

  @Test
  public void payGetsAnOrderIdThenPaysWithTheRoleAndOrder() throws Exception {
    startAndInit("1");
    login("player-7");
    // enterGame supplies the role and server. The payment later carries them as gameRoleID r-7 and
    // as serverID 000000123, the dealServerId form.
    module.callFunction("enterGame", new HashMap<>(Map.of("roleId", "r-7", "serverId", "1001000000123")));
    module.callFunction("pay", payment("9.99"));
    JSONObject result = await("pay");
    assertEquals(-10204, result.getInt("code"));
    // The order id follows the order route's sdk_id-currentTimeMillis-counter form, so it reads 52
    // followed by two runs of digits.
    assertTrue(result.getString("msg"), result.getString("msg").matches("onPayFailed\\|52-\\d+-\\d+\\|unpaid\\|"));
    String sent = Payment.getInstance().lastPayment();
    assertTrue(sent, sent.contains("amount=9.0,"));
    assertTrue(sent, sent.contains("callbackUrl=https://pay.example/notify/3001}"));
    assertTrue(sent, sent.contains("serverID=000000123,"));
    assertTrue(sent, sent.contains("gameRoleID=r-7,"));

    // After Payment.payNext the next pay is expected to succeed with code 1 and to send a
    // different payment.
    Payment.payNext();
    module.callFunction("pay", payment("6"));
    assertEquals(1, await("pay").getInt("code"));
    assertFalse(sent.equals(Payment.getInstance().lastPayment()));
  }

  @Test
  public void orderRefusedWithoutAnAccountGives10203() throws Exception {
    startAndInit("1");
    // The game data is shared, so osdkUserId is emptied explicitly. The order route refuses an
    // empty osdk_user_id, which reaches the game as -10203.
    PlatformData.getInstance().getGameData().putAll(Collections.singletonMap("osdkUserId", ""));
    module.callFunction("pay", payment("6"));
    assertEquals(-10203, await("pay").getInt("code"));
  }

  @Test
  public void exitAtOnceOrThroughTheChannelsExitPage() throws Exception {
    startAndInit("1");
    module.callFunction("exit", null);
    assertEquals(105, await("exit").getInt("code"));

    // Without the exit dialog, exit answers 105 at once. With it, confirming gives 103 and
    // cancelling gives -10404.
    QuickSDK.getInstance().setShowExitDialog(true);
    try {
      module.callFunction("exit", null);
      answerDialog(AlertDialog.BUTTON_POSITIVE);
      assertEquals(103, await("exit").getInt("code"));
      module.callFunction("exit", null);
      answerDialog(AlertDialog.BUTTON_NEGATIVE);
      assertEquals(-10404, await("exit").getInt("code"));
    } finally {
      // QuickSDK is shared by every test, so the dialog setting is restored even when an assertion
      // fails.
      QuickSDK.getInstance().setShowExitDialog(false);
    }
  }

  @Test
  public void roleUploadsCarryTheGameData() throws Exception {
    startAndInit("1");
    Map<String, Object> role = new HashMap<>(Map.of("roleName", "Mira", "roleLevel", "12", "serverId", "1001000000123"));
    module.callFunction("createRole", role);
    String upload = User.getInstance().lastRoleUpload();
    assertTrue(upload, upload.startsWith("create {serverID=000000123,") && upload.contains("gameUserLevel=12,"));
    // levelUp's opSid 77 shows up as serverID in the update upload, while createRole's
    // 1001000000123 showed up as 000000123.
    module.callFunction("levelUp", new HashMap<>(Map.of("roleLevel", "13", "opSid", "77")));
    upload = User.getInstance().lastRoleUpload();
    assertTrue(upload, upload.startsWith("update {serverID=77,") && upload.contains("gameUserLevel=13,"));
    module.callFunction("enterGame", new HashMap<>(Map.of("roleName", "Nia")));
    assertTrue(User.getInstance().lastRoleUpload().contains("gameRoleName=Nia,"));
  }

  @Test
  public void dealServerIdDropsThePrefixOnlyBeyondIntRange() {
    PluginImpl plugin = PluginImpl.getInstance();
    // 1001000000123 is larger than Integer.MAX_VALUE, 2147483647, so the leading 1001 is dropped.
    // Values within int range, negative numbers, non-numeric text and null come back unchanged.
    assertEquals("000000123", plugin.dealServerId("1001000000123"));
    assertEquals("2147483647", plugin.dealServerId("2147483647"));
    assertEquals("-5", plugin.dealServerId("-5"));
    assertEquals("s-1", plugin.dealServerId("s-1"));
    assertNull(plugin.dealServerId(null));
  }

  @Test
  public void lifecycleReachesTheChannel() throws Exception {
    startAndInit("1");
    // Sdk keeps its lifecycle list across tests, so only the entries added after before are
    // compared.
    int before = Sdk.getInstance().lifecycle().size();
    for (String event : new String[] {"onCreate", "onStart", "onRestart", "onResume", "onPause", "onStop", "onDestroy"}) {
      module.callFunction(event, null);
    }
    module.callFunction("onNewIntent", Collections.singletonMap("intent", new Intent()));
    module.callFunction("onActivityResult", new HashMap<>(Map.of("requestCode", 7, "resultCode", -1)));
    module.callFunction("onRequestPermissionsResult", new HashMap<>(Map.of("requestCode", 8,
        "permissions", new String[] {"android.permission.CAMERA"}, "grantResults", new int[] {0})));
    List<String> events = Sdk.getInstance().lifecycle();
    assertEquals(Arrays.asList("onCreate", "onStart", "onRestart", "onResume", "onPause", "onStop", "onDestroy",
        "onNewIntent", "onActivityResult 7", "onRequestPermissionsResult 8"), events.subList(before, events.size()));
  }

  @Test
  public void channelAppInstalledAndLaunched() throws Exception {
    startAndInit("1");
    // isAppInstalled is false until a package named Extend.CHANNEL_APP is installed in the shadow
    // package manager.
    assertEquals(false, module.callFunction("isAppInstalled", new HashMap<>()));
    PackageInfo channelApp = new PackageInfo();
    channelApp.packageName = Extend.CHANNEL_APP;
    shadowOf(activity.getPackageManager()).installPackage(channelApp);
    assertEquals(true, module.callFunction("isAppInstalled", new HashMap<>()));

    module.callFunction("launchOrDownloadApp", new HashMap<>(Map.of("schemeUrl", "channel://open?id=3")));
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertNotNull(started);
    // With the channel app installed, launchOrDownloadApp is expected to start an ACTION_VIEW
    // intent whose data is the schemeUrl.
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals("channel://open?id=3", started.getDataString());
  }
}
