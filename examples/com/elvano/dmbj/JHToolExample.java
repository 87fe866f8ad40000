/*
 * Runs the JHToolMySDK bridge through one session under Robolectric: init with an activity, then
 * login, a role's extra data, a payment, an addiction query, an account switch, logout and exit.
 * Before login and before the switch, JHToolsPlatform.handAccount sets which account the platform
 * hands out. Finally it sets the memory figure that the activity's ActivityManager reports, and
 * prints what UEAndroidPlugin.GetAvailableMemory makes of it.
 */
package com.elvano.dmbj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.jhtools.sdk.platform.JHToolsPlatform;
import com.obsatix.ueandroidplugin.UEAndroidPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the Unity game over the JHTools bridge (each Unity message is printed by UnityPlayer), then
 * the engine game's memory call.
 */
@RunWith(RobolectricTestRunner.class)
public class JHToolExample {

  @Test
  public void run() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    JHToolMySDK.getInstance().init(activity);

    JHToolsPlatform.handAccount("player_one", true);
    JHToolMySDK.login();
    JHToolMySDK.submitExtraData("{\"dataType\":3,\"roleID\":\"r1001\",\"roleName\":\"Aria\","
        + "\"roleLevel\":\"12\",\"serverID\":7,\"serverName\":\"S7\",\"power\":\"3400\",\"vip\":\"1\"}");
    // get(0) reads the first entry the platform kept, and throws if submitExtraData left none.
    System.out.println("platform keeps extra data of role "
        + JHToolsPlatform.getInstance().getExtraData().get(0).getRoleID());
    JHToolMySDK.pay("{\"productId\":\"gem_60\",\"productName\":\"60 gems\",\"price\":600,"
        + "\"roleID\":\"r1001\",\"serverID\":\"7\",\"payNotifyUrl\":\"\"}");
    JHToolMySDK.queryPreventAddiction();
    JHToolsPlatform.handAccount("player_two", false);
    JHToolMySDK.switchAccount();
    JHToolMySDK.logout();
    JHToolMySDK.exitGame();
    System.out.println("getDeviceID -> " + JHToolMySDK.getDeviceID());
    // The device (Robolectric) reports 1.5 GB available.
    ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
    // 1536 × 1024 × 1024 = 1,610,612,736 bytes.
    memory.availMem = 1536L * 1024 * 1024;
    shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    System.out.println("GetAvailableMemory -> " + UEAndroidPlugin.GetAvailableMemory(activity) + " MB");
  }
}
