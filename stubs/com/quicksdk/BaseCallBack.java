/** STAND-IN for the QuickSDK channel SDK (called members only); see stubs/com/quicksdk/Sdk.java. */
package com.quicksdk;

public interface BaseCallBack {

  void onSuccess(Object... results);

  void onFailed(Object... results);
}
