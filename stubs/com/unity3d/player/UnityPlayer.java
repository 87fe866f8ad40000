/*
 * Stores messages in SENT instead of delivering to Unity.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for Unity's UnityPlayer: keeps and prints each message sent to a game object, so tests
 * and examples can read them back ({object, method, message}).
 */
public class UnityPlayer {
  public static final List<String[]> SENT = Collections.synchronizedList(new ArrayList<String[]>());

  public static void UnitySendMessage(String gameObject, String method, String message) {
    SENT.add(new String[] {gameObject, method, message});
    System.out.println("Unity " + gameObject + "." + method + " <- " + message);
  }
}
