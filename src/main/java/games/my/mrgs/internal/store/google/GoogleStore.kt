/*
 * Exposes the store's country code through a billing client, caching the first non-null value it
 * receives. getCountryCode returns the cache when set; otherwise it takes a mutex, checks again
 * and asks the client for its billing config under a 10-second timeout. It then ends the
 * connection whether or not the request succeeded.
 */
package games.my.mrgs.internal.store.google

import android.content.Context
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.store.Store
import games.my.mrgs.internal.utils.unwrapCancellationException
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class GoogleStore(val context: Context) : Store {

    private val lock = Mutex()
    /**
     * Null when client construction throws, which makes isAvailable return false.
     */
    private val billing: BillingClient? = try {
        BillingClient(context)
    } catch (e: Exception) {
        MRGSLog.d("MRGSGoogleStore(core) couldn't create google billing: $e")
        null
    }

    private var countryCode: String? = null

    /**
     * Reads only the cache and stays null until getCountryCode has stored a value.
     */
    override fun getLasKnownCountryCode(): String? {
        return countryCode
    }

    override suspend fun isAvailable(): Boolean {
        return billing != null && billing.isAvailable()
    }

    override suspend fun getCountryCode(): String? {
        countryCode?.let {
            return it
        }

        if (!isAvailable()) {
            return countryCode
        }

        lock.withLock {
            // Checked again under the lock so callers queued behind a running request reuse its
            // result instead of repeating it.
            if (countryCode == null && isAvailable()) {
                try {
                    // On expiry this throws TimeoutCancellationException, which the catch logs and
                    // rethrows.
                    withTimeout(10000) {
                        val result = billing?.getBillingConfigAsync()
                        result?.result?.let {
                            MRGSLog.d("MRGSGoogleStore(core) getBillingConfigAsync result: ${it.responseCode}, ${it.debugMessage}")
                        }

                        val config = result?.config
                        if (config != null) {
                            MRGSLog.d("MRGSGoogleStore(core) getBillingConfigAsync config: ${config.countryCode}")
                            countryCode = config.countryCode
                        }

                        countryCode
                    }
                } catch (e: Exception) {
                    MRGSLog.d("Couldn't request google billing country code: ${e.unwrapCancellationException()}")
                    throw e
                } finally {
                    // The billing connection is only needed for this single request
                    runCatching { billing?.endConnection() }
                }
            }
            // Still null when the response carried no config.
            return countryCode
        }
    }
}
