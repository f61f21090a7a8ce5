/*
 * Holds one metric as a flat map of parameters, built through Builder or restored from JSON.
 * build() stamps eventTime only if it is absent. newBuilder() copies an existing event's map, so
 * enrichment can add fields while keeping the original time. toJson and fromJson round-trip the
 * map for storage.
 */
package games.my.mrgs.metrics;

import games.my.mrgs.MRGS;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class MetricEvent {

  private static final String KEY_METRIC_ID = "metricId";
  private static final String KEY_METRIC_CODE = "metricCode";
  private static final String KEY_LEVEL = "level";
  private static final String KEY_VALUE = "value";
  private static final String KEY_OBJECT_ID = "objectId";
  private static final String KEY_EVENT_TIME = "eventTime";

  private static final int DEFAULT_VALUE = 1;
  private static final int DEFAULT_LEVEL = 0;
  private static final int DEFAULT_OBJECT_ID = 0;

  /**
   * Set directly to the builder's own map, not a copy, so the event and the Builder that built it
   * share entries.
   */
  final Map<String, Object> params;

  private MetricEvent(Builder b) {
    this.params = b.params;
  }

  private MetricEvent(JSONObject json) throws JSONException {
    params = new HashMap<>();
    Iterator<String> keys = json.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      Object value = json.opt(key);
      if (key == null || value == null) {
        continue;
      }
      params.put(key, value);
    }
  }

  public static Builder newEvent(String metricCode) {
    return new Builder(metricCode);
  }

  public static Builder newEvent(int metricId) {
    return new Builder(metricId);
  }

  static MetricEvent fromJson(JSONObject json) throws JSONException {
    return new MetricEvent(json);
  }

  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    // JSONObject.putOpt skips entries whose key or value is null.
    for (Map.Entry<String, Object> param : params.entrySet()) {
      json.putOpt(param.getKey(), param.getValue());
    }
    return json;
  }

  Builder newBuilder() {
    return new Builder(this);
  }

  public static class Builder {

    private final Map<String, Object> params = new HashMap<>();

    /**
     * Defaults are set before the metric code or id and before any setter, so an event built with
     * no setters reports value 1, level 0 and objectId 0.
     */
    private Builder() {
      params.put(KEY_VALUE, DEFAULT_VALUE);
      params.put(KEY_LEVEL, DEFAULT_LEVEL);
      params.put(KEY_OBJECT_ID, DEFAULT_OBJECT_ID);
    }

    /**
     * Starts from all params of the event, including its eventTime, which build() keeps.
     */
    private Builder(MetricEvent metricEvent) {
      this.params.putAll(metricEvent.params);
    }

    private Builder(String metricCode) {
      this();
      this.params.put(KEY_METRIC_CODE, metricCode);
    }

    private Builder(int metricId) {
      this();
      this.params.put(KEY_METRIC_ID, metricId);
    }

    public Builder setValue(int value) {
      this.params.put(KEY_VALUE, value);
      return this;
    }

    public Builder setLevel(int level) {
      this.params.put(KEY_LEVEL, level);
      return this;
    }

    public Builder setObjectId(int objectId) {
      this.params.put(KEY_OBJECT_ID, objectId);
      return this;
    }

    /**
     * Package-private counterpart of the setters, used for enrichment; null keys or values are
     * ignored, so missing data leaves existing entries untouched.
     */
    Builder putOpt(String param, Object value) {
      if (param != null && value != null) {
        this.params.put(param, value);
      }
      return this;
    }

    /**
     * eventTime is the time of the first build call. A rebuilt event keeps the time it was first
     * built at.
     */
    public MetricEvent build() {
      this.params.putIfAbsent(KEY_EVENT_TIME, MRGS.timeUnix());
      return new MetricEvent(this);
    }
  }
}
