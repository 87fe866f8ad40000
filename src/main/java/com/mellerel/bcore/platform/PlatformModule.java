/*
 * Loads the channel plug-in in two phases. attachBaseContext parses the config string into
 * PlatformConfig and SdkConfig and keeps the plug-in's class name. init then reflectively fetches
 * that class's singleton as a PlatformTmp. After that, callFunction maps each method name onto the
 * plug-in and first merges the call's values into PlatformData's GameData for the role events. If
 * attachBaseContext fails or never runs, init creates no plug-in and every callFunction returns
 * null.
 */
package com.mellerel.bcore.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.utils.StringUtil;
import com.elvano.uapm.utils.BCoreLog;
import com.mellerel.bcore.platform.internal.PlatformData;
import com.mellerel.framework.data.PlatformConfig;
import com.mellerel.framework.data.SdkConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton module registered as "platform". Its config carries the platform values and, in
 * sdk_list, the channel plug-in (class name "name", its "sdk_id" and its settings "extr"). init
 * creates that plug-in; callFunction hands it the game's calls and the activity's lifecycle.
 */
public class PlatformModule extends BCoreModule {

  /**
   * The fully qualified class name from the first sdk_list entry. It is null after a parse
   * failure, which makes init skip loading.
   */
  private String mPluginName;

  /**
   * Replaced on every init. It stays null when the class is missing, has no static no-argument
   * getInstance, or is not a PlatformTmp.
   */
  private PlatformTmp mPlugin;

  private PlatformModule() {
  }

  public static PlatformModule getInstance() {
    return InstanceImpl.mInstance;
  }

  private static class InstanceImpl {
    private static final PlatformModule mInstance = new PlatformModule();
  }

  @Override public String getModuleName() {
    return "platform";
  }

  @Override public String getModuleVersion() {
    return "1.0.0";
  }

