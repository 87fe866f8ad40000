package com.elvano.stub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

/**
 * STAND-IN: the performance monitor's servers (see StubService): the config service
 * "/apm_config" (checks the request's sign with the app key registered for its app_id), the STS
 * service "/sts" (hands out temporary credentials) and the object store (path-style
 * "/<bucket>/<key>", stores each PUT object for the buckets created here).
 */
public final class UapmRoutes {

  private static final Map<String, String[]> APPS = new HashMap<>();
  private static final Map<String, Integer> CONFIG_REQUESTS = new HashMap<>();
  private static final Map<String, Map<String, byte[]>> BUCKETS = new HashMap<>();

  static void install(StubService service) {
    service.route("/apm_config", request -> {
      Map<String, String> params = request.form();
      String appId = params.get("app_id");
      String[] app;
      synchronized (APPS) {
        CONFIG_REQUESTS.merge(String.valueOf(appId), 1, Integer::sum);
        app = APPS.get(appId);
      }
      if (app == null) {
        return new JSONObject().put("code", 1002).put("msg", "unknown app_id").toString();
      }
      // the sign: md5 of the sorted "&k=v" of every other param, first "&" dropped, plus the key
      List<String> pairs = new ArrayList<>();
      for (Map.Entry<String, String> e : params.entrySet()) {
        if (!e.getKey().equals("sign")) {
          pairs.add("&" + e.getKey() + "=" + e.getValue());
        }
      }
      Collections.sort(pairs);
      if (!md5(String.join("", pairs).substring(1) + app[0]).equals(params.get("sign"))) {
        return new JSONObject().put("code", 1001).put("msg", "bad sign").toString();
      }
      String self = "http://127.0.0.1:" + StubService.PORT;
      JSONObject data = new JSONObject().put("IsOpen", Integer.parseInt(app[1])).put("BucketName", app[2])
          .put("EndPoint", self).put("StsApi", self + "/sts").put("BadFpsThreshold", 83)
          .put("CatonFpsThreshold", 100).put("LowFpsThreshold", 18).put("ShakeFpsThreshold", 8);
      return new JSONObject().put("code", 0).put("msg", "ok").put("data", data).toString();
    });
    service.route("/sts", request -> {
      SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
      gmt.setTimeZone(TimeZone.getTimeZone("UTC"));
      return new JSONObject().put("StatusCode", 200).put("AccessKeyId", "STS." + UUID.randomUUID())
          .put("AccessKeySecret", UUID.randomUUID().toString()).put("SecurityToken", UUID.randomUUID().toString())
          .put("Expiration", gmt.format(new Date(System.currentTimeMillis() + 3600_000L))).toString();
    });
  }

  /** Registers an app: its key for the sign check, whether its config says open, its bucket. */
  public static void addApp(String appId, String appKey, boolean open, String bucket) {
    synchronized (APPS) {
      APPS.put(appId, new String[] {appKey, open ? "1" : "0", bucket});
    }
  }

  /** How many config requests named this app_id. */
  public static int configRequests(String appId) {
    synchronized (APPS) {
      return CONFIG_REQUESTS.getOrDefault(appId, 0);
    }
  }

  /** Makes the bucket: from now on PUT /<bucket>/<key> stores the body under key. */
  public static void createBucket(String bucket) {
    synchronized (BUCKETS) {
      if (BUCKETS.containsKey(bucket)) {
        return;
      }
      BUCKETS.put(bucket, new LinkedHashMap<>());
    }
    String prefix = "/" + bucket + "/";
    StubService.start().route(prefix, request -> {
      if (!request.method.equals("PUT")) {
        return "";
      }
      synchronized (BUCKETS) {
        BUCKETS.get(bucket).put(request.path.substring(prefix.length()), request.body);
      }
      return "";
    });
  }

  /** The objects the bucket holds, key to content, in arrival order. */
  public static Map<String, byte[]> objects(String bucket) {
    synchronized (BUCKETS) {
      return new LinkedHashMap<>(BUCKETS.getOrDefault(bucket, Collections.emptyMap()));
    }
  }

  private static String md5(String text) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
      sb.append(String.format("%02x", b));
    }
    return sb.toString();
  }
}
