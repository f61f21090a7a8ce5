/*
 * Builds the Intent that hands a local notification to MRGSLocalNotificationReceiver, with each
 * notification field stored as a named extra. Android resource ids for the custom layout, group
 * counter, image views and text views are turned into resource entry names through ResourcesUtils
 * before they are stored. Ids that give no name are left out. It also decides whether a
 * notification is stale against a clock given in unix seconds. Every member is static and no state
 * is shared between calls.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.internal.utils.ResourcesUtils;

import java.util.Map;

final class NotificationUtils {
    /**
     * 7 days × 24 hours × 3600 seconds = 604800, so this is in the same seconds unit as the
     * currentTime passed to isNotificationExpired.
     */
    private final static long ONE_WEEK = 604800L;

    private NotificationUtils() {}

    /**
     * Required fields are always written, even when null. Optional fields are written only when
     * present, so the receiver must treat a missing key as "not set". Custom view maps are keyed
     * by entry names rather than numeric ids.
     */
    public static Intent newLocalNotificationIntent(Context context, MRGSPushNotification notification) {
        Intent intent = new Intent(context, MRGSLocalNotificationReceiver.class);
        // Add the notification data from the push request to the intent we built
        intent.putExtra("MRGSNotificationId", notification.getId());
        // getTitle never yields null here: it falls back to the app label or package name when the
        // notification has no title.
        intent.putExtra("MRGSNotificationTitle", getTitle(context, notification));
        intent.putExtra("MRGSNotificationMessage", notification.getMessage());
        intent.putExtra("mrgs.notification.icon_small", notification.getIcon());
        intent.putExtra("MRGSNotificationSound", notification.getSound());
        intent.putExtra("MRGSNotificationBadgeNumber", notification.getBadgeNumber());
        intent.putExtra("MRGSNotificationGroupId", notification.getGroupId());
        intent.putExtra("MRGSNotificationGroupMessage", notification.getGroupMessage());
        intent.putExtra("MRGSNotificationGroupTitle", notification.getGroupTitle());
        intent.putExtra("MRGSLargeNotificationChannelVisibility", notification.getVisibility());

        if (notification.getLargeIcon() != null) {
            intent.putExtra("mrgs.notification.icon_large", notification.getLargeIcon());
        }

        MRGSMap developerPayload = notification.getDeveloperPayload();
        // Both null and empty payloads leave the key absent, so the receiver never sees an empty
        // JSON object.
        if (developerPayload != null && !developerPayload.isEmpty()) {
            intent.putExtra("MRGSNotificationDeveloperPayload", developerPayload.asJsonString());
        }

        int layoutId = notification.getCustomViewId();
        // A layout id that does not resolve gives a null name, and then the custom view extra is
        // skipped entirely.
        String layoutName = ResourcesUtils.getResourceEntryName(context, layoutId);
        if (layoutName != null) {
            intent.putExtra("mrgs.notification.custom.view_id", layoutName);
        }

        int counterViewId = notification.getCustomGroupCounterId();
        String counterViewName = ResourcesUtils.getResourceEntryName(context, counterViewId);
        if (counterViewName != null) {
            intent.putExtra("mrgs.notification.custom.group_counter_id", counterViewName);
        }

        MRGSMap customImage = notification.getCustomImage();
        // size() is called directly, so getCustomImage must return a non-null map. Both keys (view
        // ids) and values (image resource ids) become entry names.
        if (customImage.size() > 0) {
            String json = convertAllIdsToResName(context, customImage).asJsonString();
            intent.putExtra("mrgs.notification.custom.image", json);
        }

        MRGSMap customText = notification.getCustomText();
        if (customText.size() > 0) {
            String json = convertAllIdsToResName(context, customText).asJsonString();
            intent.putExtra("mrgs.notification.custom.text", json);
        }

        MRGSMap customTextStrings = notification.getCustomTextStrings();
        if (customTextStrings.size() > 0) {
            // Only the keys are view ids here; the values are literal strings and are stored
            // unchanged.
            String json = convertOnlyVieIdsToResName(context, customTextStrings).asJsonString();
            intent.putExtra("mrgs.notification.custom.text_strings", json);
        }

        // Channel and channel-group extras are optional and are added only when non-null.
        if (notification.getChannelId() != null) {
            intent.putExtra("MRGSLargeNotificationChannelId", notification.getChannelId());
        }
        if (notification.getChannelName() != null) {
            intent.putExtra("MRGSLargeNotificationChannelName", notification.getChannelName());
        }
        if (notification.getChannelGroupId() != null) {
            intent.putExtra("MRGSLargeNotificationChannelGroupId", notification.getChannelGroupId());
        }
        if (notification.getChannelGroupName() != null) {
            intent.putExtra("MRGSLargeNotificationChannelGroupName", notification.getChannelGroupName());
        }

        return intent;
    }

    /**
     * Resolution order is the notification title, then the application label from PackageManager,
     * then the package name. The package name is kept if PackageManager is null or the package
     * lookup throws NameNotFoundException.
     */
    private static String getTitle(Context context, MRGSPushNotification notification) {
        String title = notification.getTitle();
        if (title != null) {
            return title;
        }

        title = context.getPackageName();

        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                String packageName = context.getPackageName();
                ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                title = pm.getApplicationLabel(applicationInfo).toString();
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e("MRGService", ex.getMessage(), ex);
        }

        return title;
    }

    /**
     * Treats both key and value of each entry as resource ids. An entry whose view id or resource
     * id does not resolve is logged and dropped, so the result can be smaller than the input. An
     * empty input is returned as the same instance rather than a copy.
     */
    private static MRGSMap convertAllIdsToResName(Context context, MRGSMap out) {
        if (out.isEmpty()) {
            return out;
        }

        MRGSMap converted = new MRGSMap();
        for (Map.Entry<Object, Object> entry : out.entrySet()) {
            String viewName = ResourcesUtils.getResourceEntryName(context,
                    convertDataToInteger(entry.getKey()));
            if (viewName == null) {
                MRGSLog.error("MRGSNotification: Couldn't find view by id: " + entry.getKey());
                continue;
            }
            String resName = ResourcesUtils.getResourceEntryName(context,
                    convertDataToInteger(entry.getValue()));
            if (resName == null) {
                MRGSLog.error("MRGSNotification: Couldn't find resources by id: " + entry.getValue());
                continue;
            }
            // The converted map is keyed by the view's entry name, with the resource's entry name
            // as the value.
            converted.put(viewName, resName);
        }

        return converted;
    }

    /**
     * Same as convertAllIdsToResName, but only the key is resolved. The value is copied as is, and
     * an entry is dropped only when its view id does not resolve.
     */
    private static MRGSMap convertOnlyVieIdsToResName(Context context, MRGSMap out) {
        if (out.isEmpty()) {
            return out;
        }

        MRGSMap converted = new MRGSMap();
        for (Map.Entry<Object, Object> entry : out.entrySet()) {
            String viewName = ResourcesUtils.getResourceEntryName(context,
                    convertDataToInteger(entry.getKey()));
            if (viewName == null) {
                MRGSLog.error("MRGSNotification: Couldn't find view by id: " + entry.getKey());
                continue;
            }
            converted.put(viewName, entry.getValue());
        }

        return converted;
    }

    /**
     * An Integer passes through and a String is parsed, so "42" gives 42. Any other type,
     * including null, gives 0. A non-numeric String throws NumberFormatException, which is not
     * caught here or in the callers above.
     */
    private static int convertDataToInteger(Object data) {
        if (data instanceof Integer) {
            return (int) data;
        } else if (data instanceof String) {
            return Integer.parseInt((String) data);
        } else {
            return 0;
        }
    }

    /**
     * A non-positive currentTime means "time unknown", so nothing counts as expired. Otherwise a
     * notification expires only if its date is before currentTime by at least ONE_WEEK.
     * currentTime is in unix seconds, as ONE_WEEK; the date is turned into seconds to match.
     */
    public static boolean isNotificationExpired(MRGSPushNotification notification, long currentTime) {
        if (currentTime <= 0) {
            return false;
        }
        // The date is in milliseconds, so dividing by 1000 gives seconds. With a notification at
        // 1000000 s and currentTime 1604800, the gap is 604800 ≥ ONE_WEEK, so it counts as
        // expired; at currentTime 1604799 it does not.
        long notificationTime = notification.getDate().getTime() / 1000;
        return notificationTime < currentTime && currentTime - notificationTime >= ONE_WEEK;
    }
}
