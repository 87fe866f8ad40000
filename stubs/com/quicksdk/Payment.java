/** STAND-IN for the QuickSDK channel SDK (called members only); see stubs/com/quicksdk/Sdk.java. */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

/** The channel's payment: answers unpaid unless a test called payNext. */
public class Payment {

  private static final Payment INSTANCE = new Payment();

  private static boolean paidNext;

  private String lastPayment;

  public static Payment getInstance() {
    return INSTANCE;
  }

  /** For tests only: the player pays the next payment. */
  public static synchronized void payNext() {
    paidNext = true;
  }

  public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
    boolean paid;
    synchronized (Payment.class) {
      paid = paidNext;
      paidNext = false;
    }
    lastPayment = orderInfo + " " + roleInfo;
    String cpOrderId = orderInfo.get("cpOrderID");
    if (paid) {
      QuickSDK.getInstance().payNotifier.onSuccess("QK" + cpOrderId, cpOrderId, orderInfo.get("extrasParams"));
    } else {
      QuickSDK.getInstance().payNotifier.onFailed(cpOrderId, "unpaid", "");
    }
  }

  /** The order and role of the last payment. */
  public String lastPayment() {
    return lastPayment;
  }
}
