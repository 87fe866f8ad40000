package com.elvano.stub;

import com.quicksdk.User;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * STAND-IN: the platform's login verify and order services (see StubService). Verify accepts only
 * a token the QuickSDK stand-in issued to that uid; the order service issues a new order id for
 * each order naming an account, a product and a positive amount.
 */
final class PlatformRoutes {

  private static final AtomicLong ORDERS = new AtomicLong();

  static void install(StubService service) {
    service.route("/platform/verify", request -> {
      Map<String, String> form = request.form();
      String uid = form.get("uid");
      if (!User.isIssued(uid, form.get("token"))) {
        return new JSONObject().put("code", 1).put("msg", "token not valid for " + uid).toString();
      }
      JSONObject data = new JSONObject().put("uid", uid).put("osdk_user_id", form.get("sdk_id") + "_" + uid);
      return new JSONObject().put("code", 0).put("msg", "ok").put("data", data).toString();
    });
    service.route("/platform/order", request -> {
      Map<String, String> form = request.form();
      int amount = Integer.parseInt(form.getOrDefault("amount", "0"));
      if (form.getOrDefault("osdk_user_id", "").isEmpty() || form.getOrDefault("product_id", "").isEmpty() || amount <= 0) {
        return new JSONObject().put("code", 1).put("msg", "order needs an account, a product and an amount").toString();
      }
      String orderId = form.get("sdk_id") + "-" + System.currentTimeMillis() + "-" + ORDERS.incrementAndGet();
      JSONObject data = new JSONObject().put("order_id", orderId)
          .put("tip", form.get("product_name") + " x1 for " + amount + " on server " + form.get("server_id"));
      return new JSONObject().put("code", 0).put("msg", "ok").put("data", data).toString();
    });
  }
}
