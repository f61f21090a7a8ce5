/*
 * Reads the device's advertising identifier and limit-ad-tracking flag from Settings.Secure and
 * caches them in a process-wide singleton. isAvailable and getInfo each use double-checked locking
 * on this object over a volatile field. isAvailable caches its answer, true or false, after the
 * first check, while getInfo caches only after both settings were read without throwing. getId and
 * hasId only read the cached info, so they return null and false until getInfo has succeeded.
 */
package games.my.mrgs.internal.identifier.advertising

import android.content.Context
import android.provider.Settings
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.identifier.IdClient
import games.my.mrgs.internal.identifier.IdClient.Info

internal object AmazonAdvertisingIdClient : IdClient {

    /**
     * Null means not yet checked; once set it is never reset, so a false answer lasts for the life
     * of the process.
     */
    @Volatile
    private var _isAvailable: Boolean? = null
    @Volatile
    private var info: Info? = null

    override fun isAvailable(context: Context): Boolean {
        var result = _isAvailable
        if (result == null) {
            synchronized(this) {
                // Read again under the lock so a thread that waited does not repeat the probe
                // another thread just finished.
                result = _isAvailable
                if (result == null) {
                    try {
                        val resolver = context.contentResolver
                        // Only the presence of the settings is tested: getString returns null
                        // rather than throwing, and getInt throws SettingNotFoundException when
                        // limit_ad_tracking is missing, which is what makes the result false.
                        Settings.Secure.getString(resolver, "advertising_id")
                        Settings.Secure.getInt(resolver, "limit_ad_tracking")
                        _isAvailable = true
                        result = _isAvailable
                    } catch (e: Settings.SettingNotFoundException) {
                        MRGSLog.warning("AFID is not available, cause: $e")
                        _isAvailable = false
                        result = _isAvailable
                    }
                }
            }
        }
        return result ?: false
    }

    override fun getId(): String? = info?.id

    override fun hasId(): Boolean = info?.id != null

    /**
     * If limit_ad_tracking is absent this throws before anything is cached, so the next call reads
     * the settings again.
     */
    @Throws(Exception::class, Settings.SettingNotFoundException::class)
    override fun getInfo(context: Context): Info {
        MRGSLog.function()

        var result = info
        if (result == null) {
            synchronized(this) {
                result = info
                if (result == null) {
                    val resolver = context.contentResolver
                    // A missing advertising_id becomes an empty string, so the info is still built
                    // and cached.
                    val id = Settings.Secure.getString(resolver, "advertising_id") ?: ""
                    // Any stored value other than 1, including 0, means tracking is not limited.
                    val isLimit = Settings.Secure.getInt(resolver, "limit_ad_tracking") == 1
                    info = AmazonInfo(id, isLimit)
                    result = info
                }
            }
        }

        // Non-null here, because result is either the cached info or the one just assigned inside
        // the lock.
        return result!!
    }

    private class AmazonInfo(private val vendorId: String, private val isLimitAdTrackingEnabled: Boolean) : Info {

        override fun getId(): String = vendorId

        override fun isLimitAdTrackingEnabled(): Boolean = isLimitAdTrackingEnabled

        override fun toString(): String {
            return "AmazonInfo.Info{" +
                    "vendorId='" + vendorId + '\'' +
                    ", isLimitAdTrackingEnabled=" + isLimitAdTrackingEnabled +
                    '}'
        }

    }

}
