/*
 * Fetches the APM configuration on a background thread and reports it through OnConfigCallback.
 * init builds signed request parameters, picks the config URL from the base URL settings and sends
 * a GET through HttpUtil. It then parses the JSON reply into a ConfigBean and passes it on with a
 * result code. The callback runs on that worker thread, not the caller's.
 */
package com.elvano.uapm.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.elvano.gserver.utils.BaseUrls;
import com.elvano.uapm.callback.OnConfigCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UAPMUtils {

    public static void init(final Context context, final String appId, final String appKey, final String game_id, final int gameType, final OnConfigCallback configCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse apmHttpResponse = new HttpResponse();
                    HashMap<String, String> param = new HashMap<>();
                    param.put("app_id", appId);
                    param.put("game_id", game_id);
                    param.put("ts", String.valueOf(System.currentTimeMillis()));
                    param.put("region", getRegion(context));
                    // The sign is computed over the other four parameters before it is added
                    // itself, so it never covers itself.
                    param.put("sign", getSign(param, appKey));

                    String url;
                    // gameType 0 selects the cn region query; every other value selects us.
                    if (gameType == 0) {
                        url = getUrl(context, "config", "https://10.18.41.6:8080") + "/apm_config?region=cn";
                    } else {
                        url = getUrl(context, "config", "https://10.18.41.6:8080") + "/apm_config?region=us";
                    }
                    // HttpUtil appends the parameters to this URL, which already holds a query, so
                    // they follow after '&'.
                    HttpUtil.get(url, param, new HashMap<>(), apmHttpResponse);

                    // Result codes: 0 means the config was parsed; 3 means the server code was not
                    // 0 or there was no data object; 2 means no message or any other failure; 1
                    // means the JSON could not be parsed.
                    if (apmHttpResponse.getMessage() != null) {
                        String responseStr = apmHttpResponse.getMessage();
                        JSONObject jsonObject = new JSONObject(responseStr);
                        // A missing code field reads as -1 and is treated like any other non-zero
                        // code.
                        int code = jsonObject.optInt("code", -1);
                        if (code == 0) {
                            JSONObject jsonData = jsonObject.optJSONObject("data");
                            if (jsonData != null) {
                                ConfigBean configBean = new ConfigBean();
                                // Missing fields in data default to 0 or an empty string through
                                // optInt and optString.
                                configBean.setmBadFpsThreshold(jsonData.optInt("BadFpsThreshold"));
                                configBean.setmBucketName(jsonData.optString("BucketName"));
                                configBean.setmCatonFpsThreshold(jsonData.optInt("CatonFpsThreshold"));
                                configBean.setmEndPoint(jsonData.optString("EndPoint"));
                                configBean.setIsOpen(jsonData.optInt("IsOpen"));
                                configBean.setmLowFpsThreshold(jsonData.optInt("LowFpsThreshold"));
                                configBean.setmShakeFpsThreshold(jsonData.optInt("ShakeFpsThreshold"));
                                configBean.setmStsApi(jsonData.optString("StsApi"));
                                if (configCallback != null) {
                                    configCallback.onResult(0, configBean);
                                }
                            } else if (configCallback != null) {
                                configCallback.onResult(3, null);
                            }
                        } else {
                            if (configCallback != null) {
                                configCallback.onResult(3, null);
                            }
                        }
                    } else if (configCallback != null) {
                        // the request failed: no answer was read
                        configCallback.onResult(2, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (configCallback != null)
                        configCallback.onResult(1, null);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    if (configCallback != null)
                        configCallback.onResult(2, null);
                }
            }
        }).start();
    }

    /**
     * The address under key in base_config.json's "uapm" object; def when the key is absent.
     */
    public static String getUrl(Context context, String key, String def) {
        JSONObject urls = BaseUrls.getInstance().getUrlConfig(context, "uapm");
        return urls != null ? urls.optString(key, def) : def;
    }

    private static String getSign(HashMap<String, String> params, String appKey) {
        ArrayList<String> list = new ArrayList<>();
        for (String s : params.keySet()) {
            // Empty keys are left out of the signature.
            if (!TextUtils.isEmpty(s)) {
                list.add("&" + s + "=" + params.get(s));
            }
        }
        // Sorting the whole "&key=value" strings orders them by key. For example, app_id, game_id,
        // region and ts give "app_id=A&game_id=G&region=US&ts=T" once the leading '&' is dropped.
        // appKey is then appended directly, and the MD5 hex of the result is the sign.
        Collections.sort(list);
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            sb.append(s);
        }
        return MD5Utils.md5Hex(sb.substring(1) + appKey);
    }

    private static String getRegion(Context context) {
        String language = "Nil";
        try {
            Locale locale;
            // From Android N the first entry of the locale list is used; older releases read the
            // single legacy locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            // The country code, e.g. "US", can be empty when the locale has none. Any exception
            // leaves "Nil".
            language = locale.getCountry();
        } catch (Throwable throwable) {
        }

        return language;
    }
}
