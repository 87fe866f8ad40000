/*
 * Drives XSDKModule as a host app would, under Robolectric: it starts StubService, attaches and
 * inits the module with a listener, then issues a fixed series of callFunction jobs and prints
 * each listener message in order. Every call builds its parameter map through params, user or
 * role, which layer fixed game keys, a user id and role fields on top of one another. The listener
 * can report from any thread into the heard queue, and await takes messages from it one at a time
 * while running the main looper, so each awaited call prints the oldest message not yet printed.
 */
package com.elvano.bcore.module.xsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elvano.stub.StubService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part for the "xsdk" module: config and init against the stand-in service (debug
 * addresses), then the jobs through callFunction; prints what the host's listener hears.
 */
@RunWith(RobolectricTestRunner.class)
public class XSDKExample {

  /**
   * Unbounded and thread-safe, because the listener may run off the test thread while await polls
   * here.
   */
  private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

  @Test
  public void run() throws Exception {
    StubService service = StubService.start();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    XSDKModule module = XSDKModule.getInstance();
    module.attachBaseContext(activity.getApplication(), activity, "{\"sdk_list\":[{\"extr\":{\"appid\":\"app-1\",\"appkey\":\"key-1\"}}]}");
    Map<String, String> config = new HashMap<>();
    config.put("sp_url_type", "0");
    module.init(activity, config, (name, method, result) -> heard.add(name + "." + method + " -> " + result));

    call(module, "queryServers", "yz_game_id", "");
    call(module, "queryServers", "pageNo", 2, "pageSize", 2, "backColums", "[\"server_name\"]");
    call(module, "queryRecoServers", "isCache", "1");
    call(module, "queryRecoServers", "isCache", "1");
    // These three calls do not await, so any listener message they cause stays queued and is
    // printed by a later await, which always takes the oldest entry.
    module.callFunction("createRole", role("r-1", "1", "Ayla", 1, "roleCreateTime", 1700000000000L));
    module.callFunction("createRole", role("r-2", "3", "Bren", 1, "roleCreateTime", 1700000100000L));
    module.callFunction("enterGame", role("r-2", "3", "Bren", 1));
    module.callFunction("updateRole", role("r-1", "1", "Ayla", 12));
    call(module, "queryRoles", user("u-100"));
    call(module, "queryLastRole", user("u-100"));
    call(module, "transferRoles", user("u-100", "old_osdk_user_id", "u-099"));
    call(module, "deleteRole", role("r-1", "1", "Ayla", 12));
    call(module, "queryRoles", user("u-100"));
    call(module, "deleteRole", role("r-1", "1", "Ayla", 12));
    XSDKHandler.getInstance().checkRoleWithUserId("1001", "7", "", "u-099",
        result -> heard.add("checkRoleWithUserId(u-099) -> " + result));
    System.out.println(await());
    // the failed deleteRole was also reported as a stats event
    for (int i = 0; i < 100 && service.collected().isEmpty(); i++) {
      Thread.sleep(50);
    }
    System.out.println("collect service received: " + service.collected());
  }

  private void call(XSDKModule module, String method, Object... pairs) throws InterruptedException {
    // A single argument is taken as a ready-made map, as built by user or role; otherwise the
    // arguments are key/value pairs, so "isCache", "1" becomes the default params plus isCache.
    Map<String, Object> params = pairs.length == 1 ? (Map<String, Object>) pairs[0] : params(pairs);
    module.callFunction(method, params);
    System.out.println(await());
  }

  private static Map<String, Object> params(Object... pairs) {
    Map<String, Object> params = new HashMap<>();
    params.put("yz_game_id", "1001");
    params.put("opid", "7");
    params.put("opgameid", "0");
    // Pairs are applied after the three defaults and override them, so the first queryServers call
    // sends yz_game_id as an empty string; an odd number of arguments throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < pairs.length; i += 2) {
      params.put((String) pairs[i], pairs[i + 1]);
    }
    return params;
  }

  private static Map<String, Object> user(String userId, Object... pairs) {
    Map<String, Object> params = params(pairs);
    // Set after the pairs, so a pair named osdk_user_id can't change it.
    params.put("osdk_user_id", userId);
    return params;
  }

  private static Map<String, Object> role(String roleId, String serverId, String name, int level, Object... pairs) {
    // Every role belongs to user u-100; extra pairs such as roleCreateTime are kept, while the
    // role fields put below override any pair of the same name.
    Map<String, Object> params = user("u-100", pairs);
    params.put("role_id", roleId);
    params.put("server_id", serverId);
    params.put("role_name", name);
    params.put("level", level);
    params.put("vip_grade", 0);
    return params;
  }

  private String await() throws InterruptedException {
    // Runs up to 1000 rounds of running queued main-looper tasks and then waiting 10 ms for a
    // message, so it fails after roughly 10 s of silence.
    for (int i = 0; i < 1000; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      String result = heard.poll(10, TimeUnit.MILLISECONDS);
      if (result != null) {
        return result;
      }
    }
    throw new AssertionError("the listener heard nothing");
  }
}
