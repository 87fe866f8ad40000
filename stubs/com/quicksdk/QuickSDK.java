/** STAND-IN for the QuickSDK channel SDK (called members only); see stubs/com/quicksdk/Sdk.java. */
package com.quicksdk;

import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

/** Holds the game's notifiers, and whether the channel has its own exit page. */
public class QuickSDK {

  private static final QuickSDK INSTANCE = new QuickSDK();

  InitNotifier initNotifier;
  LoginNotifier loginNotifier;
  LogoutNotifier logoutNotifier;
  SwitchAccountNotifier switchAccountNotifier;
  ExitNotifier exitNotifier;
  PayNotifier payNotifier;
  private boolean showExitDialog;

  public static QuickSDK getInstance() {
    return INSTANCE;
  }

  public void setInitNotifier(InitNotifier notifier) {
    initNotifier = notifier;
  }

  public void setLoginNotifier(LoginNotifier notifier) {
    loginNotifier = notifier;
  }

  public void setLogoutNotifier(LogoutNotifier notifier) {
    logoutNotifier = notifier;
  }

  public void setSwitchAccountNotifier(SwitchAccountNotifier notifier) {
    switchAccountNotifier = notifier;
  }

  public void setExitNotifier(ExitNotifier notifier) {
    exitNotifier = notifier;
  }

  public void setPayNotifier(PayNotifier notifier) {
    payNotifier = notifier;
  }

  /** For examples/tests: whether the channel shows its own exit page (not unless told). */
  public void setShowExitDialog(boolean show) {
    showExitDialog = show;
  }

  public boolean isShowExitDialog() {
    return showExitDialog;
  }
}
