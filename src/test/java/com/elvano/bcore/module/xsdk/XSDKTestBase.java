/*
 * Gives the xsdk and gserver tests a set-up XSDKModule and a way to wait for its answers.
 * setUpModule attaches the module with CONFIG and inits it. The listener puts each (method,
 * result) pair on heard, and call and await take them off while driving the main looper. drain
 * lets other tests wait for the gserver worker.
 */
package com.elvano.bcore.module.xsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elvano.gserver.utils.CustomExecutor;
import com.elvano.stub.StubService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Host side for the xsdk tests: the module set up on the stand-in service, and what its listener hears. */
public abstract class XSDKTestBase {

  static final String CONFIG = "{\"sdk_list\":[{\"extr\":{\"appid\":\"app-1\",\"appkey\":\"key-1\"}}]}";

  /**
   * Filled by the listener and read by await. A blocking queue lets await wait briefly for an
   * answer posted from another thread.
   */
  final BlockingQueue<String[]> heard = new LinkedBlockingQueue<>();

  /**
   * Each test instance takes whatever getInstance returns, and setUpModule re-attaches and
   * re-inits it before every test.
   */
  final XSDKModule module = XSDKModule.getInstance();

  Activity activity;

  @Before
  public void setUpModule() {
    StubService.start();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    module.attachBaseContext(activity.getApplication(), activity, CONFIG);
    // Type "0" is the starting point; tests that need other addresses call init again.
    init("0");
  }

  void init(String urlType) {
    Map<String, String> config = new HashMap<>();
    config.put("sp_url_type", urlType);
    module.init(activity, config, (name, method, result) -> heard.add(new String[] {method, result}));
  }

  JSONObject call(String method, Map<String, Object> params) throws Exception {
    module.callFunction(method, params);
    return await(method);
  }

  /**
   * Each pass idles the main looper so posted answers run, then waits 10 ms for the listener, so
   * 1000 passes give at least ten seconds. The first answer heard must be for this method, so an
   * answer left over from an earlier call fails the check.
   */
  JSONObject await(String method) throws Exception {
    for (int i = 0; i < 1000; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      String[] result = heard.poll(10, TimeUnit.MILLISECONDS);
      if (result != null) {
        assertEquals(method, result[0]);
        return new JSONObject(result[1]);
      }
    }
    throw new AssertionError(method + ": the listener heard nothing");
  }

  /** Waits until the gserver jobs queued so far have run. */
  public static void drain() throws InterruptedException {
    // Queues a countdown behind the jobs already given to CustomExecutor. The wait fails the test
    // if the countdown has not run within 10 seconds.
    CountDownLatch done = new CountDownLatch(1);
    CustomExecutor.getInstance().execute(done::countDown);
    assertEquals(true, done.await(10, TimeUnit.SECONDS));
  }

  /**
   * Pairs go key, value, key, value and can override the three defaults. An odd count throws
   * ArrayIndexOutOfBoundsException when it reaches the last key.
   */
  static Map<String, Object> params(Object... pairs) {
    Map<String, Object> params = new HashMap<>();
    params.put("yz_game_id", "1001");
    params.put("opid", "7");
    params.put("opgameid", "0");
    for (int i = 0; i < pairs.length; i += 2) {
      params.put((String) pairs[i], pairs[i + 1]);
    }
    return params;
  }

  /**
   * level and vip_grade go in as numbers and roleCreateTime as a long, so tests that break one
   * field start from an otherwise full role.
   */
  static Map<String, Object> role(String userId, String roleId, String serverId, int level) {
    return params("osdk_user_id", userId, "role_id", roleId, "server_id", serverId, "role_name", "n-" + roleId, "level", level,
        "vip_grade", 0, "roleCreateTime", 1700000000000L);
  }
}
