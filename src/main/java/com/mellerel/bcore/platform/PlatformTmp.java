/*
 * The contract every channel plug-in extends. Five methods must be implemented, and the login,
 * payment, game-event and lifecycle hooks may be overridden. PlatformModule reaches a subclass
 * only through that class's static no-argument getInstance, then calls these methods by name from
 * callFunction.
 */
package com.mellerel.bcore.platform;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

/**
 * Base of the channel plug-ins: PlatformModule hands a plug-in the game's calls and the activity's
 * lifecycle through these methods. The hooks do nothing here; a plug-in overrides what its channel
 * needs.
 */
public abstract class PlatformTmp {

    /**
     * Called for the game's "init" call with the module's activity, not when the plug-in is
     * created.
     */
    public abstract void init(Activity activity);

    public abstract void exit();

    /**
     * This int becomes callFunction's return value for "getLogoutType".
     */
    public abstract int getLogoutType();

    /**
     * A boxed Boolean, so a plug-in may answer null. The map is the game's call parameters as
     * passed in.
     */
    public abstract Boolean isAppInstalled(Map<String, Object> param);

    public abstract void launchOrDownloadApp(Map<String, Object> param);

    public void login() {
    }

    public void logout() {
    }

    /**
     * PlatformModule has already parsed amount to float and gameHasBalance to int; the other
     * values arrive as text and may be null.
     */
    public void pay(float amount, String productId, String productName, String productDesc, String pointRate, String pointName, String callbackUrl, String extraParam, int gameHasBalance) {
    }

    /**
     * Called after the call's values are merged into PlatformData's GameData, so they can be read
     * from there inside this hook.
     */
    public void onEnterGame() {
    }

    public void onCreateRole() {
    }

    public void onLevelUp() {
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
