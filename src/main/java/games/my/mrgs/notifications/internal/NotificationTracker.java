/*
 * Records notification deliveries, clicks and display errors. Each track method checks the
 * application id. When the id is empty, the event is kept in the private "pushNotifications"
 * preferences with one slot per kind, so a later save replaces an earlier one. When the id is set,
 * the event goes straight to the transfer buffer, metrics or tracker. The has, get and remove
 * methods let callers read and then clear stored events. The preferences file is shared with
 * NotificationTokenStore under different keys.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.config.MRGSConfig;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.tracker.MRGSTracker;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class NotificationTracker {

    private static final String TAG = NotificationTracker.class.getSimpleName();

    private static final String SHARED_PREF_NAME = "pushNotifications";

    private static final String ACTION_NAME = "action";
    private static final String PUSH_ARTIKUL_ID_ACTION_NAME = "pushArtikulId";
    private static final String ACTION_PENDING_PUSH_NOTIFICATION = "PushNotificationDidDelivered";
    private static final String CLICK_NOTIFICATION_ID_KEY = "click.notificationId";
    private static final String PENDING_NOTIFICATION_ID_KEY = "pending.notificationId";
    private static final String ACTION_CLICK_PUSH_NOTIFICATION = "clickPushNotification";

    private static final String LOCAL_NOTIFICATION_ERROR_KEY = "localNotificationErrorKey";
    private static final String REMOTE_NOTIFICATION_ERROR_KEY = "remoteNotificationErrorKey";

    /**
     * One metric code serves both error kinds; only the last addMetric argument differs, 0 for
     * local and 1 for remote.
     */
    private static final int METRIC_CODE_NOTIFICATION_ERROR = -24;

    /**
     * Returns false until a remote config exists, so detailed error events are sent only when a
     * config is present and enables them.
     */
    private static boolean isSendNotificationErrorLogsEnabled() {
        MRGSConfig config = MRGSRemoteConfig.getInstance().getLatestConfig();
        return config != null && config.isSendNotificationsLogsEnable();
    }

    /**
     * Uses the application context, so callers must make sure it is non-null first, as
     * saveClickNotificationAction does.
     */
    private static SharedPreferences preferences() {
        return MRGService.getAppContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 when nothing is stored, which cannot be told apart from a stored 0;
     * hasPendingNotification makes that distinction.
     */
    static long getPendingNotification(Context context) {
        return preferences(context).getLong(PENDING_NOTIFICATION_ID_KEY, 0L);
    }

    static boolean hasPendingNotification(Context context) {
        return preferences(context).contains(PENDING_NOTIFICATION_ID_KEY);
    }

    static void removePendingNotification(Context context) {
        remove(context, PENDING_NOTIFICATION_ID_KEY);
    }

    /**
     * With an id, the request is a map whose "GET" part names the action and whose "POST" part
     * carries the id, handed to the transfer manager's sending buffer. Without an id, artikulId
     * 42, for example, leaves pending.notificationId = 42 in preferences and replaces any earlier
     * value.
     */
    public static void trackPending(Context context, long artikulId) {
        // Without an appId the action is saved locally, otherwise it is sent to the server
        if (TextUtils.isEmpty(MRGSApplication.getInstance().getAppId())) {
            MRGSLog.d(TAG + " save " + ACTION_PENDING_PUSH_NOTIFICATION + " with id: " + artikulId);
            savePendingNotificationAction(context, artikulId);
        } else {
            MRGSMap params = new MRGSMap();
            params.put("GET", new MRGSMap(ACTION_NAME, ACTION_PENDING_PUSH_NOTIFICATION));
            params.put("POST", new MRGSMap(PUSH_ARTIKUL_ID_ACTION_NAME, artikulId));
            MRGSLog.d(TAG + " send "+ ACTION_PENDING_PUSH_NOTIFICATION + " with id: " + artikulId);
            MRGSTransferManager.addToSendingBuffer(params);
        }
    }
    private static void savePendingNotificationAction(Context context, long notificationId) {
        preferences(context).edit().putLong(PENDING_NOTIFICATION_ID_KEY, notificationId).apply();
    }

    /**
     * As with pending events, 0 is returned when nothing is stored; hasClickedNotification tells
     * the cases apart.
     */
    static long getClickedNotification(Context context) {
        return preferences(context).getLong(CLICK_NOTIFICATION_ID_KEY, 0L);
    }

    static boolean hasClickedNotification(Context context) {
        return preferences(context).contains(CLICK_NOTIFICATION_ID_KEY);
    }

    static void removeClickedNotificationAction(Context context) {
        remove(context, CLICK_NOTIFICATION_ID_KEY);
    }

    /**
     * Uses the same split as trackPending, but takes no Context and reaches preferences through
     * the application context.
     */
    static void trackClick(long artikulId) {
        // Without an appId the action is saved locally, otherwise it is sent to the server
        if (TextUtils.isEmpty(MRGSApplication.getInstance().getAppId())) {
            MRGSLog.d(TAG + " save "+ ACTION_CLICK_PUSH_NOTIFICATION + " with id: " +  artikulId);
            saveClickNotificationAction(artikulId);
        } else {
            MRGSMap params = new MRGSMap();
            params.put("GET", new MRGSMap(ACTION_NAME, ACTION_CLICK_PUSH_NOTIFICATION));
            params.put("POST", new MRGSMap(PUSH_ARTIKUL_ID_ACTION_NAME, artikulId));
            MRGSLog.d(TAG + " send " + ACTION_CLICK_PUSH_NOTIFICATION + " with id: " + artikulId);
            MRGSTransferManager.addToSendingBuffer(params);
        }
    }

    /**
     * The click is dropped silently when the application context is null.
     */
    private static void saveClickNotificationAction(long artikulId) {
        if (MRGService.getAppContext() != null) {
            preferences().edit()
                    .putLong(CLICK_NOTIFICATION_ID_KEY, artikulId)
                    .apply();
        }
    }
    /**
     * An empty stored text yields null. Text that does not parse is logged and also yields null,
     * but stays stored until removed.
     */
    @Nullable
    static JSONObject getLocalNotificationShowError(Context context) {
        String error = preferences(context).getString(LOCAL_NOTIFICATION_ERROR_KEY, null);
        if (MRGSStringUtils.isEmpty(error)) {
            return null;
        }
        try {
            return new JSONObject(error);
        } catch (Exception e) {
            MRGSLog.error(TAG + " couldn't read local notification show error, cause: ", e);
            return null;
        }
    }

    static boolean hasLocalNotificationShowError(Context context) {
        return preferences(context).contains(LOCAL_NOTIFICATION_ERROR_KEY);
    }

    static void removeLocalNotificationShowError(Context context) {
        remove(context, LOCAL_NOTIFICATION_ERROR_KEY);
    }

    /**
     * A null error is ignored. With an app id, the metric is counted first. The JSON is then
     * turned into a map for a tracker event only if the remote config allows it. A JSONException
     * from that conversion is logged and swallowed, and the metric already counted stays. Without
     * an id, the error replaces any earlier stored local error.
     */
    static void trackLocalNotificationShowError(Context context, JSONObject error) {
        if (error != null) {
            // With an appId the error is sent to the server, otherwise it is saved locally
            String appId = MRGSApplication.getInstance().getAppId();
            if (MRGSStringUtils.isNotEmpty(appId)) {
                MRGSLog.d(TAG + " send local notification show error to server: " + error);
                try {
                    MRGSMetrics.addMetric(METRIC_CODE_NOTIFICATION_ERROR, 0, 0, 0);
                    if (isSendNotificationErrorLogsEnabled()) {
                        Map<String,Object> params=MRGSJson.toHashMap(error);
                        MRGSTracker.trackEvent("notificationTrackingError", params);
                    }
                } catch (JSONException e) {
                    MRGSLog.error(TAG + " couldn't send local notification show error to server, cause: ", e);
                }
            } else {
                MRGSLog.d(TAG + " save local notification show error: " + error);
                saveLocalNotificationShowError(context, error);
            }
        }
    }

    private static void saveLocalNotificationShowError(Context context, JSONObject error) {
        preferences(context).edit().putString(LOCAL_NOTIFICATION_ERROR_KEY, error.toString()).apply();
    }

    @Nullable
    static JSONObject getRemoteNotificationShowError(Context context) {
        String error = preferences(context).getString(REMOTE_NOTIFICATION_ERROR_KEY, null);
        if (MRGSStringUtils.isEmpty(error)) {
            return null;
        }
        try {
            return new JSONObject(error);
        } catch (Exception e) {
            MRGSLog.error(TAG + " couldn't read remote notification show error, cause: ", e);
            return null;
        }
    }

    static boolean hasRemoteNotificationShowError(Context context) {
        return preferences(context).contains(REMOTE_NOTIFICATION_ERROR_KEY);
    }

    static void removeRemoteNotificationShowError(Context context) {
        remove(context, REMOTE_NOTIFICATION_ERROR_KEY);
    }

    /**
     * Same as the local variant, except that the metric's last argument is 1 and the stored error
     * uses the remote key.
     */
    public static void trackRemoteNotificationShowError(Context context, JSONObject error) {
        if (error != null) {
            // With an appId the error is sent to the server, otherwise it is saved locally
            String appId = MRGSApplication.getInstance().getAppId();
            if (MRGSStringUtils.isNotEmpty(appId)) {
                MRGSLog.d(TAG + " send remote notification show error to server: " + error);
                try {
                    MRGSMetrics.addMetric(METRIC_CODE_NOTIFICATION_ERROR, 0, 0, 1);
                    if (isSendNotificationErrorLogsEnabled()) {
                        Map<String,Object>params=MRGSJson.toHashMap(error);
                        MRGSTracker.trackEvent("notificationTrackingError", params);
                    }
                } catch (JSONException e) {
                    MRGSLog.error(TAG + " couldn't send remote notification show error to server, cause: ", e);
                }
            } else {
                MRGSLog.d(TAG + " save remote notification show error: " + error);
                saveRemoteNotificationShowError(context, error);
            }
        }
    }

    /**
     * The key is removed in one commit and written in a second; the end state is the same single
     * entry a plain put would leave.
     */
    private static void saveRemoteNotificationShowError(Context context, JSONObject error) {
        SharedPreferences sharedPreferences = preferences(context);
        remove(context, REMOTE_NOTIFICATION_ERROR_KEY);
        sharedPreferences.edit().putString(REMOTE_NOTIFICATION_ERROR_KEY, error.toString()).apply();
    }

    /**
     * Each call makes its own asynchronous apply() commit.
     */
    private static void remove(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }
}
