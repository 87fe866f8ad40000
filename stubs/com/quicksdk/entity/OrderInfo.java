/** STAND-IN for the QuickSDK channel SDK (called members only); see stubs/com/quicksdk/Sdk.java. */
package com.quicksdk.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/** The values the game set, by field name. */
public class OrderInfo {

  private final Map<String, String> values = new LinkedHashMap<>();

  public void setCpOrderID(String value) {
    values.put("cpOrderID", String.valueOf(value));
  }

  public void setGoodsName(String value) {
    values.put("goodsName", String.valueOf(value));
  }

  public void setCount(int value) {
    values.put("count", String.valueOf(value));
  }

  /**
   * Count and amount are kept here as text, so setAmount(6) then get("amount") gives "6.0"; the
   * SDK's own class keeps the int and double with typed getters.
   */
  public void setAmount(double value) {
    values.put("amount", String.valueOf(value));
  }

  public void setGoodsID(String value) {
    values.put("goodsID", String.valueOf(value));
  }

  public void setExtrasParams(String value) {
    values.put("extrasParams", String.valueOf(value));
  }

  public void setGoodsDesc(String value) {
    values.put("goodsDesc", String.valueOf(value));
  }

  public void setCallbackUrl(String value) {
    values.put("callbackUrl", String.valueOf(value));
  }

  public String get(String field) {
    return values.get(field);
  }

  @Override public String toString() {
    return values.toString();
  }
}
