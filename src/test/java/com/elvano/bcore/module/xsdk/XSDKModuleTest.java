/*
 * Drives XSDKModule through XSDKTestBase and checks three paths. callFunction dispatches by method
 * name to a handler whose JSON answer reaches the listener. init picks the gserver addresses from
 * sp_url_type. A failed request shows up both in the listener's answer and in the events
 * StubService collects. Each test starts from the module set up by setUpModule with sp_url_type
 * "0".
 */
package com.elvano.bcore.module.xsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvano.gserver.utils.BaseUrls;
import com.elvano.gserver.utils.Constant;
import com.elvano.stub.StubService;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XSDKModuleTest extends XSDKTestBase {

  @Test
  public void callFunctionReachesTheHandlerByName() throws Exception {
    // The empty yz_game_id overrides the default from params, so the handler answers at once with
    // code -1 and never goes to the network; that answer proves the name reached queryServers.
    JSONObject result = call("queryServers", params("yz_game_id", ""));
    assertEquals(-1, result.getInt("code"));
    assertEquals("queryServers时参数为空", result.getString("msg"));

    // An unknown name returns null. After the main looper drains, the listener must still have
    // heard nothing.
    assertNull(module.callFunction("noSuchMethod", params()));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(heard.isEmpty());
  }

  @Test
  public void withoutSdkListCallFunctionReturnsNullAndCallsNothing() throws Exception {
    // The private constructor gives a module apart from the shared instance. It is attached with
    // "{}", so it has no sdk_list.
    Constructor<XSDKModule> constructor = XSDKModule.class.getDeclaredConstructor();
    constructor.setAccessible(true);
    XSDKModule fresh = constructor.newInstance();
    fresh.attachBaseContext(activity.getApplication(), activity, "{}");
    fresh.init(activity, null, (name, method, result) -> heard.add(new String[] {method, result}));

    // a missing yz_game_id would be answered at once if the handler were reached
    assertNull(fresh.callFunction("queryServers", params("yz_game_id", "")));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(heard.isEmpty());
  }

  @Test
  public void initPicksAddressesBySpUrlType() throws Exception {
    // The expected addresses come from the same url config the module reads, so the test checks
    // which host key each type picks and the path appended, not the host values.
    JSONObject urls = BaseUrls.getInstance().getUrlConfig(activity, "gserver");
    init("");
    assertEquals(urls.getString("chinaServer") + "/server/queryServerList", Constant.getUrlQueryServers());
    assertEquals(urls.getString("chinaRole") + "/gameRole/queryGameRoleList", Constant.getUrlQueryRoles());
    init("3");
    assertEquals(urls.getString("foreignServer") + "/server/queryServerList", Constant.getUrlQueryServers());
    init("0");
    assertEquals(urls.getString("debugRole") + "/gameRole/deleteGameRole", Constant.getUrlDeleteRole());
  }

  @Test
  public void standInFailureReachesTheListenerAndStats() throws Exception {
    // Only events collected after this count belong to this call, since StubService keeps events
    // from earlier calls.
    StubService service = StubService.start();
    int before = service.collected().size();

    JSONObject result = call("queryServers", params("yz_game_id", "9999"));
    assertEquals(1002, result.getInt("code"));

    boolean reported = false;
    // Stats arrive apart from the listener's answer, so the collected events are polled up to 100
    // times, 50 ms apart, about five seconds in all.
    for (int i = 0; i < 100 && !reported; i++) {
      List<JSONObject> events = service.collected();
      for (JSONObject event : events.subList(before, events.size())) {
        reported |= "xsdk_queryServers".equals(event.getString("event_id"))
            && new JSONObject(event.getString("extra")).getString("detail").startsWith("code=1002,");
      }
      Thread.sleep(reported ? 0 : 50);
    }
    assertTrue(reported);
  }

  @Test
  public void roleCallsRejectAMissingOrBadField() throws Exception {
    // Each map starts from a full role() and has one fault: no role_name, a non-numeric vip_grade,
    // or no map at all.
    Map<String, Object> noName = role("t-bad", "r1", "1", 1);
    noName.remove("role_name");
    assertEquals(-1, call("deleteRole", noName).getInt("code"));
    Map<String, Object> badVip = role("t-bad", "r1", "1", 1);
    badVip.put("vip_grade", "gold");
    assertEquals(-1, call("deleteRoleNew", badVip).getInt("code"));
    assertEquals(-1, call("deleteRole", null).getInt("code"));
  }
}
