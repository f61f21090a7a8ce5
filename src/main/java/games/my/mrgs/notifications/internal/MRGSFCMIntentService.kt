/*
 * Receives Firebase Cloud Messaging callbacks and passes them to NotificationHandler. Incoming
 * data messages are filtered first, then the app context and the notifications module are brought
 * up on demand, because the service can run before the SDK has started. New tokens are forwarded
 * tagged with the "google" provider.
 */
package games.my.mrgs.notifications.internal

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.internal.MRGServiceImpl

/**
 * It receives Firebase messages.
 */
internal class MRGSFCMIntentService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        MRGSLog.d("MRGSFirebaseMessagingService#onMessageReceived")
        val data = message.data
        // Messages carrying the "af-uinstall-tracking" key are logged and dropped, so they never
        // reach NotificationHandler or show a notification.
        if (data.containsKey("af-uinstall-tracking")) {
            MRGSLog.d("MRGSFirebaseMessagingService#onMessageReceived, 'af-uinstall-tracking' was received.")
            return
        }
        // The app context is seeded from this service before the module is touched, since it may
        // still be null here.
        if (MRGService.getAppContext() == null) {
            MRGServiceImpl.setAppContext(applicationContext)
        }
        if (!NotificationCenterImpl.isInitialized()) {
            // Initialization is tried once per message. A false result, or a module still not
            // initialized afterwards, drops the message after logging.
            if (!NotificationCenterImpl.initialize() || !NotificationCenterImpl.isInitialized()) {
                MRGSLog.error("MRGSFirebaseMessagingService a remote push was received, but MRGSNotifications module is not ready.")
                return
            }
        }
        NotificationHandler.onRemoteMessageReceived(applicationContext, data)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        MRGSLog.d("MRGSFirebaseMessagingService#onNewToken: $token")
        NotificationHandler.onNewToken(
            applicationContext,
            PushTokenInfo("google", token),
            NotificationDiagnostic::class.java
        )
    }
}
