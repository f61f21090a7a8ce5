/*
 * Chooses which of two known hosts the SDK talks to, and saves that choice and a timestamp in user
 * defaults. The constructor restores the saved host. onHandle counts failed requests on the
 * current host, and after enough failures it clears the timestamp and calls runPingAsync.
 * runPingAsync skips a ping round while the timestamp is under an hour old, while disabled, or
 * while a round is active; otherwise runPing pings every host in parallel and saves the winner
 * through swapHost. Threads share state through volatile fields and double-checked blocks
 * synchronized on the instance.
 */
package games.my.mrgs.internal.api

import games.my.mrgs.MRGS
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.utils.DeviceUtils
import games.my.mrgs.internal.utils.tookTimeDirty
import java.io.IOException
import java.net.URI
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

internal class HostProvider {

    /**
     * Counts failures seen on the current host since the last ping round began; runPingAsync
     * resets it to zero.
     */
    @Volatile
    var caughtFailedRequests = 0
        private set

    @Volatile
    var isEnabled = true
        private set

    @Volatile
    var currentHost = DEFAULT_MAIN_HOST
        private set

    /**
     * Holds the ping round in progress, so onHandle and runPingAsync can tell whether one is still
     * active.
     */
    @Volatile
    private var runningPingJob: Job? = null

