/*
 * Routes push tokens and remote messages from the provider services to the MRGS server and to the
 * notification display. A token that arrives before the SDK is initialized and active is parked in
 * NotificationTokenStore. runService later asks the push service for the current token, falls back
 * to the parked one, clears the store and registers. Registration runs on a background thread
 * under the MRGSPushNotificationHandler class lock, and it only queues a request in
 * MRGSTransferManager.
 */
package games.my.mrgs.notifications.internal

import android.content.Context
import android.util.Log
import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSMap
import games.my.mrgs.MRGService
import games.my.mrgs.internal.CoreDispatcher
import games.my.mrgs.internal.MRGSTransferManager
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.integration.MRGSIntegrationCheck
import games.my.mrgs.internal.utils.DeviceUtils
import games.my.mrgs.internal.utils.ThreadUtils
import games.my.mrgs.notifications.MRGSPushNotificationHandler
import org.json.JSONObject

internal object NotificationHandler {

    private val TAG = "[${MRGSPushNotificationHandler::class.java.simpleName}] "

    @JvmStatic
    fun runService(clazz: Class<out NotificationDiagnosticInfo>) {
        // The work runs off the caller's thread, and getToken delivers its result through the
        // callback.
        ThreadUtils.invokeInBackground {
            try {
                MRGSLog.d(TAG + "#runService")
                MRGSPushMessaging.getInstance().getToken { pushTokenInfo: PushTokenInfo? ->
                    synchronized(MRGSPushNotificationHandler::class.java) {
                        var pushToken: PushTokenInfo? = pushTokenInfo
                        MRGSLog.d(TAG + "#runService, received push token from service: ${pushToken}")
                        // Fall back to a token stored while the service was not ready.
                        if (pushToken == null) {
                            pushToken = NotificationTokenStore.getPushToken()
                            MRGSLog.d(TAG + "#runService, received push token from storage: ${pushToken}")
                        }
                        // The store is cleared whether or not a token was found or the send
                        // succeeds, so a parked token is used at most once.
                        NotificationTokenStore.clearPushToken()
                        if (pushToken != null) {
                            try {
                                // Only Google tokens go to CoreDispatcher. Huawei tokens are only
                                // registered with the server.
                                if (pushToken.provider == "google") {
                                    CoreDispatcher.dispatchFirebasePushToken(pushToken.token)
                                }
                                sendRegistrationToServer(pushToken.token, clazz)
                            } catch (ex: Throwable) {
                                MRGSLog.d(TAG + "#runService couldn't send push token to server, cause: ${ex}")
                            }
                        } else {
                            MRGSLog.d(TAG + "#runService failed, cause: couldn't retrieve push token")
                        }
                    }
                }
            } catch (e: Throwable) {
                MRGSLog.d(TAG + "#runService, failed: cause: couldn't get token from service: $e")
            }
        }
    }

    fun onNewToken(context: Context, pushToken: PushTokenInfo, clazz: Class<out NotificationDiagnosticInfo>) {
        MRGSLog.d(TAG + "#onNewToken: $pushToken")
        if (MRGService.getAppContext() == null) {
            MRGServiceImpl.setAppContext(context)
        }
        val mrgs = MRGService.getInstance()
        // A token received while the SDK is uninitialized or the app is in the background is only
        // stored. runService picks it up later.
        if (!mrgs.isInitialized || !mrgs.isAppActive) {
            MRGSLog.d("$TAG token has been stored: $pushToken")
            NotificationTokenStore.savePushToken(pushToken)
            return
        }
        // Empty Google tokens are not dispatched here, but they are still queued for the server
        // below.
        if (pushToken.provider == "google" && pushToken.token.isNotEmpty()) {
            CoreDispatcher.dispatchFirebasePushToken(pushToken.token)
        }
        ThreadUtils.invokeInBackground {
            try {
                synchronized(MRGSPushNotificationHandler::class.java) {
                    sendRegistrationToServer(pushToken.token, clazz)
                }
            } catch (ex: Exception) {
                MRGSLog.error("$TAG couldn't send push token to server, cause: ", ex)
            }
        }
    }

    private fun sendRegistrationToServer(token: String, clazz: Class<out NotificationDiagnosticInfo>) {
        // The diagnostic info of the given class is notified before the request is queued.
        val notificationDiagnosticInfo = MRGSIntegrationCheck.getDiagnosticInfo(clazz)
        notificationDiagnosticInfo.sendPushTokenToServer()
        val head = MRGSMap()
        // The request has a GET part carrying action=deviceToken and a POST part with the token,
        // time zone, test-device flag and language.
        head.put("GET", MRGSMap("action", "deviceToken"))

        val data = MRGSMap()
        data.put("deviceToken", token)
        data.put("timeZone", MRGSDevice.getInstance().timeZone)
        data.put("testDevice", DeviceUtils.isTestDevice())
        data.put("language", MRGSDevice.getInstance().language)
        head.put("POST", data)
        // This only adds the request to the sending buffer. Actual delivery happens inside
        // MRGSTransferManager.
        MRGSTransferManager.addToSendingBuffer(head)
        MRGSLog.d("$TAG push token has been sent to MRGS server")
    }

    fun onRemoteMessageReceived(context: Context, data: Map<String, String>) {
        try {
            val notification = NotificationHelper.makeRemote(context, data)
            if (notification != null) {
                // The notification is marked pending with its id widened to Long before it is
                // shown.
                NotificationTracker.trackPending(context, notification.notificationId.toLong())
                notification.show()
            }
        } catch (e: Exception) {
            MRGSLog.error("${TAG}couldn't show remote notification, cause: ", e)
            // The error payload starts with every original data entry. The type and error fields
            // added next overwrite any data keys with the same names.
            val payload = JSONObject(data)
            payload.put("notificationType", 3)
            payload.put("errorMessage", e.message)
            payload.put("stackTrace", Log.getStackTraceString(e))
            NotificationTracker.trackRemoteNotificationShowError(context, payload)
        }
    }
}
