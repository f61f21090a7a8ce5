/*
 * Persists scheduled local notifications, keyed by id, as an encoded JSON array in a file in the
 * app's writable directory, and still reads an older list-format file. read() returns the legacy
 * file's contents whenever that file yields at least one notification. write() always writes the
 * new format and then deletes the legacy file, so the first successful write migrates the data.
 * Both public methods are synchronized on the instance, so reads and writes through one instance
 * are serialized.
 */
package games.my.mrgs.notifications.internal

import android.content.Context
import games.my.mrgs.MRGS
import games.my.mrgs.MRGSList
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.MRGSDefine
import games.my.mrgs.notifications.MRGSPushNotification
import games.my.mrgs.utils.MRGSFileManager
import java.io.File
import kotlin.text.Charsets
import org.json.JSONArray
import org.json.JSONObject

internal class NotificationStorage(private val context: Context) {

    /**
     * The paths are resolved lazily on first use and then reused.
     */
    private val cacheFilePath: String by lazy {
        "${MRGSFileManager.getWritableAppPath(context)}local_notifications.data"
    }
    private val cacheFilePathLegacy: String by lazy {
        "${MRGSFileManager.getWritableAppPath(context)}localPush.buf"
    }

    @Synchronized
    fun read(): Map<Int, MRGSPushNotification> {
        // Notifications from the legacy file take precedence until it is removed by write()
        val legacyNotifications = readLegacy()
        if (legacyNotifications.isNotEmpty()) {
            return legacyNotifications
        }

        // linkedMapOf keeps file order. For a duplicate id, the later entry's value replaces the
        // earlier one, which keeps its position.
        val notifications = linkedMapOf<Int, MRGSPushNotification>()
        try {
            // A missing or empty file yields an empty map rather than an error.
            val content = MRGSFileManager.readFile(cacheFilePath) ?: return notifications
            if (content.isEmpty()) return notifications
            // The key is derived the same way as in write(). Changing either side would make
            // existing files unreadable.
            val encryptionKey = MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER)
            val keyBytes = encryptionKey.toByteArray(Charsets.UTF_8)
            val decryptedContent = MRGS.decode(content, keyBytes)
            if (decryptedContent != null && decryptedContent.isNotEmpty()) {
                // If the whole text is not a JSON array, the outer catch logs it and an empty map
                // is returned. A bad single entry is skipped by the inner catch.
                val array = JSONArray(String(decryptedContent, Charsets.UTF_8))
                for (i in 0 until array.length()) {
                    try {
                        val notificationJson = array.getJSONObject(i)
                        val notification = MRGSPushNotification.create(notificationJson.toString())
                        notifications[notification.id] = notification
                    } catch (e: Exception) {
                        MRGSLog.error("MRGSNotification, couldn't parse notification, cause: ", e)
                    }
                }
            }
        } catch (e: Exception) {
            MRGSLog.error("MRGSNotification, couldn't read local notifications, cause: ", e)
        }
        return notifications
    }

    private fun readLegacy(): Map<Int, MRGSPushNotification> {
        val notifications = linkedMapOf<Int, MRGSPushNotification>()
        // A null from open is treated as having no legacy data.
        MRGSList.open(cacheFilePathLegacy)?.forEach { serializedNotification ->
            try {
                val notification = MRGSPushNotification.create(serializedNotification.toString())
                notifications[notification.id] = notification
            } catch (e: Exception) {
                MRGSLog.error("MRGSNotification, couldn't parse legacy notification $serializedNotification, cause: ", e)
            }
        }
        return notifications
    }

    @Synchronized
    fun write(notifications: Map<Int, MRGSPushNotification>) {
        // An empty map writes an empty array, which clears the stored list.
        val array = JSONArray()
        notifications.values.forEach { notification ->
            try {
                // Entries whose json cannot be parsed are logged and left out of the file, while
                // the rest are still written.
                array.put(JSONObject(notification.json))
            } catch (e: Exception) {
                MRGSLog.error("MRGSNotification, couldn't cache notification ${notification.json}, cause: ", e)
            }
        }
        try {
            val data = array.toString()
            val encryptionKey = MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER)
            val keyBytes = encryptionKey.toByteArray(Charsets.UTF_8)
            val encodedData = MRGS.encode(data.toByteArray(Charsets.UTF_8), keyBytes)
            MRGSFileManager.writeFile(encodedData, cacheFilePath)
            // The legacy file is deleted only after the new file is written. If encoding or
            // writing throws, the deletion is skipped and the legacy file keeps precedence in
            // read().
            if (MRGSFileManager.existFile(cacheFilePathLegacy)) {
                MRGSFileManager.deleteFileSilently(File(cacheFilePathLegacy))
            }
        } catch (e: Exception) {
            MRGSLog.error("MRGSNotification, couldn't cache local notifications, cause: ", e)
        }
    }
}