    /**
     * With a SupervisorJob, a failed launched job does not cancel the scope or its sibling jobs.
     */
    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default + CoroutineName("MRGService.HostProvider")
    )

    private val httpClient = RestClient.Builder()
        .readTimeout(15L, TimeUnit.SECONDS)
        .connectTimeout(15L, TimeUnit.SECONDS)
        .requestTimeout(20L, TimeUnit.SECONDS)
        .addInterceptor(RetryRequestInterceptorV2 {
            maxRetries = 2
            // A response code of 0 counts as an unreachable server here, the same rule ping uses.
            retryIf { _, response -> response.code() == 0 }
            retryOnException(true)
        })
        .addInterceptor(HttpLoggingInterceptor())
        .build()

    val currentApiHost: String get() = ApiUtils.toApiHost(currentHost)

    init {
        currentHost = MRGS.getUserDefaults(DEFAULT_HOST_KEY, "")
        // Only a saved value found in DEFAULT_HOSTS is kept. On fallback, the timestamp is zeroed
        // so the next runPingAsync passes its cache check.
        if (currentHost.isEmpty() || currentHost !in DEFAULT_HOSTS) {
            currentHost = DEFAULT_MAIN_HOST
            // mark cache to be expired.
            MRGS.setUserDefaults(DEFAULT_HOST_TIMESTAMP_KEY, 0L)
        }
    }

    fun enable() {
        if (!isEnabled) {
            isEnabled = true
            runPingAsync()
        }
    }

    fun disable() {
        if (isEnabled) {
            isEnabled = false
            // Cancelling the job also stops swapHost, because the round checks isActive before
            // swapping.
            runningPingJob?.cancel()
            runningPingJob = null
        }
    }

    fun onHandle(failedUrl: String, error: IOException) {
        // Errors are ignored while disabled, while a ping round is active, or while the device is
        // offline.
        if (!isEnabled) return
        if (runningPingJob?.isActive == true) return
        if (!DeviceUtils.isNetworkAvailable()) return

        MRGSLog.error("HostProvider: handle error: $error for url: $failedUrl")

        try {
            val uri = URI.create(failedUrl)
            // Removes "-api" so an API host can be matched against DEFAULT_HOSTS, e.g. "x-api.y"
            // becomes "x.y".
            val host = if (uri.host.contains("-api")) {
                uri.host.replace("-api", "")
            } else {
                uri.host
            }

            if (host.isNullOrEmpty()) {
                throw IllegalStateException("Couldn't read host: $failedUrl")
            } else if (host !in DEFAULT_HOSTS) {
                throw IllegalStateException("Unknown host, this url should be here: $failedUrl")
            }

            // Failures from a host that is no longer current are ignored. The same check is
            // repeated under the lock because another thread may swap in between.
            if (host != currentHost) {
                MRGSLog.d("HostProvider: $host was changed to $currentHost already")
                return
            }

            synchronized(this) {
                if (host != currentHost) {
                    MRGSLog.d("HostProvider: $host was changed to $currentHost already")
                    return
                }

                // The first ten failures only raise the count to 10. The eleventh falls through
                // and starts a ping round.
                if (caughtFailedRequests < 10) {
                    caughtFailedRequests++
                    MRGSLog.d("HostProvider: $host failed times: $caughtFailedRequests (Max: 10)")
                    return
                }

                // Zeroing the timestamp makes runPingAsync skip its one-hour cache check.
                MRGS.setUserDefaults(DEFAULT_HOST_TIMESTAMP_KEY, 0L)
                runPingAsync()
            }
        } catch (cause: Exception) {
            MRGSLog.error("HostProvider: couldn't handle http error, cause: ${cause.message}", cause)
        }
    }

    fun runPingAsync() {
        val currentTime = System.currentTimeMillis()
        // The cache counts as fresh only if the timestamp lies within the past hour. For a save at
        // T, a call at T+30min returns early and a call at T+61min proceeds. A zero or future
        // timestamp always proceeds.
        val timestamp = MRGS.getUserDefaults(DEFAULT_HOST_TIMESTAMP_KEY, 0L)

        // raw cache check
        if (timestamp < currentTime && (timestamp + TimeUnit.HOURS.toMillis(1)) > currentTime) {
            MRGSLog.d("HostProvider: run ping was skipped, cause: unexpired cache.")
            return
        }

        if (!isEnabled) return
        // "isActive != false" lets a null or finished job through but blocks a live one. The check
        // is repeated inside the lock.
        if (runningPingJob != null && runningPingJob?.isActive != false) return

        synchronized(this) {
            if (!isEnabled) return
            if (runningPingJob != null && runningPingJob?.isActive != false) return

            try {
                caughtFailedRequests = 0
                runningPingJob = runPing()
            } catch (cause: Exception) {
                MRGSLog.error("HostProvider: couldn't run ping, cause: ${cause.message}", cause)
            }
        }
    }

    private fun runPing(): Job {
        MRGSLog.d("HostProvider run ping.")

        val currentJob = scope.launch {
            // All hosts are pinged at once on the IO dispatcher. Failed pings return null and are
            // dropped, and the rest are sorted fastest first.
            val requests = DEFAULT_HOSTS.map { async(Dispatchers.IO) { ping(it) } }
            val hosts = requests.mapNotNull { it.await() }.sortedBy { it.tookTime }

            if (hosts.isNotEmpty()) {
                val swapHostWithCheck = { the: PingResult ->
                    if (isActive) {
                        swapHost(the)
                    }
                }
                val mainHost = hosts.firstOrNull { it.host == DEFAULT_MAIN_HOST }
                val fastestHost = hosts.first()

                // The main host wins unless it is more than 1.3 times slower than the fastest. For
                // a fastest time of 100, a main time of 130 keeps main and 140 picks the fastest.
                if (mainHost === fastestHost || (mainHost != null && (mainHost.tookTime / fastestHost.tookTime) <= 1.3)) {
                    swapHostWithCheck(mainHost)
                } else {
                    swapHostWithCheck(fastestHost)
                }
            } else {
                MRGSLog.d("HostProvider: there is no available hosts, try in 30 seconds.")
                delay(TimeUnit.SECONDS.toMillis(30))
                // The retry runs as a sibling job, so it can cancel and wait for this job before
                // runPingAsync checks runningPingJob.
                scope.launch {
                    // 'this' job should not complete until it finishes all its children
                    runningPingJob?.cancelAndJoin()
                    runPingAsync()
                }
            }
        }

        return currentJob
    }

    /**
     * Returns a PingResult with the response time, or null when the request fails or the code is
     * 0.
     */
    private suspend fun ping(host: String) = supervisorScope {
        try {
            val instance = MRGService.getInstance() as MRGServiceImpl
            val scheme: String = instance.host.scheme
            val path = "country2"

            val response = httpClient.request {
                url("$scheme$host/$path")
            }
            if (response.code() == 0) {
                throw IllegalStateException("Couldn't reach server.")
            }
            PingResult(host, response.tookTimeDirty().toFloat())
        } catch (cause: Exception) {
            MRGSLog.d("HostProvider ping failed, cause: ${cause::class.qualifiedName} - ${cause.message}")
            null
        }
    }

    /**
     * Saving the current time starts a new one-hour window in which runPingAsync skips pinging.
     */
    internal fun swapHost(newHost: PingResult) {
        if (currentHost != newHost.host) {
            MRGSLog.d("HostProvider: swap host to ${newHost.host}")
        }
        currentHost = newHost.host

        MRGS.setUserDefaults(DEFAULT_HOST_KEY, currentHost)
        MRGS.setUserDefaults(DEFAULT_HOST_TIMESTAMP_KEY, System.currentTimeMillis())
    }

    class PingResult(val host: String, val tookTime: Float)

    companion object {
        private val DEFAULT_MAIN_HOST = "main.example/".replace("/", "")
        private val DEFAULT_HOSTS = listOf(DEFAULT_MAIN_HOST, "reserve.example")
        private const val DEFAULT_HOST_KEY = "core.current_host"
        private const val DEFAULT_HOST_TIMESTAMP_KEY = "core.current_host_timestamp"

        /**
         * Builds one shared instance on the first read of instance, with creation guarded by a
         * lock.
         */
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { HostProvider() }

        @JvmStatic
        val instance get() = lazyInstance.value
    }
}
