package games.my.mrgs.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * An event sent to its own tracker endpoint. Subclasses add their parameters in getEventParams.
 */
public abstract class MRGSTrackerEvent {
    protected final String endpoint;
    private final Map<String, Object> params;

    protected MRGSTrackerEvent(@NonNull String endpoint) {
        this(endpoint, null);
    }

    /**
     * The params are copied, so later changes to the given map are not sent.
     */
    protected MRGSTrackerEvent(@NonNull String endpoint, @Nullable Map<String, Object> params) {
        this.endpoint = endpoint;
        this.params = params == null ? new HashMap<>() : new HashMap<>(params);
    }

    /**
     * A new mutable map each call, so an override may add to what super returns.
     */
    @NonNull
    Map<String, Object> getEventParams() {
        return new HashMap<>(params);
    }

    /**
     * Null values are left out; maps and collections become JSON objects and arrays.
     */
    JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : getEventParams().entrySet()) {
            if (entry.getValue() != null) {
                json.putOpt(entry.getKey(), JSONObject.wrap(entry.getValue()));
            }
        }
        return json;
    }
}
