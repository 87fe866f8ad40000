/*
 * Runs UAPM against UapmRoutes on StubService. There are three apps: one whose config is open, one
 * whose config is closed, and one whose bucket does not exist. A level goes from loadLevel,
 * through frames fed to UAPMUpdate, to levelFinished. Its samples are written under monitor/ and
 * its config under configs/ is posted; after the next finish the folder is zipped, uploaded and
 * deleted. Everything after init runs on other threads, so tests poll with waitFor.
 */
package com.elvano.uapm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvano.stub.StubService;
import com.elvano.stub.UapmRoutes;
import com.elvano.uapm.internal.report.Report;
import com.elvano.uapm.utils.ConfigBean;
import com.elvano.uapm.utils.InitBean;
import com.elvano.uapm.utils.MD5Utils;
import com.elvano.uapm.utils.YZFileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UapmTest {

  private static final String USER = "tester";

  private StubService service;

  @Before
  public void setUp() {
    service = StubService.start();
    // The arguments are app id, key, whether the config is open, and the bucket to upload to.
    // t-missing is never created.
    UapmRoutes.addApp("t-open", "key-1", true, "t-bucket");
    UapmRoutes.addApp("t-closed", "key-2", false, "t-bucket");
    UapmRoutes.addApp("t-nobucket", "key-3", true, "t-missing");
    UapmRoutes.createBucket("t-bucket");
    UAPM.initContext(RuntimeEnvironment.getApplication());
  }

  /** init, then wait until its answer has been taken in. */
  private static void init(String appId, String appKey) {
    // The objects held before init are kept so the wait can tell when init has replaced them. A
    // closed config brings no new InitBean, so only a new config is required then.
    ConfigBean config = UAPM.getConfig();
    InitBean initBean = UAPM.getInitBean();
    UAPM.init(appId, appKey, "g7", 0, "ARM", "Mali", "3.2");
    assertTrue(waitFor(() -> UAPM.getConfig() != config
        && (UAPM.getConfig().getIsOpen() == 0 || UAPM.getInitBean() != initBean)));
  }

  @Test
  public void levelsAreWrittenTheirConfigPostedAndTheFinishedFolderUploaded() throws Exception {
    init("t-open", "key-1");
    UAPM.setUserId(USER);
    UAPM.setGlobalQuality(3);
    String first = UAPM.loadLevel("forest");
    // The level id is 32 characters long and names both the monitor folder and the uploaded zip.
    assertEquals(32, first.length());
    UAPM.loadLevelComplete();
    // over one batch of 10 seconds, with two slow frames that each give two jank dumps
    long end = System.currentTimeMillis() + 12500;
    for (int frame = 0; System.currentTimeMillis() < end; frame++) {
      UAPM.UAPMUpdate(System.nanoTime());
      Thread.sleep(frame == 100 || frame == 300 ? 500 : 20);
    }
    UAPM.levelFinished();
    String name = MD5Utils.md5Hex(USER) + "_" + first;
    File folder = new File(UAPM.getRootPath() + "monitor/" + name);
    // every second's entry and both slow frames are kept, not only the last write
    assertTrue(waitFor(() -> read(new File(folder, "fps")).split("\\|").length >= 11));
    String fps = read(new File(folder, "fps"));
    String frames = read(new File(folder, "frame"));
    int slow = 0;
    for (String item : frames.split("\\|")) {
      // The part after the first underscore of each frame entry is read as a number, and 400 or
      // more counts as slow, below the 500 ms slept.
      slow += Long.parseLong(item.substring(item.indexOf('_') + 1)) >= 400 ? 1 : 0;
    }
    assertTrue(frames, slow >= 2);

    // Loading a second level writes its config file. The test waits for the first level's zip only
    // after this level is finished too.
    String second = UAPM.loadLevelAndQuality("castle", 2);
    assertFalse(second.equals(first));
    String secondConfig = MD5Utils.md5Hex(USER) + "_" + second;
    assertTrue(waitFor(() -> new File(UAPM.getRootPath() + "configs", secondConfig).exists()));
    UAPM.levelFinished();
    // The zip key is the hashed user, a slash, the level id, and .zip.
    String key = MD5Utils.md5Hex(USER) + "/" + first + ".zip";
    assertTrue(waitFor(() -> UapmRoutes.objects("t-bucket").containsKey(key) && !folder.exists()));

    Map<String, String> entries = new HashMap<>();
    try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(UapmRoutes.objects("t-bucket").get(key)))) {
      for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
        entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
      }
    }
    // The uploaded zip must hold the same fps and frame text that was read from disk before the
    // upload.
    assertEquals(fps, entries.get(name + "/fps"));
    assertEquals(frames, entries.get(name + "/frame"));

    // The posted config is found by its level_id among the events StubService collected.
    JSONObject posted = service.collected().stream().filter(e -> first.equals(e.optString("level_id"))).findFirst().get();
    assertEquals("forest", posted.getString("scene_name"));
    assertEquals(3, posted.getInt("quality"));
    assertTrue(posted.getInt("caton_fps_num") >= 1);
    assertTrue(posted.has("level_load_time") && posted.has("level_complete_time"));
    // the posted (code 0) config file is gone; the current level's stays
    assertArrayEquals(new String[] {secondConfig}, new File(UAPM.getRootPath() + "configs").list());
  }

  @Test
  public void aClosedConfigOrAWrongAppKeyKeepsLevelsOff() {
    init("t-closed", "key-2");
    UAPM.setUserId(USER);
    // A closed config makes loadLevel return an empty id.
    assertEquals("", UAPM.loadLevel("forest"));

    ConfigBean config = UAPM.getConfig();
    int requests = UapmRoutes.configRequests("t-open");
    // A wrong key must not replace the config taken from the closed app.
    UAPM.init("t-open", "not-the-key", "g7", 0, "ARM", "Mali", "3.2");
    assertTrue(waitFor(() -> UapmRoutes.configRequests("t-open") == requests + 4)); // the first try and 3 retries
    assertEquals("", UAPM.loadLevel("forest"));
    assertSame(config, UAPM.getConfig());

    // a config service that answers no config at all is retried as well
    AtomicInteger failed = new AtomicInteger();
    // route returns the previous handler, which the finally block puts back so later calls get the
    // normal answer.
    StubService.Route route = service.route("/apm_config", request -> {
      failed.incrementAndGet();
      throw new IllegalStateException("config service down");
    });
    try {
      UAPM.init("t-open", "key-1", "g7", 0, "ARM", "Mali", "3.2");
      assertTrue(waitFor(() -> failed.get() == 4));
      assertSame(config, UAPM.getConfig());
    } finally {
      service.route("/apm_config", route);
    }
  }

  @Test
  public void aLevelLeftRunningFinishesAfterFiveMinutes() {
    init("t-open", "key-1");
    UAPM.setUserId(USER);
    UAPM.loadLevel("cave");
    // Idles the main looper's clock: at four minutes the monitor still works, and at five it has
    // stopped by itself.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
    assertTrue(UAPM.getMonitor().isWork);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    assertFalse(UAPM.getMonitor().isWork);
  }

  @Test
  public void aFailedUploadReleasesTheFolderForALaterReport() {
    init("t-nobucket", "key-3");
    // A folder left from an earlier level. The upload to the missing bucket fails, yet a zip is
    // still made in cache and the folder stays.
    File old = new File(UAPM.getRootPath() + "monitor/earlier_level");
    YZFileUtils.write("1_60_0|", new File(old, "fps"));
    Report.instance().reportUAPM();
    assertTrue(waitFor(() -> new File(UAPM.getRootPath() + "cache/earlier_level.zip").exists()));
    assertTrue(old.exists());

    init("t-open", "key-1");
    // reportUAPM is repeated on every poll until the object appears. The folder name's first
    // underscore becomes the slash in the key, as with user and level id above.
    assertTrue(waitFor(() -> {
      Report.instance().reportUAPM();
      return UapmRoutes.objects("t-bucket").containsKey("earlier/level.zip");
    }));
    assertTrue(waitFor(() -> !old.exists()));
  }

  /**
   * Returns empty for a file not yet written, so a waitFor condition keeps polling instead of
   * throwing.
   */
  private static String read(File file) {
    try {
      return YZFileUtils.readFileContent(file);
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Makes up to 200 checks 50 ms apart, about ten seconds, then one last check; returns false if
   * interrupted.
   */
  private static boolean waitFor(BooleanSupplier condition) {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        return false;
      }
    }
    return condition.getAsBoolean();
  }
}
