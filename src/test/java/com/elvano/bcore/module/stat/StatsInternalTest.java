/*
 * A Robolectric test that reports one stats event through StatsInternal and checks that
 * StubService collects it with the right event id and detail. It counts the collected events
 * before reporting, so events already held by the shared service do not affect the check. It then
 * polls, because the event arrives after report returns.
 */
package com.elvano.bcore.module.stat;

import static org.junit.Assert.assertEquals;

import com.elvano.analysis.AnalysisSDK;
import com.elvano.stub.StubService;
import com.mellerel.bcore.platform.internal.PlatformData;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatsInternalTest {

  @Test
  public void reportArrivesAtTheCollectService() throws Exception {
    StubService service = StubService.start();
    // The count is taken before init and the report, so the assertion can check that exactly one
    // new event arrived.
    int before = service.collected().size();
    AnalysisSDK.getInstance().init(RuntimeEnvironment.getApplication());

    StatsInternal.getInstance().report("xsdk_queryServers", "failed", "code=7", PlatformData.getInstance().getStatsData());

    List<JSONObject> events = service.collected();
    // Polls every 100 ms for at most 50 rounds, about five seconds, and stops as soon as the count
    // changes.
    for (int i = 0; i < 50 && events.size() == before; i++) {
      Thread.sleep(100);
      events = service.collected();
    }
    assertEquals(before + 1, events.size());
    // The new event sits at index before, right after those already collected.
    JSONObject event = events.get(before);
    assertEquals("xsdk_queryServers", event.getString("event_id"));
    // extra is itself a JSON string, so it is parsed a second time to reach the detail value
    // "code=7".
    assertEquals("code=7", new JSONObject(event.getString("extra")).getString("detail"));
  }
}
