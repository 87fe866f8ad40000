package com.jhtools.sdk.verify;

/**
 * STAND-IN for the JHTools SDK: the prevent-addiction state of the signed-in account.
 */
public class JHToolsVerify {
  private final boolean openPreventAddiction;

  public JHToolsVerify(boolean openPreventAddiction) {
    this.openPreventAddiction = openPreventAddiction;
  }

  public boolean isOpenPreventAddiction() {
    return openPreventAddiction;
  }
}
