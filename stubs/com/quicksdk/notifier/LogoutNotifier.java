/** STAND-IN for the QuickSDK channel SDK (called members only); see stubs/com/quicksdk/Sdk.java. */
package com.quicksdk.notifier;

public interface LogoutNotifier {

  void onSuccess();

  void onFailed(String error, String msg);
}
