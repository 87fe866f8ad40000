/*
 * Runs the two platform round trips a channel plugin needs: verifying a login and fetching a
 * payment order id. Each builds a form and sends it through BaseTools.request. On the main thread
 * it checks for code 0 and a data object, and otherwise reports a fixed failure code with the
 * service's msg to PlatformCallback. A verified login also stores the returned osdk user id in the
 * platform's game data before reporting success.
 */
package com.elvano.su.platform.utils;

import com.elvano.bcore.module.config.ConfigHandler;
import com.mellerel.bcore.platform.PlatformCallback;
import com.mellerel.bcore.platform.PlatformHandler;
import com.mellerel.bcore.platform.internal.PlatformData;
import com.mellerel.framework.data.GameData;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PluginTools {

    /**
     * Asks the platform's verify service about the channel's uid and token; the game hears 1 with
     * the account's data, or -10103.
     */
    public static void loginVerify(String uid, JSONObject params) {
        Map<String, String> form = new HashMap<>();
        // Copies every top-level key of params as text; a nested object becomes its JSON text.
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            form.put(key, params.optString(key));
        }
        BaseTools.request("verify", form, new BaseTools.IAnswer() {
            @Override
            public void onAnswer(JSONObject answer) {
                JSONObject data = answer == null ? null : answer.optJSONObject("data");
                // A missing answer, a code other than 0 (an absent code counts as -1) or no data
                // object all end in -10103.
                if (data == null || answer.optInt("code", -1) != 0) {
                    PlatformCallback.getInstance().loginResult("login verify failed|" + (answer == null ? "no answer" : answer.optString("msg")), -10103);
                    return;
                }
                // Stored before the success report, so it is already set when the game hears 1; an
                // absent field becomes "".
                PlatformData.getInstance().getGameData().putAll(Collections.singletonMap("osdkUserId", data.optString("osdk_user_id")));
                PlatformCallback.getInstance().loginResult("login success", 1, data);
            }
        });
    }

    /**
     * Asks the platform's order service for an order id; callBack hears it, or the game hears
     * -10203.
     */
    public static void getOrderId(String jarName, int amount, int gameHasBalance, String productId, String productName, String extraParam, GameData gameData, final BaseTools.IOrderIdSuccessCallBack callBack) {
        Map<String, String> form = new HashMap<>();
        form.put("plugin", jarName);
        form.put("sdk_id", PlatformHandler.getInstance().getLoginSdkId());
        form.put("game_id", ConfigHandler.getInstance().getGameId());
        form.put("osdk_user_id", gameData.getOsdkUserId());
        form.put("role_id", gameData.getRoleId());
        form.put("server_id", gameData.getServerId());
        form.put("amount", String.valueOf(amount));
        form.put("game_has_balance", String.valueOf(gameHasBalance));
        form.put("product_id", productId);
        form.put("product_name", productName);
        form.put("extra", extraParam);
        BaseTools.request("order", form, new BaseTools.IAnswer() {
            @Override
            public void onAnswer(JSONObject answer) {
                JSONObject data = answer == null ? null : answer.optJSONObject("data");
                // Same check as loginVerify, but the game hears -10203 through payResult and
                // callBack is not called.
                if (data == null || answer.optInt("code", -1) != 0) {
                    PlatformCallback.getInstance().payResult("get order id failed|" + (answer == null ? "no answer" : answer.optString("msg")), -10203);
                    return;
                }
                // A missing tip or order_id arrives as an empty string.
                callBack.onSuccess(data.optString("tip"), data.optString("order_id"));
            }
        });
    }
}
