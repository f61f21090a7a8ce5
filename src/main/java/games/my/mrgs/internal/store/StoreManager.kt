/*
 * Fetches the Google Play store country code in the background and saves it to MRGS user defaults
 * under "billing.google.country_code". onAppStarted launches one polling job on a private scope,
 * and onAppStopped cancels it. The job retries every five seconds until it gets a non-empty code
 * or the store is dropped or reports itself unavailable. Once googleStore is null, no further
 * attempt is made, and later onAppStarted calls do nothing.
 */
package games.my.mrgs.internal.store

import android.content.Context
import games.my.mrgs.MRGS
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.store.google.GoogleStore
import games.my.mrgs.internal.utils.unwrapCancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class StoreManager(context: Context) {
    /**
     * SupervisorJob keeps a failed update job from cancelling the scope, so a later onAppStarted
     * can still launch on it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineName("MRGServiceStoreManager"))

    private var googleStore: Store? = GoogleStore(context)

    private var updateJob: Job? = null

    fun onAppStarted() {
        // Checked once outside the lock and again inside it, so concurrent calls start at most one
        // job, while calls made during an active job skip the lock.
        if ((updateJob == null || !updateJob!!.isActive) && googleStore != null) {
            synchronized(this) {
                if ((updateJob == null || !updateJob!!.isActive) && googleStore != null) {
                    updateJob = scope.launch { updateStoresInfo() }
                }
            }
        }
    }

    fun onAppStopped() {
        updateJob?.cancel()
        updateJob = null
    }

    // region private

    private suspend fun updateStoresInfo() {
        withContext(Dispatchers.IO) {
            while (true) {
                try {
                    // A non-empty code is saved once and the store dropped, which ends the job and
                    // stops any later start.
                    googleStore?.getCountryCode()?.takeIf { it.isNotEmpty() }?.let {
                        MRGS.setUserDefaults("billing.google.country_code", it)
                        googleStore = null
                        return@withContext
                    }
                } catch (tr: Throwable) {
                    val error: Throwable = tr.unwrapCancellationException()
                    MRGSLog.d("MRGServiceStoreManager couldn't get google play store country code, cause: $error")
                    // Missing methods or classes mean the billing library can't be used, so the
                    // store is dropped for good; other errors are only logged and retried.
                    if (error is NoSuchMethodException || error is NoSuchMethodError || error is ClassNotFoundException) {
                        googleStore = null
                    }
                }
                // An unavailable store is dropped; otherwise the loop waits five seconds before
                // the next attempt.
                googleStore?.also {
                    if (!it.isAvailable()) {
                        googleStore = null
                    } else {
                        delay(5 * 1000L) // 5 seconds
                    }
                }

                // The loop also stops when the job is cancelled or when getLasKnownCountryCode
                // returns a non-empty value, even if getCountryCode gave nothing this round.
                if (!isActive || googleStore?.isAvailable() != true || googleStore?.getLasKnownCountryCode().isNullOrEmpty().not()) {
                    break
                }
            }
        }
    }

    // endregion
}
