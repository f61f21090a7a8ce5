package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.utils.MRGSJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Class of generic hash key-value table, an extended HashMap class from {@link java.util.HashMap} for sending data to the server
 */
@SuppressWarnings("unused")
public class MRGSMap extends HashMap<Object, Object> {

    private static final long serialVersionUID = 1L;

    /** Constructing an Empty MRGSMap */
    public MRGSMap() {
        super();
    }

    /**
     * Constructing MRGSMap that is filled with data from another MRGSMap
     * @param map to get data from
     */
    public MRGSMap(MRGSMap map) {
        super();
        this.putAll(map);
    }

    /**
     * Constructing MRGSMap with data filled with some key:value
     * @param key   to store a value
     * @param value to store as a value
     */
    public MRGSMap(Object key, Object value) {
        super();
        this.put(key, value);
    }

    /**
     * Add the value as a value, and the key as the keys into the MRGSMap, if the value is not null
     * @param key   to store a value
     * @param value to store as a value
     */
    public MRGSMap addObject(Object key, Object value) {
        // A null value is ignored, so any existing entry for the key is left unchanged. Use
        // setObject to store null.
        if (value != null) {
            this.put(key, value);
        }
        return this;
    }

    /**
     * Add the value as a value, and the key as the keys into the MRGSMap
     * @param key   to store a value
     * @param value to store as a value
     */
    public MRGSMap setObject(Object key, Object value) {
        this.put(key, value);
        return this;
    }

    /**
     * Add nested objects to the map
     * <p>
     * <p>
     * <b>Note:</b> the parameters and objects should be in this order:
     * <br />
     *             1. parameter
     *             2. object
     *             <p>
     *             For example: .addWithKeysAndObjects("keyName", value1)
     * @param args alternating keys and values
     */
    public MRGSMap addWithKeysAndObjects(Object... args) {
        // With an odd argument count, the last key is stored with a null value. A null key is
        // skipped together with the value after it.
        for (int i = 0; i < args.length; i += 2) {
            Object value = null;
            Object key = args[i];
            if (args.length > i + 1) {
                value = args[i + 1];
            }

            if (key != null) {
                this.put(key, value);
            }
        }
        return this;
    }

    /**
     * Getting a value from a map using associated key
     * @param key associated with value
     */
    public Object valueForKey(Object key) {
        return this.get(key);
    }

    /**
     * Getting a value from a map using associated key
     * @param key associated with value
     */
    public Object objectForKey(Object key) {
        return this.get(key);
    }

    /**
     * Getting a value from a map using associated key
     * @param key associated with value
     */
    @Override
    public Object get(Object key) {
        // A nested LinkedHashMap comes back as a new MRGSMap and an ArrayList as a new MRGSList.
        // Both are shallow copies, so changing them does not change the stored container. A stored
        // MRGSList is copied too, since it is an ArrayList, while a stored MRGSMap is returned as
        // is.
        Object object = super.get(key);
        if (object instanceof LinkedHashMap) {
            MRGSMap tmp = new MRGSMap();
            tmp.putAll((LinkedHashMap)object);
            return tmp;
        }
        if (object instanceof ArrayList) {
            MRGSList tmp = new MRGSList();
            tmp.addAll((ArrayList)object);
            return tmp;
        }
        return object;
    }

    /**
     * Getting a value from a map using associated key
     * @param key          associated with value
     * @param defaultValue value by default
     */
    @SuppressWarnings("unchecked")
    public <T> T get(Object key, T defaultValue) {
        // Unlike get(key), both a missing key and a stored null return defaultValue. Containers
        // are copied the same way.
        Object result = super.get(key);
        if (result != null && result instanceof LinkedHashMap) {
            MRGSMap tmp = new MRGSMap();
            tmp.putAll((LinkedHashMap)result);
            return (T) tmp;
        } else if (result != null && result instanceof ArrayList) {
            MRGSList tmp = new MRGSList();
            tmp.addAll((ArrayList)result);
            return (T) tmp;
        }
        if (result != null) {
            return (T) result;
        }
        return defaultValue;
    }

    /**
     * Getting a value from nested Maps
     *
     * @param keys sequence of keys
     * @return Object value in a nested map
     */
    public Object getFromPath(@NonNull Object... keys) {
        // Stops at the first value that is not a map and returns it even if keys remain. For
        // example, {"a":{"b":1}} with ("a","b","c") yields 1, and no keys yields null.
        MRGSMap currentObject = this;
        Object result = null;
        for (int i = 0; i < keys.length; i++) {
            result = currentObject.get(keys[i]);
            if (result == null || !(result instanceof MRGSMap)) {
                break;
            }
            currentObject = (MRGSMap)result;
        }
        return result;
    }

    /**
     *  method for getting and converting MRGSMap to JSON string view
     */
    public String asJsonString() {
        return MRGSJson.stringWithMap(this);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public static <K, V> HashMap<K, V> mapOf(@NonNull Object... objectsAndKeys) {
        // An odd count returns null rather than a partial map. Later duplicate keys overwrite
        // earlier ones.
        if (objectsAndKeys.length % 2 != 0) {
            return null;
        }
        HashMap<K, V> map = new HashMap<>();
        for (int i = 0; i < objectsAndKeys.length; i += 2) {
            // Unchecked casts: a value of the wrong type only fails later, where the caller uses
            // it as K or V.
            K key = (K)objectsAndKeys[i];
            V value = (V)objectsAndKeys[i + 1];
            map.put(key, value);
        }
        return map;
    }

}
