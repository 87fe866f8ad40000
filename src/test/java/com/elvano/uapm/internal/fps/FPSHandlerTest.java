/*
 * Drives FPSHandler with made-up frame times on the main looper and reads back the messages it
 * hands to a capturing Handler. A message with what 1 carries a jank's recent intervals. A message
 * with what 2 carries the per-second FPS entries and the scene id, and what 3 carries a JSON
 * summary of counts, maximum, average and quality. The time field only moves forward, so each test
 * builds its timeline from successive frames calls.
 */
package com.elvano.uapm.internal.fps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elvano.uapm.UAPM;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FPSHandlerTest {

  private final List<Message> sent = new ArrayList<>();

  /** Keeps the messages FPSHandler hands the jank thread, which reads them later. */
  private final Handler jankThread = new Handler(Looper.getMainLooper()) {
    // Handler routes the other send methods here, so overriding this one catches every send.
    // Returning true without queueing means nothing is dispatched, and each message stays readable
    // in sent.
    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
      sent.add(msg);
      return true;
    }
  };

  private FPSHandler handler;
  private long time;

  private void frames(int count, long interval) throws Throwable {
    for (int i = 0; i < count; i++) {
      // time is the running frame timestamp in milliseconds and goes into msg.obj boxed. Each
      // interval is therefore the gap between the times of two consecutive messages.
      time += interval;
      Message msg = Message.obtain();
      msg.obj = time;
      handler.processFrame(msg, jankThread);
    }
  }

  private Message sent(int what) {
    // findFirst().get() throws when no message with that what was sent, which fails the test.
    return sent.stream().filter(m -> m.what == what).findFirst().get();
  }

  @Test
  public void countsJankLowAndShakeSecondsAndEachSecondsFps() throws Throwable {
    // The user id is set before the handler is built, and the quality 2 passed to start is what
    // the config message later reports.
    UAPM.userId = "tester";
    handler = new FPSHandler(Looper.getMainLooper());
    handler.start("forest", "level-1", 2);
    frames(5, 50);    // the first frame and four intervals fill the window
    frames(20, 50);   // second 1: 20 frames
    frames(1, 200);   // a 200 ms frame: jank 2 (over 125 ms) and a caton frame (over 100 ms)
    frames(16, 50);   // second 2: 17 frames, a low second
    frames(40, 25);   // second 3: 40 frames, a shake (40 - 17 >= 8)
    handler.startCollectFPS(jankThread);
    handler.startCollectConfig(jankThread);

    // the jank hands over the 24 intervals before it
    ArrayDeque<String> before = (ArrayDeque<String>) sent(1).getData().getSerializable("jankFpsBuffer");
    // 24 is the four intervals between the opening five frames plus the twenty of second 1, all 50
    // ms.
    assertEquals(24, before.size());
    assertTrue(before.stream().allMatch(item -> item.endsWith("_50")));

    List<String> seconds = new ArrayList<>((ArrayDeque<String>) sent(2).getData().getSerializable("fpsItemBean"));
    assertEquals(3, seconds.size());
    // Each entry ends with that second's frame count and then a second number. The 2 in second 2
    // matches the jank 2 of its 200 ms frame.
    assertTrue(seconds.get(0), seconds.get(0).endsWith("_20_0"));
    assertTrue(seconds.get(1), seconds.get(1).endsWith("_17_2"));
    assertTrue(seconds.get(2), seconds.get(2).endsWith("_40_0"));
    assertEquals("level-1", sent(2).getData().getString("scene_id"));

    JSONObject config = new JSONObject(sent(3).getData().getString("configJson"));
    assertEquals(1, config.getInt("low_fps_num"));
    assertEquals(1, config.getInt("shake_fps_num"));
    assertEquals(1, config.getInt("caton_fps_num"));
    assertEquals(40, config.getDouble("max_fps"), 0);
    assertEquals(29.25, config.getDouble("avg_fps"), 0.001); // 20, then (20+17)/2, then (18.5+40)/2
    assertEquals(2, config.getInt("quality"));
  }

  @Test
  public void aSecondJankLeavesTheFirstHandOverAsItWas() throws Throwable {
    UAPM.userId = "tester";
    handler = new FPSHandler(Looper.getMainLooper());
    handler.start("forest", "level-2", 2);
    frames(8, 50);
    frames(1, 200);   // jank: hands over the 7 intervals before it
    frames(4, 50);
    frames(1, 300);   // jank: hands over the 200 ms interval and the 4 after it
    List<Message> frameMessages = new ArrayList<>();
    sent.stream().filter(m -> m.what == 1).forEach(frameMessages::add);
    assertEquals(2, frameMessages.size());
    ArrayDeque<String> first = (ArrayDeque<String>) frameMessages.get(0).getData().getSerializable("jankFpsBuffer");
    ArrayDeque<String> second = (ArrayDeque<String>) frameMessages.get(1).getData().getSerializable("jankFpsBuffer");
    // first is read only after the second jank. Still holding 7 shows that later frames did not
    // alter the deque already handed over.
    assertEquals(7, first.size());
    assertTrue(first.stream().allMatch(item -> item.endsWith("_50")));
    assertEquals(5, second.size());
    assertTrue(second.peekFirst().endsWith("_200"));
  }
}
