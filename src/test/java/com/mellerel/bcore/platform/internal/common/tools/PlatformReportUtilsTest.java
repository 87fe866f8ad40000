/*
 * Checks the monitor and error reports of PlatformReportUtils as they arrive at the collect path
 * of the process-wide StubService, after the module is set up with a game id and game data. That
 * service and its event list outlive each test. So every test notes the count before reporting and
 * reads only what arrives after it.
 */
package com.mellerel.bcore.platform.internal.common.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.elvano.stub.StubService;
import com.mellerel.bcore.platform.PlatformModule;
import com.mellerel.bcore.platform.internal.PlatformData;
import com.mellerel.framework.constant.PreferenceTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformReportUtilsTest {

  private final StubService service = StubService.start();

  private Activity activity;

  private void start() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    PlatformModule.getInstance().init(activity, new HashMap<>(Map.of("game_id", "1001")), null);
    // accountId feeds the monitor report's account and osdkUserId feeds the error report's, so
    // each test can tell which value its report used.
    PlatformData.getInstance().getGameData().putAll(Map.of("accountId", "acc-9", "osdkUserId", "52_p9", "serverId", "s9"));
  }

  /** The events collected after before, once there are count of them (bounded wait). */
  private List<JSONObject> collected(int before, int count) throws Exception {
    // Polls at most 500 times at 10 ms, about five seconds. On timeout it returns whatever
    // arrived, so a following get(0) fails with an index error.
    for (int i = 0; i < 500 && service.collected().size() < before + count; i++) {
      Thread.sleep(10);
    }
    List<JSONObject> events = service.collected();
    return events.subList(before, events.size());
  }

  @Test
  public void monitorReportCarriesTheGameAndPlatformData() throws Exception {
    start();
    int before = service.collected().size();
    // extra_event_id becomes the event's event_id. The rest of the map arrives inside the extra
    // JSON string, with account, game_id, module name and version added.
    Map<String, Object> map = new HashMap<>(Map.of("extra_event_id", "login_monitor", "step", "login"));
    PlatformReportUtils.reportMonitor(map);
    JSONObject event = collected(before, 1).get(0);
    assertEquals("login_monitor", event.getString("event_id"));
    assertEquals("collect_sdk_client_monitor", event.getString("tag"));
    JSONObject extra = new JSONObject(event.getString("extra"));
    assertEquals("login", extra.getString("step"));
    assertEquals("acc-9", extra.getString("account"));
    assertEquals("1001", extra.getString("game_id"));
    assertEquals("MelleRel", extra.getString("module_name"));
    assertEquals(PlatformModule.getInstance().getModuleVersion(), extra.getString("sdk_version"));
  }

  @Test
  public void errorReportIsSilentUntilTheAgreementWasRead() throws Exception {
    start();
    int before = service.collected().size();
    Map<String, Object> unread = new HashMap<>(Map.of("error", "e1"));
    PlatformReportUtils.reportError(unread);
    // The unread report is expected to leave its map without an account. The single later event
    // carrying e2 shows that e1 was never collected.
    assertFalse(unread.containsKey("account"));

    PreferenceTools.saveBoolean(activity, "isRead", true);
    PlatformReportUtils.reportError(new HashMap<>(Map.of("error", "e2", "extern1", "x")));
    List<JSONObject> events = collected(before, 1);
    assertEquals(1, events.size());
    assertEquals("client_monitor", events.get(0).getString("event_id"));
    JSONObject extra = new JSONObject(events.get(0).getString("extra"));
    assertEquals("e2", extra.getString("error"));
    assertEquals("52_p9", extra.getString("account"));
    // extern1 is expected to arrive as an empty string even though x was passed.
    assertEquals("", extra.getString("extern1"));
  }
}