  @Override public void attachBaseContext(Application app, Context base, String config) {
    BCoreLog.d("PlatformModule:attachBaseContext");
    try {
      JSONObject jsonObject = new JSONObject(config);
      // Every top-level key except sdk_list is copied as text. getString turns numbers and
      // booleans into strings, so {"app_id":12} stores "12".
      for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); ) {
        String key = keys.next();
        if (!"sdk_list".equals(key)) {
          PlatformConfig.getInstance().putData(key, jsonObject.getString(key));
        }
      }
      // The first sdk_list entry is the channel plug-in.
      JSONObject sdkObject = jsonObject.getJSONArray("sdk_list").getJSONObject(0);
      // A missing sdk_list, empty array or missing extr throws into the catch. The keys copied
      // above stay in PlatformConfig even though mPluginName ends up null.
      JSONObject extObject = sdkObject.getJSONObject("extr");
      Map<String, String> settings = new HashMap<>();
      for (Iterator<String> keys = extObject.keys(); keys.hasNext(); ) {
        String key = keys.next();
        settings.put(key, extObject.getString(key));
      }
      mPluginName = sdkObject.getString("name");
      // optString gives an empty string when sdk_id is absent, and PlatformConfig.getData treats
      // that as missing.
      PlatformConfig.getInstance().putData("sdk_id", sdkObject.optString("sdk_id"));
      // The settings are filed under the plug-in's class name, so SdkConfig.getMapByName with that
      // same name finds them.
      SdkConfig.getInstance().putMap(mPluginName, settings);
    } catch (JSONException e) {
      mPluginName = null;
      BCoreLog.d("PlatformModule:attachBaseContext|获取参数失败");
      e.printStackTrace();
    }
  }

  @Override public void init(Activity activity, Map<String, String> map, OnModuleListener moduleListener) {
    BCoreLog.d("PlatformModule:init");
    super.init(activity, map, moduleListener);
    // The plug-in is cleared first so a failed load on a repeated init leaves no earlier instance
    // behind.
    mPlugin = null;
    if (mPluginName != null) {
      try {
        // invoke(null) calls the static getInstance, and the cast enforces the PlatformTmp type.
        // Any reflective or cast failure is logged and the plug-in stays null.
        mPlugin = (PlatformTmp) Class.forName(mPluginName).getMethod("getInstance").invoke(null);
      } catch (Exception e) {
        BCoreLog.w("PlatformModule:init|plug-in " + mPluginName + " not created: " + e);
      }
    }
  }

  /**
   * Returns isAppInstalled's and getLogoutType's answers, otherwise null; null without a plug-in.
   */
  @Override public Object callFunction(String methodName, Map<String, Object> map) {
    BCoreLog.d("PlatformModule:callFunction|方法名为：" + methodName);
    // Without a plug-in, every method name returns null with no effect, checkPAStatus included,
    // even though checkPAStatus does not use the plug-in.
    if (mPlugin == null) {
      return null;
    }
    switch (methodName) {
      // The game's "init" call is what hands the activity to the plug-in; the module's own init
      // only creates it.
      case "init": mPlugin.init(getActivity()); break;
      case "login": mPlugin.login(); break;
      case "logout": mPlugin.logout(); break;
      case "pay":
        // Every pay value is read as text and the numbers are parsed here, so "6.0" becomes 6.0f.
        // A missing or malformed amount or gameHasBalance throws out of callFunction uncaught.
        mPlugin.pay(Float.parseFloat(value(map, "amount")), value(map, "productId"), value(map, "productName"),
            value(map, "productDesc"), value(map, "pointRate"), value(map, "pointName"), value(map, "callbackUrl"),
            value(map, "extraParam"), Integer.parseInt(value(map, "gameHasBalance")));
        break;
      case "exit": mPlugin.exit(); break;
      // The call map is merged into the shared GameData before the hook runs, so the plug-in reads
      // the new account, role and server values. A null map merges nothing, and null values are
      // skipped.
      case "enterGame": PlatformData.getInstance().getGameData().putAll(map); mPlugin.onEnterGame(); break;
      case "createRole": PlatformData.getInstance().getGameData().putAll(map); mPlugin.onCreateRole(); break;
      case "levelUp": PlatformData.getInstance().getGameData().putAll(map); mPlugin.onLevelUp(); break;
      // The two calls whose answers are returned: a Boolean, and getLogoutType's int boxed to
      // Integer. Every other case, known or not, returns null.
      case "isAppInstalled": return mPlugin.isAppInstalled(map);
      case "launchOrDownloadApp": mPlugin.launchOrDownloadApp(map); break;
      case "getLogoutType": return mPlugin.getLogoutType();
      case "checkPAStatus": PlatformHandler.getInstance().checkPAStatus(map); break;
      case "onCreate": mPlugin.onCreate(); break;
      case "onStart": mPlugin.onStart(); break;
      case "onRestart": mPlugin.onRestart(); break;
      case "onResume": mPlugin.onResume(); break;
      case "onPause": mPlugin.onPause(); break;
      case "onStop": mPlugin.onStop(); break;
      case "onDestroy": mPlugin.onDestroy(); break;
      // Objects are cast straight from the map. A value of the wrong type throws
      // ClassCastException; a missing one reaches the plug-in as null.
      case "onNewIntent": mPlugin.onNewIntent((Intent) map.get("intent")); break;
      case "onActivityResult":
        // Both codes are parsed from their text form, so a missing requestCode or resultCode
        // throws NumberFormatException.
        mPlugin.onActivityResult(Integer.parseInt(value(map, "requestCode")), Integer.parseInt(value(map, "resultCode")),
            (Intent) map.get("data"));
        break;
      case "onRequestPermissionsResult":
        mPlugin.onRequestPermissionsResult(Integer.parseInt(value(map, "requestCode")), (String[]) map.get("permissions"),
            (int[]) map.get("grantResults"));
        break;
      // An unknown name is logged and then answered with null, like the void calls.
      default: BCoreLog.w("PlatformModule:callFunction|unknown " + methodName);
    }
    return null;
  }

  private static String value(Map<String, Object> map, String key) {
    // A null map gives null for every key; otherwise StringUtil.toString turns the stored object
    // into text.
    return map == null ? null : StringUtil.toString(map.get(key));
  }
}
