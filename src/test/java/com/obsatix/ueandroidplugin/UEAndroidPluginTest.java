/*
 * Checks UEAndroidPlugin.GetAvailableMemory against a shadowed ActivityManager memory reading and
 * against a null context.
 */
package com.obsatix.ueandroidplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UEAndroidPluginTest {

  @Test
  public void availableMemoryIsWholeMegabytesAndZeroOnFailure() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
    memory.availMem = 1_610_612_735L;
    shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    // 1,610,612,735 bytes is one byte short of 1536 × 1,048,576, so 1535 shows the megabytes are
    // truncated, not rounded. A null context is expected to give 0.
    assertEquals(1535, UEAndroidPlugin.GetAvailableMemory(activity));
    assertEquals(0, UEAndroidPlugin.GetAvailableMemory(null));
  }
}
