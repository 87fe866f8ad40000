/*
 * Sends analytics events for client monitoring and error reporting. Each public report method adds
 * SDK, config and current game and role fields to the map the caller passes in, and that map is
 * changed in place. getParams then lays the map over the monitor JSON that the analytics SDK
 * returns for the current activity. The resulting JSON string goes out through
 * AnalysisSDK.reportEvent. Device info for error reports is fetched once and kept in a static
 * field.
 */
package com.mellerel.bcore.platform.internal.common.tools;

import android.text.TextUtils;

import com.mellerel.bcore.platform.PlatformHandler;
import com.mellerel.bcore.platform.PlatformModule;
import com.mellerel.bcore.platform.internal.PlatformData;
import com.elvano.analysis.AnalysisSDK;
import com.elvano.android.framework.JsonUtils;
import com.elvano.android.framework.json.JSONObject;
import com.elvano.uapm.utils.BCoreLog;
import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.bcore.utils.AppUtils;

import java.util.Map;

public class PlatformReportUtils {
    /**
     * Cache used only by getDeviceInfo. It starts null and is fetched again whenever it is still
     * null or empty.
     */
    private static String mElvanoDeviceInfo;
    public static void reportMonitor(Map<String, Object> paramMap) {
        BCoreLog.d("Monitor reportMonitor==");
        paramMap.put("sdk_version", PlatformModule.getInstance().getModuleVersion());
        paramMap.put("device_info", AppUtils.getElvanoDeviceInfo());
        paramMap.put("opid", ConfigHandler.getInstance().getOpId());
        paramMap.put("game_id", ConfigHandler.getInstance().getGameId());
        paramMap.put("account", PlatformData.getInstance().getGameData().getAccountId());
        paramMap.put("role_id", PlatformData.getInstance().getGameData().getRoleId());
        paramMap.put("role_name", PlatformData.getInstance().getGameData().getRoleName());
        paramMap.put("server_id", PlatformData.getInstance().getGameData().getServerId());
        paramMap.put("server_name", PlatformData.getInstance().getGameData().getServerName());
        paramMap.put("sdk_id", PlatformHandler.getInstance().getLoginSdkId());
        paramMap.put("module_name", "MelleRel");

        String extra = getParams(paramMap);
        BCoreLog.d("Monitor extra==" + extra);

        // The event id defaults to "Monitor", and a caller can replace it by putting a String
        // under "extra_event_id". A value of another type would throw ClassCastException here. The
        // key was already merged into extra, so it is also sent inside the payload.
        String event_id = "Monitor";
        if (paramMap.get("extra_event_id") != null) {
            event_id = (String) paramMap.get("extra_event_id");
        }

        AnalysisSDK.getInstance().reportEvent(event_id, "collect_sdk_client_monitor", extra);
    }

    /**
     * Starts from the monitor JSON, or from an empty object when that string is null or empty.
     * putAll then lets caller keys overwrite monitor keys with the same name. For example, monitor
     * {"game_id":"1"} merged with a map holding game_id "7" yields game_id "7".
     */
    private static String getParams(Map<String, Object> paramMap) {
        String moniterJson = AnalysisSDK.getInstance().getMonitorJson(PlatformModule.getInstance().getActivity());
        JSONObject jsonObject;
        if (TextUtils.isEmpty(moniterJson)) {
            jsonObject = new JSONObject();
        }else {
            jsonObject = JsonUtils.parseObject(moniterJson);
        }
        BCoreLog.v("report extra: "+ jsonObject.toString());

        if (paramMap != null) {
            jsonObject.putAll(paramMap);
        }
        return jsonObject.toJSONString();
    }

    /**
     * Returns the cached value when it is non-empty. Otherwise it asks AppUtils and stores the
     * answer, so an empty answer leads to another lookup on the next call.
     */
    private static String getDeviceInfo(){
        if (!TextUtils.isEmpty(mElvanoDeviceInfo)){
            return mElvanoDeviceInfo;
        }

        mElvanoDeviceInfo = AppUtils.getElvanoDeviceInfo();
        return mElvanoDeviceInfo;
    }

    /**
     * Returns without reporting unless PlatformHandler reports isRead. Unlike reportMonitor,
     * "account" here is the OSDK user id and device info comes from the cache. The event is sent
     * under the fixed id "client_monitor".
     */
    public static void reportError(Map<String, Object> paramMap) {
        if ( !PlatformHandler.getInstance().isRead() ) {
            return;
        }

        paramMap.put("channel_type", "super_sdk");
        paramMap.put("sub_profession", "mellerel");

        paramMap.put("server_id", PlatformData.getInstance().getGameData().getServerId());
        paramMap.put("role_id", PlatformData.getInstance().getGameData().getRoleId());
        paramMap.put("account", PlatformData.getInstance().getGameData().getOsdkUserId());
        paramMap.put("device_id", getDeviceInfo());

        // The three extern fields are always sent as empty strings.
        paramMap.put("extern1","");
        paramMap.put("extern2","");
        paramMap.put("extern3","");
        String extra = getParams(paramMap);
        BCoreLog.d("reportError==" + extra);
        AnalysisSDK.getInstance().reportEvent("client_monitor", "collect_client_monitor", extra);
    }
}
