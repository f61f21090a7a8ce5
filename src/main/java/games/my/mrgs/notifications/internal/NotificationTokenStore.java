/*
 * Persists one push-token record as a JSON string under a single key in the private
 * "pushNotifications" preferences file, which NotificationTracker also uses for its own keys.
 * Reading returns null when nothing is stored or the text does not parse, and a parse failure is
 * logged. Saving overwrites the earlier record, and clearing removes it.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.utils.MRGSStringUtils;

import org.json.JSONObject;

final class NotificationTokenStore {

    private static final String SHARED_PREF_NAME = "pushNotifications";
    private static final String TOKEN_INFO_KEY = "pushTokenInfo";

    private static SharedPreferences preferences() {
        Context context = MRGService.getAppContext();
        return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static @Nullable PushTokenInfo getPushToken() {
        String info = preferences().getString(TOKEN_INFO_KEY, null);
        if (MRGSStringUtils.isEmpty(info)) {
            return null;
        }
        try {
            return new PushTokenInfo(new JSONObject(info));
        } catch (Exception e) {
            MRGSLog.error("MRGSNotifications: couldn't restore push token info, cause: ", e);
            return null;
        }
    }

    /**
     * When no application context is available, the write is skipped without notice; apply()
     * commits asynchronously.
     */
    public static void savePushToken(PushTokenInfo pushToken) {
        Context context = MRGService.getAppContext();
        if (context != null) {
            preferences().edit().putString(TOKEN_INFO_KEY, pushToken.toJson().toString()).apply();
        }
    }

    public static void clearPushToken() {
        Context context = MRGService.getAppContext();
        if (context != null) {
            preferences().edit().remove(TOKEN_INFO_KEY).apply();
        }
    }
}
