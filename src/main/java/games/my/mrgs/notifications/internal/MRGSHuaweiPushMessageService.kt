/*
 * Receives Huawei push callbacks and follows the same path as the Firebase service. It ensures the
 * app context and the notifications module exist, passes message data to NotificationHandler, and
 * forwards new tokens tagged with the "huawei" provider. Unlike the Firebase service, it applies
 * no key filter to incoming messages.
 */
package games.my.mrgs.notifications.internal

import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.internal.MRGServiceImpl

/**
 * It receives Huawei messages
 */
internal class MRGSHuaweiPushMessageService : HmsMessageService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        MRGSLog.d("MRGSHuaweiPushMessageService#onMessageReceived")
        // The service can start before the SDK has set its context, so the context is seeded here
        // first.
        if (MRGService.getAppContext() == null) {
            MRGServiceImpl.setAppContext(applicationContext)
        }
        if (!NotificationCenterImpl.isInitialized()) {
            // If initialization fails or leaves the module not ready, the message is dropped after
            // logging.
            if (!NotificationCenterImpl.initialize() || !NotificationCenterImpl.isInitialized()) {
                MRGSLog.error("MRGSHuaweiPushMessageService a remote push was received, but MRGSNotifications module is not ready.")
                return
            }
        }
        // dataOfMap supplies the payload as a string map, so remote notifications share one
        // handler path with Firebase.
        NotificationHandler.onRemoteMessageReceived(applicationContext, message.dataOfMap)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        MRGSLog.d("MRGSHuaweiPushMessageService#onNewToken: $token")
        NotificationHandler.onNewToken(
            applicationContext,
            PushTokenInfo("huawei", token),
            NotificationDiagnostic::class.java
        )
    }
}
