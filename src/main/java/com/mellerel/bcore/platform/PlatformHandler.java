/*
 * A singleton that answers platform queries from shared state. The login sdk id comes from
 * PlatformConfig and the privacy flag from the saved preferences. checkPAStatus reports that flag
 * to the game through PlatformCallback.
 */
package com.mellerel.bcore.platform;

import com.mellerel.framework.constant.PreferenceTools;
import com.mellerel.framework.data.PlatformConfig;

import java.util.Map;

public class PlatformHandler {

  private PlatformHandler() {
  }

  public static PlatformHandler getInstance() {
    return InstanceImpl.mInstance;
  }

  private static class InstanceImpl {
    private static final PlatformHandler mInstance = new PlatformHandler();
  }

  /** The sdk_id of the plug-in's sdk_list entry. */
  public String getLoginSdkId() {
    // sdk_id is stored by PlatformModule.attachBaseContext. Before that, or when it is stored
    // empty, this returns an empty string.
    return PlatformConfig.getInstance().getData("sdk_id", "");
  }

  /** Whether the privacy agreement was read: the "isRead" flag the plug-in saves. */
  public boolean isRead() {
    // The flag is read through the module's activity. With no activity yet, PreferenceTools
    // answers the false default.
    return PreferenceTools.getBoolean(PlatformModule.getInstance().getActivity(), "isRead", false);
  }

  /** Tells the game whether the privacy agreement was read (code 1) or not (0). */
  public void checkPAStatus(Map<String, Object> params) {
    boolean read = isRead();
    // The result goes out as method "checkPAStatus"; for example {"code":0,"msg":"not read"}
    // before the flag is ever saved.
    PlatformCallback.getInstance().send("checkPAStatus", read ? "read" : "not read", read ? 1 : 0, null, null);
  }
}
