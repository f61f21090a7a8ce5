/*
 * Collects event parameters into a HashMap, dropping any entry whose key or value is null; a later
 * value for the same key replaces the earlier one.
 */
package games.my.mrgs.metrics;

import java.util.HashMap;
import java.util.Map;

abstract class Event {

  protected final Map<String, Object> params = new HashMap<>();

  protected void putParam(String key, String value) {
    putParamInternal(key, value);
  }

  protected void putParam(String key, int value) {
    putParamInternal(key, value);
  }

  protected void putParam(String key, float value) {
    putParamInternal(key, value);
  }

  protected void putParam(Map<String, Object> params) {
    for (Map.Entry<String, Object> eventParam : params.entrySet()) {
      putParamInternal(eventParam.getKey(), eventParam.getValue());
    }
  }

  private void putParamInternal(String param, Object value) {
    if (param == null || value == null) {
      return;
    }
    params.put(param, value);
  }
}
