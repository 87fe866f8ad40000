/*
 * Sends form requests to the platform service and delivers the parsed JSON back on the main
 * thread. request reads the Activity from PlatformModule on the caller's thread. Its own worker
 * then looks up the URL by key, URL-encodes each value, posts and parses the answer. Any failure
 * along the way yields a null answer instead of an exception. IOrderIdSuccessCallBack is the
 * success half of an order-id request; its failure goes to PlatformCallback instead.
 */
package com.elvano.su.platform.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elvano.gserver.utils.BaseUrls;
import com.elvano.uapm.utils.BCoreLog;
import com.elvano.uapm.utils.HttpResponse;
import com.elvano.uapm.utils.HttpUtil;
import com.mellerel.bcore.platform.PlatformModule;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class BaseTools {

    public interface IOrderIdSuccessCallBack {
        void onSuccess(String tip, String orderId);
    }

    interface IAnswer {
        /** answer: the service's JSON answer, null when none could be read. */
        void onAnswer(JSONObject answer);
    }

    /**
     * A worker separate from GServerSDK's, so platform requests queue only behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Posts params as a form to the "platform" address named key in base_config.json, in the
     * background; the answer comes back on the main thread.
     */
    static void request(final String key, final Map<String, String> params, final IAnswer callBack) {
        // Read on the calling thread; the worker uses it only to load the URL config.
        final Context context = PlatformModule.getInstance().getActivity();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                try {
                    JSONObject urls = BaseUrls.getInstance().getUrlConfig(context, "platform");
                    // A missing config or key gives an empty URL; the failure then lands in the
                    // catch and the callback gets null.
                    String url = urls == null ? "" : urls.optString(key);
                    Map<String, String> form = new HashMap<>();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // String.valueOf turns a null value into the text "null", unlike
                        // GServerSDK.request, which drops null values.
                        form.put(entry.getKey(), URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    }
                    HttpResponse response = new HttpResponse();
                    HttpUtil.post(url, form, new HashMap<String, String>(), response);
                    answer = new JSONObject(response.getMessage());
                } catch (Exception e) {
                    BCoreLog.w("BaseTools:request|" + key + " failed: " + e);
                }
                final JSONObject result = answer;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onAnswer(result);
                    }
                });
            }
        });
    }
}
