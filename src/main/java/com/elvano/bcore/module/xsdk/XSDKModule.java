/*
 * Reads an app id and key from the first entry of the "sdk_list" array in a JSON config during
 * attachBaseContext, hands them to XSDKHandler in init, and forwards calls named by string to that
 * handler through ClassUtils.invoke. One instance, made on first getInstance call, holds this
 * state, so attachBaseContext must run before init to fill the fields. A JSONException while
 * parsing clears isInitSuccess, after which init skips the handler and callFunction returns null.
 */
package com.elvano.bcore.module.xsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.elvano.uapm.utils.BCoreLog;
import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.utils.ClassUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XSDKModule extends BCoreModule {

  //是否初始化成功
  private boolean isInitSuccess = true;

  //XSDK后台的游戏ID
  private String appId;

  //XSDK后台分配游戏的秘钥
  private String appKey;

  private XSDKModule() {
  }

  public static XSDKModule getInstance() {
    return InstanceImpl.mInstance;
  }

  /**
   * Holder class: its static field is built once, when getInstance first touches this class.
   */
  private static class InstanceImpl {
    private static final XSDKModule mInstance = new XSDKModule();
  }

  @Override public String getModuleName() {
    return "xsdk";
  }

  @Override public String getModuleVersion() {
    return "1.1.9";
  }

  @Override public void attachBaseContext(Application app, Context base, String config) {
    BCoreLog.d("XSDKModule:attachBaseContext");
    try {
      JSONObject jsonObject = new JSONObject(config);
      // Expects {"sdk_list":[{"extr":{"appid":...,"appkey":...}}]}; only index 0 is read, and an
      // empty array or missing key throws JSONException into the catch below.
      JSONArray jsonArray = jsonObject.getJSONArray("sdk_list");
      JSONObject childObject = jsonArray.getJSONObject(0);
      JSONObject extObject = childObject.getJSONObject("extr");
      appId = extObject.getString("appid");
      appKey = extObject.getString("appkey");
    } catch (JSONException e) {
      isInitSuccess = false;
      BCoreLog.d("XSDKModule:attachBaseContext|获取参数失败");
      e.printStackTrace();
    }
  }

  @Override public void init(Activity activity, Map<String, String> map, final OnModuleListener moduleListener) {
    BCoreLog.d("XSDKModule:init");
    // The base setup runs even when parsing failed; only the handler call is skipped.
    super.init(activity, map, moduleListener);
    if (isInitSuccess) {
      XSDKHandler.getInstance().init(appId, appKey, activity);
    }
  }

  @Override public Object callFunction(String methodName, Map<String, Object> map) {
    BCoreLog.d("XSDKModule:callFunction|方法名为：" + methodName);
    return !isInitSuccess ? null : ClassUtils.invoke(XSDKHandler.getInstance(), "xsdk", methodName, map);
  }
}
