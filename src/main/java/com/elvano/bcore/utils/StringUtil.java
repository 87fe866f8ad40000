/*
 * Turns any object into its String.valueOf text for callers across the code.
 */
package com.elvano.bcore.utils;

public class StringUtil {

  /**
   * null stays null, so callers can tell a missing value from an empty one.
   */
  public static String toString(Object value) {
    return value == null ? null : String.valueOf(value);
  }
}
