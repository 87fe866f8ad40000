/*
 * Exercises UAPM end to end under Robolectric against StubService and UapmRoutes: a first init
 * with an app key the routes don't hold, a second init with the one they do, then two played
 * levels. play feeds UAPMUpdate, and loadLevel, loadLevelComplete and levelFinished mark the level
 * boundaries. waitFor polls files and UapmRoutes state because the monitor finishes its work on
 * other threads. At the end it prints the files under the root path, the events StubService
 * collected and each zip uploaded to bucket uapm-demo, entry by entry.
 */
package com.elvano.uapm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elvano.stub.StubService;
import com.elvano.stub.UapmRoutes;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's part: init the monitor against the stand-in services, play two levels feeding one
 * UAPMUpdate a frame, and show what reached the collect service and the object store.
 */
@RunWith(RobolectricTestRunner.class)
public class UapmExample {

  @Test
  public void playTwoLevels() throws Exception {
    StubService service = StubService.start();
    // Registers demo-app with key demo-key and bucket uapm-demo, so only the second init below
    // matches.
    UapmRoutes.addApp("demo-app", "demo-key", true, "uapm-demo");
    UapmRoutes.createBucket("uapm-demo");
    Application app = RuntimeEnvironment.getApplication();
    UAPM.initContext(app);

    UAPM.init("demo-app", "not-the-key", "g1001", 0, "ARM", "Mali-G78", "OpenGL ES 3.2");
    // Waits until the routes have counted four config requests for demo-app; waitFor gives up
    // silently after about 10 s, so the printed count shows what actually arrived.
    waitFor(() -> UapmRoutes.configRequests("demo-app") == 4);
    System.out.println("wrong app key: config requests=" + UapmRoutes.configRequests("demo-app")
        + ", loadLevel returns \"" + UAPM.loadLevel("lobby") + "\"");

    UAPM.init("demo-app", "demo-key", "g1001", 0, "ARM", "Mali-G78", "OpenGL ES 3.2");
    waitFor(() -> UAPM.getInitBean() != null);
    System.out.println("right app key: open, bucket=" + UAPM.getConfig().getmBucketName()
        + ", endpoint=" + UAPM.getConfig().getmEndPoint());
    UAPM.setUserId("player-42");
    // the device reports its battery, and a second of device time passes: the base report goes out
    app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
    // Runs the main looper so the battery broadcast is delivered before the clock moves on.
    shadowOf(Looper.getMainLooper()).idle();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    UAPM.setGlobalQuality(3);
    UAPM.setTargetFrameRate(60);

    String first = UAPM.loadLevel("forest");
    System.out.println("level 1 forest: " + first);
    play(300);
    UAPM.loadLevelComplete();
    play(2200);
    UAPM.levelFinished();
    // The level-1 folder is the root path, monitor/, the MD5 hex of the user id, an underscore and
    // the id loadLevel returned; if it differs from what the monitor writes, the waits below just
    // run out their time.
    String folder = UAPM.getRootPath() + "monitor/" + com.elvano.uapm.utils.MD5Utils.md5Hex("player-42") + "_" + first;
    waitFor(() -> new File(folder, "fps").exists());
    System.out.println("files under upam/ after level 1:");
    list(new File(UAPM.getRootPath()), "  ");

    String second = UAPM.loadLevelAndQuality("castle", 2);
    System.out.println("level 2 castle: " + second);
    play(1200);
    UAPM.levelFinished();
    // Ends once the bucket holds an object and the level-1 folder is gone, so the listing below
    // shows the end state.
    waitFor(() -> !UapmRoutes.objects("uapm-demo").isEmpty() && !new File(folder).exists());

    System.out.println("files under upam/ at the end:");
    list(new File(UAPM.getRootPath()), "  ");
    System.out.println("posts the collect stand-in received:");
    for (JSONObject event : service.collected()) {
      System.out.println("  " + event);
    }
    for (Map.Entry<String, byte[]> object : UapmRoutes.objects("uapm-demo").entrySet()) {
      System.out.println("object store uapm-demo/" + object.getKey() + " (" + object.getValue().length + " bytes):");
      try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(object.getValue()))) {
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
          // readAllBytes reads only the current entry, so each entry's text is printed on its own;
          // directory entries read as empty.
          String text = new String(zip.readAllBytes());
          System.out.println("  " + entry.getName() + (entry.isDirectory() ? "" : ": " + text));
        }
      }
    }
  }

  /** About 60 frames a second, with a slow frame now and then. */
  private static void play(long millis) throws InterruptedException {
    // The bound is wall-clock time, so the number of frames depends on how long each update and
    // sleep actually take.
    long end = System.currentTimeMillis() + millis;
    for (int frame = 1; System.currentTimeMillis() < end; frame++) {
      UAPM.UAPMUpdate(System.nanoTime());
      // Every 40th frame sleeps 200 ms instead of 16, so 40 frames take at least 39 × 16 + 200 =
      // 824 ms; the 300 ms play has no slow frame, and the 2200 ms play has at most two.
      Thread.sleep(frame % 40 == 0 ? 200 : 16);
    }
  }

  private static void list(File dir, String indent) {
    File[] files = dir.listFiles();
    // listFiles gives null for a plain file, which ends the recursion there.
    if (files == null) {
      return;
    }
    for (File file : files) {
      System.out.println(indent + file.getName() + (file.isDirectory() ? "/" : " (" + file.length() + " bytes)"));
      list(file, indent + "  ");
    }
  }

  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Polls every 50 ms for at most 200 rounds, about 10 s, and returns either way without failing
    // the test.
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
    }
  }
}
