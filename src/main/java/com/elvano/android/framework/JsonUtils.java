/*
 * A thin bridge between JSON text and the framework's JSONObject, with fastjson doing the parsing
 * and the writing.
 */
package com.elvano.android.framework;

import com.alibaba.fastjson.JSON;
import com.elvano.android.framework.json.JSONObject;

public class JsonUtils {

  /**
   * A null or empty text gives null.
   */
  public static JSONObject parseObject(String text) {
    com.alibaba.fastjson.JSONObject parsed = JSON.parseObject(text);
    // The parsed entries reach the framework's JSONObject through its map constructor.
    return parsed == null ? null : new JSONObject(parsed.getInnerMap());
  }

  public static String toJSONString(Object object) {
    return JSON.toJSONString(object);
  }
}
