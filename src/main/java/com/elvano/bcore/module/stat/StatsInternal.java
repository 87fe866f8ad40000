/*
 * Turns a module's stats into one AnalysisSDK event tagged collect_sdk_stats, with the data as a
 * JSON text in extra.
 */
package com.elvano.bcore.module.stat;

import com.elvano.analysis.AnalysisSDK;
import com.elvano.uapm.utils.BCoreLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The modules' stats events, handed on to AnalysisSDK.
 */
public class StatsInternal {

  private StatsInternal() {
  }

  public static StatsInternal getInstance() {
    return InstanceImpl.mInstance;
  }

  private static class InstanceImpl {
    private static final StatsInternal mInstance = new StatsInternal();
  }

  public void report(String event, String message, String detail, Map<String, String> statsData) {
    JSONObject extra = new JSONObject();
    try {
      if (statsData != null) {
        for (Map.Entry<String, String> entry : statsData.entrySet()) {
          extra.put(entry.getKey(), entry.getValue());
        }
      }
      // Put after the stats data, so message and detail override entries of the same names.
      extra.put("message", message);
      extra.put("detail", detail);
    } catch (JSONException e) {
      BCoreLog.w("StatsInternal:report|" + e.getMessage());
    }
    // Sent even if building extra failed partway, with whatever was put so far.
    AnalysisSDK.getInstance().reportEvent(event, "collect_sdk_stats", extra.toString());
  }
}
