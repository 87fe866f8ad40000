/*
 * Starts each uapm probe on its own and checks what it leaves behind. CpuMonitor and
 * BlockDetectByPrinter write to the log, which is read through ShadowLog, while Pss and
 * BatteryReceiver give back values. Time-driven probes are pushed on by idling the main looper or
 * advancing the system clock, then polled with waitFor.
 */
package com.elvano.uapm.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

import com.elvano.uapm.internal.cpu.CpuMonitor;
import com.elvano.uapm.internal.looper.BlockDetectByPrinter;
import com.elvano.uapm.internal.pss.Pss;
import com.elvano.uapm.utils.BatteryReceiver;
import com.elvano.uapm.utils.Tools;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** The probes, each started from its own call. */
@RunWith(RobolectricTestRunner.class)
public class ProbesTest {

  @Test
  public void cpuMonitorLogsTheCpuFactsTwoSecondsLater() throws Exception {
    new CpuMonitor().start("level");
    // The log line appears only after two seconds of main-looper time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertTrue(waitFor(() -> logged("coreCount:")));
    // The first line under the === tag is taken as the CPU line, and it must end with the core
    // count that CpuUsage reports.
    String line = ShadowLog.getLogsForTag("===").get(0).msg;
    assertTrue(line, line.endsWith("coreCount:" + com.elvano.uapm.internal.cpu.CpuUsage.getNumCores()));
  }

  @Test
  public void blockDetectorLogsTheMainStackOnlyForALongMessage() {
    BlockDetectByPrinter.start();
    // Robolectric's main looper does not call its Printer, so the test plays the Looper's part
    Printer printer = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
    printer.println(">>>>> Dispatching to Handler (quick) {1} null: 0");
    printer.println("<<<<< Finished to Handler (quick) {1} null");
    // The quick message starts and finishes with no time between, so it must not be logged as
    // blocked.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(2));

    printer.println(">>>>> Dispatching to Handler (slow) {2} null: 0");
    // Two seconds pass while the slow message is open, so the block is logged before it finishes.
    // The finish line must not log it a second time.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
    assertTrue(waitFor(() -> logged("main thread blocked")));
    printer.println("<<<<< Finished to Handler (slow) {2} null");
    assertEquals(1, ShadowLog.getLogs().stream().filter(item -> item.msg.contains("main thread blocked")).count());
    // The logged stack is the main thread's, so it holds this test method's frame.
    assertTrue(logged("ProbesTest.blockDetectorLogsTheMainStackOnlyForALongMessage"));
  }

  @Test
  public void pssAndBattery() {
    assertTrue(Pss.instance().getPssInfo(RuntimeEnvironment.getApplication()) > 0);
    // A level of 45 on a scale of 100 must read back as "0.45".
    Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100);
    new BatteryReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
    assertEquals("0.45", Tools.getBattery());
  }

  private static boolean logged(String text) {
    return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
  }

  /**
   * Makes up to 100 checks 50 ms apart, then one last check; returns false if interrupted.
   */
  private static boolean waitFor(BooleanSupplier condition) {
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
      SystemClock.sleep(0);
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        return false;
      }
    }
    return condition.getAsBoolean();
  }
}
