package com.jhtools.sdk.platform;

import com.jhtools.sdk.JHToolsProductQueryResult;
import com.jhtools.sdk.verify.JHToolsToken;
import com.jhtools.sdk.verify.JHToolsVerify;

import java.util.List;

/**
 * STAND-IN for the JHTools SDK: the platform's callbacks to the game.
 */
public interface JHToolsInitV2Listener {
  void onLogout();

  void onInitResult(int status, String msg);

  void onLoginResult(int status, JHToolsToken data);

  void onPayResult(int status, String msg);

  void onPreventAddictionResult(JHToolsVerify result);

  void onProductQueryResult(List<JHToolsProductQueryResult> result);

  void onSwitchAccount(JHToolsToken data);
}
