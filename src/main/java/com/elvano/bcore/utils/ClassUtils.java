/*
 * A reflection helper that calls a named method taking a Map on any object and logs failures under
 * the given module name.
 */
package com.elvano.bcore.utils;

import com.elvano.uapm.utils.BCoreLog;

import java.lang.reflect.Method;
import java.util.Map;

public class ClassUtils {

  /**
   * Calls target's public method(Map) by name and returns its result; null when the method is
   * missing or throws.
   */
  public static Object invoke(Object target, String module, String methodName, Map<String, Object> map) {
    try {
      // getMethod finds only public methods, inherited ones included, whose single parameter is
      // declared as Map.
      Method method = target.getClass().getMethod(methodName, Map.class);
      return method.invoke(target, map);
    } catch (Exception e) {
      BCoreLog.w(module + " invoke " + methodName + " failed: " + e);
      return null;
    }
  }
}
