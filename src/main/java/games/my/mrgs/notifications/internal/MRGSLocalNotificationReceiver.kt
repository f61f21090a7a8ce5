/*
 * Handles the broadcast for a scheduled local notification. It makes sure the app context and the
 * notifications module are ready, then builds the notification from the intent extras and shows
 * it. If building or showing throws, it reads the same extras directly into a JSON payload with
 * the error details and reports it through NotificationTracker.
 */
package games.my.mrgs.notifications.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.internal.MRGServiceImpl
import org.json.JSONObject

class MRGSLocalNotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        MRGSLog.d("MRGSLocalNotificationReceiver#onReceive")
        if (MRGService.getAppContext() == null) {
            MRGServiceImpl.setAppContext(context)
        }
        if (!NotificationCenterImpl.isInitialized()) {
            // When initialization fails, the broadcast is dropped after logging and nothing is
            // reported to the tracker.
            if (!NotificationCenterImpl.initialize() || !NotificationCenterImpl.isInitialized()) {
                MRGSLog.error("MRGSLocalNotificationReceiver a local push was received, but MRGSNotifications module is not ready.")
                return
            }
        }
        try {
            // makeLocal can return null; then nothing is shown and no error is reported.
            NotificationHelper.makeLocal(context, intent)?.show()
        } catch (e: Exception) {
            MRGSLog.error("MRGSLocalNotificationReceiver couldn't show local push notification, cause: ", e)
            // The report is built from the raw extras, not from a notification object, so it still
            // works when makeLocal itself threw.
            val payload = JSONObject()
            // Local failures are tagged with type 2, while NotificationHandler tags remote show
            // failures with 3.
            payload.put("notificationType", 2)
            // A missing id extra is reported as -1.
            payload.put("id", intent.getIntExtra("MRGSNotificationId", -1))
            // putOpt skips null values, so each string extra that is absent leaves its key out of
            // the payload.
            payload.putOpt("title", intent.getStringExtra("MRGSNotificationTitle"))
            payload.putOpt("message", intent.getStringExtra("MRGSNotificationMessage"))
            payload.putOpt("channelId", intent.getStringExtra("MRGSLargeNotificationChannelId"))
            payload.putOpt("channelName", intent.getStringExtra("MRGSLargeNotificationChannelName"))
            payload.putOpt("channelGroupId", intent.getStringExtra("MRGSLargeNotificationChannelGroupId"))
            payload.putOpt("channelGroupName", intent.getStringExtra("MRGSLargeNotificationChannelGroupName"))
            // Visibility defaults to -1000 and badge to 0. Both are non-null ints, so these two
            // keys are always present.
            payload.putOpt("visibility", intent.getIntExtra("MRGSLargeNotificationChannelVisibility", -1000))
            payload.putOpt("badge", intent.getIntExtra("MRGSNotificationBadgeNumber", 0))
            payload.putOpt("smallIcon", intent.getStringExtra("mrgs.notification.icon_small"))
            payload.putOpt("largeIcon", intent.getStringExtra("mrgs.notification.icon_large"))
            payload.putOpt("sound", intent.getStringExtra("MRGSNotificationSound"))
            payload.putOpt("groupTitle", intent.getStringExtra("MRGSNotificationGroupTitle"))
            payload.putOpt("groupMessage", intent.getStringExtra("MRGSNotificationGroupMessage"))
            payload.putOpt("customViewId", intent.getStringExtra("mrgs.notification.custom.view_id"))
            payload.putOpt("customImage", intent.getStringExtra("mrgs.notification.custom.image"))
            payload.putOpt("customText", intent.getStringExtra("mrgs.notification.custom.text"))
            payload.putOpt("customTextStrings", intent.getStringExtra("mrgs.notification.custom.text_strings"))
            payload.putOpt("customGroupCounterId", intent.getStringExtra("mrgs.notification.custom.group_counter_id"))
            payload.putOpt("developerPayload", intent.getStringExtra("MRGSNotificationDeveloperPayload"))
            // With org.json, putting a null value removes the key, so an exception with no message
            // leaves errorMessage out.
            payload.put("errorMessage", e.message)
            payload.put("stackTrace", Log.getStackTraceString(e))
            NotificationTracker.trackLocalNotificationShowError(context, payload)
        }
    }
}
