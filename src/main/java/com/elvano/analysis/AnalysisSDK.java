/*
 * Holds one application context and posts events to the collect address on a single background
 * thread. BCoreModule.init supplies the context, and StatsInternal is one caller of reportEvent.
 * Each event is looked up, built and posted inside the background task, so reportEvent returns at
 * once and failures end up only in the log. getMonitorJson stands apart and builds a small JSON
 * text of device figures on the caller's thread.
 */
package com.elvano.analysis;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.elvano.gserver.utils.BaseUrls;
import com.elvano.uapm.utils.BCoreLog;
import com.elvano.uapm.utils.HttpResponse;
import com.elvano.uapm.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends events to the collect service named under "analysis" in base_config.json.
 */
public class AnalysisSDK {

  /**
   * One thread, so events are posted one at a time in the order reportEvent was called.
   */
  private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

  private Context mContext;

  private AnalysisSDK() {
  }

  public static AnalysisSDK getInstance() {
    // The holder class creates the instance on first use, and class initialization makes that
    // happen once.
    return InstanceImpl.mInstance;
  }

  private static class InstanceImpl {
    private static final AnalysisSDK mInstance = new AnalysisSDK();
  }

  public void init(Context context) {
    mContext = context;
  }

  /**
   * Posts the event in the background as a one-item data array; without init or an address the
   * event is dropped.
   */
  public void reportEvent(final String eventId, final String tag, final String extra) {
    // Read once here, so a later init doesn't change events already queued.
    final Context context = mContext;
    if (context == null) {
      BCoreLog.w("AnalysisSDK:reportEvent|not initialized, " + eventId + " dropped");
      return;
    }
    mExecutor.execute(new Runnable() {
      @Override public void run() {
        try {
          // The address is looked up for every event inside the task, keeping the config lookup
          // off the caller's thread.
          JSONObject urls = BaseUrls.getInstance().getUrlConfig(context, "analysis");
          String collectUrl = urls == null ? "" : urls.optString("collect");
          if (collectUrl.isEmpty()) {
            BCoreLog.w("AnalysisSDK:reportEvent|no collect address, " + eventId + " dropped");
            return;
          }
          JSONObject event = new JSONObject();
          event.put("event_id", eventId);
          event.put("tag", tag);
          event.put("extra", extra);
          event.put("ts", System.currentTimeMillis());
          Map<String, String> params = new HashMap<>();
          // The body has one field, data, holding a one-element JSON array of the event with
          // event_id, tag, extra and ts.
          params.put("data", new JSONArray().put(event).toString());
          HttpResponse response = new HttpResponse();
          HttpUtil.postBody(collectUrl, params, new HashMap<String, String>(), response);
          BCoreLog.d("AnalysisSDK:reportEvent|" + eventId + " " + response.getMessage());
        } catch (Exception e) {
          BCoreLog.w("AnalysisSDK:reportEvent|" + eventId + " failed: " + e.getMessage());
        }
      }
    });
  }

  /**
   * The device figures sent with each report: model, Android version and memory.
   */
  public String getMonitorJson(Activity activity) {
    JSONObject monitor = new JSONObject();
    try {
      monitor.put("dev_model", Build.MODEL);
      monitor.put("os_version", Build.VERSION.RELEASE);
      // Without an activity, only the model and the Android version are sent.
      if (activity != null) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        monitor.put("avail_mem", memoryInfo.availMem);
        monitor.put("total_mem", memoryInfo.totalMem);
      }
    } catch (JSONException e) {
      BCoreLog.w("AnalysisSDK:getMonitorJson|" + e.getMessage());
    }
    return monitor.toString();
  }
}
