/**
 * STAND-IN for the QuickSDK channel SDK (packages com.quicksdk, .entity, .notifier: called members
 * only). Init answers from the product code and key; the privacy and exit pages are dialogs the
 * player answers; login signs in only an account an example/test handed to User; payment answers
 * unpaid unless a test called Payment.payNext.
 */
package com.quicksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Sdk {

  private static final Sdk INSTANCE = new Sdk();

  private boolean initialized;

  private final List<String> lifecycle = new ArrayList<>();

  public static Sdk getInstance() {
    return INSTANCE;
  }

  boolean isInitialized() {
    return initialized;
  }

  public void init(Activity activity, String productCode, String productKey) {
    initialized = !TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(productKey);
    if (initialized) {
      QuickSDK.getInstance().initNotifier.onSuccess();
    } else {
      QuickSDK.getInstance().initNotifier.onFailed("-1", "productcode or productkey missing");
    }
  }

  public void showPrivace(Activity activity, final BaseCallBack callBack) {
    new AlertDialog.Builder(activity).setTitle("Privacy").setMessage("Agree to the channel's privacy terms?")
        .setCancelable(false)
        .setPositiveButton("Agree", (dialog, which) -> callBack.onSuccess())
        .setNegativeButton("Refuse", (dialog, which) -> callBack.onFailed("refused"))
        .show();
  }

  public void exit(Activity activity) {
    new AlertDialog.Builder(activity).setTitle("Exit").setMessage("Leave the game?")
        .setCancelable(false)
        .setPositiveButton("Exit", (dialog, which) -> QuickSDK.getInstance().exitNotifier.onSuccess())
        .setNegativeButton("Stay", (dialog, which) -> QuickSDK.getInstance().exitNotifier.onFailed("-1", "exit cancelled"))
        .show();
  }

  /** The lifecycle events the channel was handed, oldest first. */
  public synchronized List<String> lifecycle() {
    return new ArrayList<>(lifecycle);
  }

  private synchronized void event(String name) {
    lifecycle.add(name);
  }

  public void onCreate(Activity activity) {
    event("onCreate");
  }

  public void onStart(Activity activity) {
    event("onStart");
  }

  public void onRestart(Activity activity) {
    event("onRestart");
  }

  public void onResume(Activity activity) {
    event("onResume");
  }

  public void onPause(Activity activity) {
    event("onPause");
  }

  public void onStop(Activity activity) {
    event("onStop");
  }

  public void onDestroy(Activity activity) {
    event("onDestroy");
  }

  public void onNewIntent(Intent intent) {
    event("onNewIntent");
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    event("onActivityResult " + requestCode);
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    event("onRequestPermissionsResult " + requestCode);
  }
}
