/*
 * Gathers an identifier from services exported by other apps and keeps the value most of them
 * agree on. getOpenUDID checks the permission, finds up to three services once, then starts one
 * ApiCall per service. Each reply or failure lowers runningCalls, and the last one picks
 * popularUdid and sends the result to every queued callback on the UI thread. Later requests reuse
 * that cached result, and getOpeUDIDIBlocking wraps the same path with a 15 second limit.
 */
package games.my.mrgs.internal.identifier

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Message
import androidx.core.content.ContextCompat
import games.my.mrgs.utils.MRGSThreadUtil
import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

internal class MRGSOpenUdidClient private constructor(internal val application: Application) {

    interface ResultCallback {
        fun onSuccess(uuid: String?)
        fun onFailure(error: Exception)
    }

    private val availableServices = mutableListOf<ComponentName>()
    private val isFindingServicesCompleted = AtomicBoolean(false)
    private var lastError: Exception? = null
    private var popularUdid: String? = null
    private val isRequestingCompleted = AtomicBoolean(false)
    /**
     * Holds callbacks waiting for the result. It is synchronized because callers add to it from
     * their own threads while notifyAboutResult drains it.
     */
    private val callbacks = Collections.synchronizedList(mutableListOf<ResultCallback>())
    /**
     * Vote count for each distinct non-empty UDID: the first reply stores 0 and each repeat adds
     * one, so replies "a", "a", "b" give a=1, b=0.
     */
    private val ratedUdids = mutableMapOf<String, Int>()
    private val runningCalls = AtomicInteger(0)
    private val isRunning = AtomicBoolean(false)
    private val executorService = Executors.newCachedThreadPool()

    companion object {
        const val WHAT_OPEN_UDID = 1

        // Each call builds a new client, so discovery and the cached result belong to that
        // instance only.
        @JvmStatic
        fun getClient(context: Context): MRGSOpenUdidClient {
            val app = context.applicationContext as Application
            return MRGSOpenUdidClient(app)
        }
    }

    val isServiceAvailable: Boolean
        get() {
            findServices()
            return availableServices.isNotEmpty()
        }

    private fun hasPermission(): Boolean {
        // For a package app.id the required permission is app.id.permission.OPEN_UDID.
        val permission = application.packageName + ".permission.OPEN_UDID"
        val hasPermission = ContextCompat.checkSelfPermission(application, permission)
        return hasPermission == PackageManager.PERMISSION_GRANTED
    }

    fun getOpenUDID(callback: ResultCallback) {
        // Once a round has finished, the cached result is delivered without contacting services
        // again.
        if (isRequestingCompleted.get()) {
            callbacks.add(callback)
            notifyAboutResult()
            return
        }

        when {
            !hasPermission() -> {
                callback.onFailure(OpenUDIDServicesPermissionException())
                return
            }
            !isServiceAvailable -> {
                callback.onFailure(OpenUDIDServicesNotAvailableException())
                return
            }
        }

        callbacks.add(callback)
        // Only the first caller starts a round; callers arriving while it runs just queue their
        // callback.
        if (isRunning.getAndSet(true)) {
            return
        }

        // Set before any call is enqueued because a bind failure reports synchronously and
        // decrements at once.
        runningCalls.set(availableServices.size)
        val message = Message.obtain(null, WHAT_OPEN_UDID)
        for (service in availableServices) {
            val intent = Intent()
            intent.component = service
            val call = ApiCall(this, intent, message)
            call.enqueue(object : ApiCallback {
                override fun onSuccess(call: ApiCall, response: Message) {
                    val udid = response.data.getString("udid", null)

                    if (!udid.isNullOrEmpty()) {
                        synchronized(ratedUdids) {
                            ratedUdids[udid]?.let {
                                ratedUdids[udid] = it.inc()
                            } ?: ratedUdids.put(udid, 0)
                        }
                    }

                    onCallCompleted()
                }

                override fun onFailure(call: ApiCall, error: Exception) {
                    // Only the latest error is kept, and it surfaces only if no service supplied a
                    // UDID.
                    lastError = error
                    onCallCompleted()
                }

            })
        }
    }

    @Throws(Exception::class)
    fun getOpeUDIDIBlocking(): String? {
        val task = object : Callable<String?> {
            @Volatile
            var result: String? = null
            val hasResponse = AtomicBoolean(false)

            override fun call(): String? {
                getOpenUDID(object : ResultCallback {
                    override fun onSuccess(uuid: String?) {
                        result = uuid
                        hasResponse.set(true)
                    }

                    override fun onFailure(error: Exception) {
                        hasResponse.set(true)
                    }
                })
                // Polls every 500 ms, and both outcomes set hasResponse, so a failure returns null
                // instead of throwing.
                while (!hasResponse.get()) {
                    Thread.sleep(500)
                }
                return result
            }
        }
        val future = executorService.submit(task)
        try {
            // Throws TimeoutException after 15 seconds, and cancel(true) then interrupts the
            // polling thread's sleep.
            return future.get(15, TimeUnit.SECONDS)
        } finally {
            future.cancel(true)
        }
    }

    private fun onCallCompleted() {
        if (runningCalls.decrementAndGet() == 0) {
            isRunning.set(false)
            isRequestingCompleted.set(true)
            // Find most suited udid
            popularUdid = ratedUdids.maxByOrNull { it.value }?.key
            notifyAboutResult()
        }
    }

    private fun notifyAboutResult() {
        val callbacks = mutableListOf<ResultCallback>()
        // Snapshot and clear under the list's lock so each queued callback fires once, even while
        // new ones are added.
        synchronized(this@MRGSOpenUdidClient.callbacks) {
            callbacks.addAll(this@MRGSOpenUdidClient.callbacks)
            this@MRGSOpenUdidClient.callbacks.clear()
        }
        MRGSThreadUtil.runOnUiThread {
            for (callback in callbacks) {
                val udid = popularUdid
                val error = lastError
                when {
                    // Failure needs both no UDID and a recorded error; no UDID without an error
                    // still calls onSuccess(null).
                    udid.isNullOrEmpty() && error != null -> callback.onFailure(error)
                    else -> callback.onSuccess(udid)
                }

            }
        }
    }

    private fun findServices() {
        // The flag is set before the permission check, so discovery runs once per client, and a
        // missing permission at that moment leaves the list empty for good.
        if (isFindingServicesCompleted.compareAndSet(false, true) && hasPermission()) {
            val packageManager: PackageManager = application.packageManager
            val intent = Intent("games.my.mrgs.intent.action.OPEN_UDID")
            val resolveInfos =
                packageManager.queryIntentServices(intent, 0)

            // take services of other apps only, at most three of them
            resolveInfos.forEach { resolveInfo ->
                if (resolveInfo.serviceInfo.packageName != application.packageName) {
                    val serviceInfo = resolveInfo.serviceInfo
                    availableServices.add(ComponentName(serviceInfo.packageName, serviceInfo.name))
                }
                if (availableServices.size >= 3) {
                    return
                }
            }
        }
    }
}
