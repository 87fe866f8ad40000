package com.jhtools.sdk.platform;

/**
 * STAND-IN for the JHTools SDK: told when the player leaves the game.
 */
public interface JHToolsExitListener {
  void onGameExit();
}
