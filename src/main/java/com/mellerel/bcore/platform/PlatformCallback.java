/*
 * A singleton that turns each plug-in result into a JSON string for the game. Every public method
 * funnels into send, which builds code and msg, adds at most one extra key, logs the result and
 * passes it to the listener PlatformModule holds. The listener is fetched on each call, so results
 * sent while no listener is set are logged and then dropped.
 */
package com.mellerel.bcore.platform;

import com.elvano.bcore.base.OnModuleListener;
import com.elvano.uapm.utils.BCoreLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the plug-in's results to the game: the module's listener hears
 * onModule("platform", method, {"code":..,"msg":..}).
 */
public class PlatformCallback {

  private PlatformCallback() {
  }

  public static PlatformCallback getInstance() {
    return InstanceImpl.mInstance;
  }

  /**
   * Holder idiom: the instance is created on the first getInstance, and class initialisation makes
   * that creation thread-safe.
   */
  private static class InstanceImpl {
    private static final PlatformCallback mInstance = new PlatformCallback();
  }

  public void initResult(String msg, int code) {
    send("init", msg, code, null, null);
  }

  public void loginResult(String msg, int code) {
    send("login", msg, code, null, null);
  }

  /** data: what the verify service answered about the account. */
  public void loginResult(String msg, int code, JSONObject data) {
    send("login", msg, code, "data", data);
  }

  /** type: the logout type, 110 or 109. */
  public void logoutResult(String msg, int code, int type) {
    send("logout", msg, code, "type", type);
  }

  public void exitResult(String msg, int code) {
    send("exit", msg, code, null, null);
  }

  public void payResult(String msg, int code) {
    send("pay", msg, code, null, null);
  }

  /**
   * Package-private so PlatformHandler can send results under its own method name. Passing a null
   * key sends only code and msg.
   */
  void send(String method, String msg, int code, String key, Object value) {
    OnModuleListener listener = PlatformModule.getInstance().getModuleListener();
    try {
      JSONObject result = new JSONObject().put("code", code).put("msg", msg);
      if (key != null) {
        // In org.json, put with a null value removes the key, so a null data object leaves no
        // "data" field. For example, logoutResult("ok", 1, 110) gives
        // {"code":1,"msg":"ok","type":110}.
        result.put(key, value);
      }
      BCoreLog.d("PlatformCallback:" + method + "|" + result);
      if (listener != null) {
        listener.onModule(PlatformModule.getInstance().getModuleName(), method, result.toString());
      }
    } catch (JSONException e) {
      BCoreLog.w("PlatformCallback:" + method + "|" + e.getMessage());
    }
  }
}
