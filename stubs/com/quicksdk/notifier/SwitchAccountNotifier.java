/** STAND-IN for the QuickSDK channel SDK (called members only); see stubs/com/quicksdk/Sdk.java. */
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface SwitchAccountNotifier {

  void onSuccess(UserInfo userInfo);

  void onCancel();

  void onFailed(String error, String msg);
}
