package games.my.mrgs.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts between JSON text and the library's maps and lists. Parsing keeps org.json's number
 * types: Integer when the number fits an int, then Long, then Double.
 */
public final class MRGSJson {
    private MRGSJson() {
    }

    /**
     * A JSON object as an MRGSMap, with nested objects as MRGSMap and arrays as MRGSList; JSON
     * null becomes null. Null when the text is not a JSON object.
     */
    @Nullable
    public static MRGSMap mapWithString(@Nullable String json) {
        final Object value = parse(json);
        return value instanceof JSONObject ? toMap((JSONObject) value) : null;
    }

    /**
     * A JSON array as an MRGSList, converted like mapWithString. Null when the text is not an
     * array.
     */
    @Nullable
    public static MRGSList listWithString(@Nullable String json) {
        final Object value = parse(json);
        return value instanceof JSONArray ? toList((JSONArray) value) : null;
    }

    /**
     * The map as JSON text. Keys are written with toString(), entries with a null value are left
     * out, nested maps, collections and arrays become JSON objects and arrays.
     */
    @NonNull
    public static String stringWithMap(@NonNull Map<?, ?> map) {
        return toJsonObject(map).toString();
    }

    /**
     * The string under the key, or null when it is missing or JSON null (org.json's optString
     * gives "" and "null" there).
     */
    @Nullable
    public static String optString(@NonNull JSONObject json, @NonNull String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * The object as a HashMap, nested objects as HashMap and arrays as ArrayList; JSON null
     * becomes null.
     */
    @NonNull
    public static HashMap<String, Object> toHashMap(@NonNull JSONObject json) throws JSONException {
        final HashMap<String, Object> result = new HashMap<>();
        final Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            result.put(key, toHashMapValue(json.get(key)));
        }
        return result;
    }

    private static Object toHashMapValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toHashMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            final JSONArray array = (JSONArray) value;
            final List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toHashMapValue(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    @Nullable
    private static Object parse(@Nullable String json) {
        if (json == null) {
            return null;
        }
        try {
            final JSONTokener tokener = new JSONTokener(json);
            final Object value = tokener.nextValue();
            // Text after the first value makes the whole input invalid.
            return tokener.more() && tokener.nextClean() != 0 ? null : value;
        } catch (JSONException e) {
            MRGSLog.d("MRGSJson: not valid JSON, cause: " + e.getMessage());
            return null;
        }
    }

    private static MRGSMap toMap(JSONObject json) {
        final MRGSMap map = new MRGSMap();
        final Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            map.put(key, fromJson(json.opt(key)));
        }
        return map;
    }

    private static MRGSList toList(JSONArray array) {
        final MRGSList list = new MRGSList(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.opt(i)));
        }
        return list;
    }

    private static Object fromJson(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static JSONObject toJsonObject(Map<?, ?> map) {
        final JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            try {
                json.put(entry.getKey().toString(), toJsonValue(entry.getValue()));
            } catch (JSONException e) {
                // A non-finite number cannot be written; that entry is left out.
                MRGSLog.d("MRGSJson: skipped " + entry.getKey() + ", cause: " + e.getMessage());
            }
        }
        return json;
    }

    private static Object toJsonValue(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            return toJsonObject((Map<?, ?>) value);
        }
        if (value instanceof Collection) {
            final JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        if (value.getClass().isArray()) {
            final JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(toJsonValue(Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof String
                || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        return value.toString();
    }
}
