/*
 * Builds the JSON body for checking a channel login. It combines the given uid and token with the
 * sdk id from PlatformHandler and the game id from ConfigHandler.
 */
package com.mellerel.formleformal;

import com.elvano.bcore.module.config.ConfigHandler;
import com.mellerel.bcore.platform.PlatformHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginBase {

    /**
     * What the platform's verify service is asked about a channel login.
     */
    public static JSONObject assembleLoginPlatformParam(String uid, String token) {
        JSONObject param = new JSONObject();
        try {
            // In org.json, put with a null value removes the key, so a null uid or token leaves
            // that key out of the body.
            param.put("uid", uid);
            param.put("token", token);
            param.put("sdk_id", PlatformHandler.getInstance().getLoginSdkId());
            param.put("game_id", ConfigHandler.getInstance().getGameId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }
}
