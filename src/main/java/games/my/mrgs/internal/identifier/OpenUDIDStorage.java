/*
 * Keeps the resolved device id in a named SharedPreferences file. If a read finds nothing under
 * the current key, it falls back to the legacy key. A value found there is copied to the current
 * key, so later reads find it directly.
 */
package games.my.mrgs.internal.identifier;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.utils.MRGSSharedPreferences;

final class OpenUDIDStorage {

    private static final String PREF_NAME = "open_udid_cache";

    /**
     * Legacy key; a value stored under it is migrated to KEY_OPEN_UDID.
     */
    private static final String KEY_PRIMARY_GOOGLE_ACCOUNT = "";

    private static final String KEY_OPEN_UDID = "openUdid";

    private SharedPreferences getPrefs() {
        return MRGSSharedPreferences.newInstance(PREF_NAME);
    }

    @Nullable
    String getOpenUDID() {
        SharedPreferences prefs = getPrefs();
        // Null here means no value under the current key, which triggers the legacy lookup.
        String result = prefs.getString(KEY_OPEN_UDID, null);
        if (result == null) {
            result = migrateOpenUDID(prefs);
        }

        return result;
    }

    private String migrateOpenUDID(@NonNull SharedPreferences prefs) {
        String result = prefs.getString(KEY_PRIMARY_GOOGLE_ACCOUNT, null);
        // Only a found value is copied; the legacy entry itself is not removed.
        if (result != null) {
            setOpenUDID(result);
        }

        return result;
    }

    void setOpenUDID(@Nullable String openUDID) {
        // apply writes asynchronously, and in SharedPreferences putString with null removes the
        // key.
        getPrefs().edit().putString(KEY_OPEN_UDID, openUDID).apply();
    }
}
