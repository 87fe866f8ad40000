/*
 * Gives fastjson's JSONObject the framework's own type name, with an empty constructor and a map
 * constructor.
 */
package com.elvano.android.framework.json;

import java.util.Map;

/**
 * The framework's JSON object; the work is done by fastjson's JSONObject.
 */
public class JSONObject extends com.alibaba.fastjson.JSONObject {

  public JSONObject() {
    super();
  }

  public JSONObject(Map<String, Object> map) {
    super(map);
  }
}
