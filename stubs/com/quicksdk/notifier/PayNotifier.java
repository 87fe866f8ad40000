/** STAND-IN for the QuickSDK channel SDK (called members only); see stubs/com/quicksdk/Sdk.java. */
package com.quicksdk.notifier;

public interface PayNotifier {

  void onSuccess(String sdkOrderId, String cpOrderId, String extrasParams);

  void onCancel(String msg);

  void onFailed(String cpOrderId, String msg, String trace);
}
