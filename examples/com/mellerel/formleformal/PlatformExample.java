/*
 * Runs PlatformModule with the PluginImpl plug-in under Robolectric as a game would: attach with a
 * JSON config naming the plug-in, init with host values and a listener, then init, login,
 * enterGame, levelUp, pay, logout and exit through callFunction. After the role and payment steps
 * it prints what the plug-in's User and Payment classes last received. It ends by sending a
 * monitor report and an error report through PlatformReportUtils, then printing the events
 * StubService collected during this run.
 */
package com.mellerel.formleformal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elvano.stub.StubService;
import com.mellerel.bcore.platform.PlatformModule;
import com.mellerel.bcore.platform.internal.common.tools.PlatformReportUtils;
import com.quicksdk.Payment;
import com.quicksdk.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's side of the MelleRel platform with its QuickSDK plug-in: configures and inits the
 * platform module, then drives the plug-in through callFunction and prints what the game hears.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformExample {

  /**
   * Copy-on-write, so the listener can add from any thread while call reads sublists of it.
   */
  private final List<String> heard = new CopyOnWriteArrayList<>();

  @Test
  public void run() throws Exception {
    StubService service = StubService.start();
    // Events collected before this point are skipped when printing at the end.
    int collected = service.collected().size();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    PlatformModule module = PlatformModule.getInstance();

    String config = "{\"osdk_conf_id\":\"3001\",\"sdk_list\":[{\"sdk_id\":\"52\",\"name\":\"com.mellerel.formleformal.PluginImpl\","
        + "\"extr\":{\"productcode\":\"81726354\",\"productkey\":\"5f1c0e2a\",\"notifyurl\":\"https://pay.example/notify/\","
        + "\"autologin\":\"1\",\"mellerel_users_privacy\":\"1\"}}]}";
    System.out.println("module config: " + config);
    module.attachBaseContext(activity.getApplication(), activity, config);
    Map<String, String> hostConfig = new HashMap<>();
    hostConfig.put("opid", "7");
    hostConfig.put("game_id", "1001");
    module.init(activity, hostConfig, (name, method, result) -> {
      System.out.println("game hears " + name + "." + method + " " + result);
      // Only the method name is kept, because call waits on that name.
      heard.add(method);
    });

    call(module, "init", null, "init");
    User.handAccount("player-7");
    System.out.println("QuickSDK stand-in handed account player-7");
    call(module, "login", null, "login");

    Map<String, Object> gameData = new HashMap<>();
    gameData.put("accountId", "acc-7");
    gameData.put("roleId", "r-1");
    gameData.put("roleName", "Mira");
    gameData.put("roleLevel", "12");
    gameData.put("serverId", "1001000000123");
    gameData.put("serverName", "S123");
    // With no awaited method, enterGame and levelUp return without waiting, and the upload is read
    // straight after.
    call(module, "enterGame", gameData, null);
    System.out.println("channel role upload: " + User.getInstance().lastRoleUpload());
    // A mutable copy, since Map.of gives an unmodifiable map.
    call(module, "levelUp", new HashMap<>(Map.of("roleLevel", "13")), null);
    System.out.println("channel role upload: " + User.getInstance().lastRoleUpload());

    Map<String, Object> pay = new HashMap<>();
    pay.put("amount", "6.0");
    pay.put("productId", "gem_60");
    pay.put("productName", "60 gems");
    pay.put("productDesc", "a pouch of gems");
    pay.put("pointRate", "10");
    pay.put("pointName", "gem");
    pay.put("callbackUrl", "");
    pay.put("extraParam", "ex-1");
    pay.put("gameHasBalance", "0");
    call(module, "pay", pay, "pay");
    System.out.println("channel payment: " + Payment.getInstance().lastPayment());

    call(module, "logout", null, "logout");
    // Printed from the return value of callFunction, not from the listener.
    System.out.println("logout type: " + module.callFunction("getLogoutType", null));
    call(module, "exit", null, "exit");

    Map<String, Object> monitor = new HashMap<>();
    monitor.put("step", "example");
    PlatformReportUtils.reportMonitor(monitor);
    Map<String, Object> error = new HashMap<>();
    error.put("error", "example error");
    PlatformReportUtils.reportError(error);
    // Waits up to 250 × 20 ms = 5 s for two events beyond the count taken at the start.
    for (int i = 0; i < 250 && service.collected().size() < collected + 2; i++) {
      Thread.sleep(20);
    }
    // Only the events added during this run, starting from the index counted at the start.
    for (JSONObject event : service.collected().subList(collected, service.collected().size())) {
      System.out.println("collect service received " + event.getString("event_id") + " " + event.getString("extra"));
    }
  }

  /** Calls the module, then waits (bounded) until the game heard the result of awaited. */
  private void call(PlatformModule module, String method, Map<String, Object> map, String awaited) throws Exception {
    System.out.println("game calls " + method + (map == null ? "" : " " + map));
    // Only entries added after this point count, so an earlier result with the same name can't end
    // the wait.
    int before = heard.size();
    module.callFunction(method, map);
    // With awaited null there is no wait; otherwise it runs up to 500 rounds of the main looper
    // with 10 ms sleeps, about 5 s, and ends silently if the result never comes.
    for (int i = 0; awaited != null && i < 500 && !heard.subList(before, heard.size()).contains(awaited); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }
}
