/*
 * Persists pending metric events in private SharedPreferences as one JSON array string, with the
 * array length kept under a separate count key. Each public method locks on the instance, so an
 * addEvent read-modify-write cannot interleave with readAndClear on the same object.
 */
package games.my.mrgs.metrics;

import android.content.Context;
import android.content.SharedPreferences;

import games.my.mrgs.MRGSLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

final class MetricEventStorage {

    private static final String PREFS_NAME = "mrgs_metric_event_storage";
    private static final String KEY_EVENTS = "events";
    private static final String KEY_COUNT = "count";

    private final Context context;

    MetricEventStorage(Context context) {
        this.context = context;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public List<MetricEvent> readAndClear() {
        synchronized (this) {
            final List<MetricEvent> events = new ArrayList<>();
            final JSONArray jsonEvents = readEvents();
            for (int i = 0; i < jsonEvents.length(); ++i) {
                try {
                    events.add(MetricEvent.fromJson(jsonEvents.getJSONObject(i)));
                } catch (JSONException e) {
                    MRGSLog.d("MRGSMetrics readAndClear failed, cause: " + e);
                }
            }
            // Storage is cleared even when some entries failed to parse; those entries are logged
            // above and lost.
            getPrefs().edit()
                .putString(KEY_EVENTS, null)
                .putInt(KEY_COUNT, 0)
                .apply();
            return events;
        }
    }

    private JSONArray readEvents() {
        // Missing or unparsable stored text gives an empty array, so the next addEvent rewrites
        // the key with only the new event.
        final String strEvents = getPrefs().getString(KEY_EVENTS, "[]");
        try {
            return new JSONArray(strEvents);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public void addEvent(MetricEvent event) {
        synchronized (this) {
            final JSONArray jsonEvents = readEvents();
            try {
                // If toJson throws, nothing is written and the event is not stored.
                jsonEvents.put(event.toJson());
                getPrefs().edit()
                    .putString(KEY_EVENTS, jsonEvents.toString())
                    .putInt(KEY_COUNT, jsonEvents.length())
                    .apply();
            } catch (JSONException e) {
                MRGSLog.vp("MRGSMetrics addEvent failed, cause: " + e);
            }
        }
    }

    /**
     * Reads the stored count rather than parsing the array.
     */
    public int getCount() {
        synchronized (this) {
            return getPrefs().getInt(KEY_COUNT, 0);
        }
    }
}
