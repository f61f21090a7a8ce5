/*
 * Drives the Google Play Billing Library entirely through reflection, so its classes and methods
 * are looked up by name at run time. Constructing this object builds the library client at once,
 * with pending one-time purchases enabled and a purchase listener attached. Requests go through
 * withConnect: if the client is ready they run at once, otherwise they are queued and connect
 * starts a connection. The setup callback, onBillingSetupFinished, records the result code and
 * runs the queue. getBillingConfigAsync turns the library's listener callback into a suspending
 * call, and isAvailable answers from the last setup result.
 */
package games.my.mrgs.internal.store.google

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.AnyThread
import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import games.my.mrgs.MRGSLog
import java.lang.reflect.Proxy
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Proxy class for Google billing client library.
 */
@Keep
@SuppressLint("UnsafeOptInUsageError")
@Suppress("unused", "MemberVisibilityCanBePrivate")
internal class BillingClient(val context: Context) {

    /**
     * Order must match the integer states returned by the library's getConnectionState, because
     * connectionState uses that number as an index into entries.
     */
    @Keep
    @AnyThread
    internal enum class ConnectionState {
        DISCONNECTED, CONNECTING, CONNECTED, CLOSED
    }

    /**
     * Numeric codes compared against BillingResult.responseCode; only OK, DEVELOPER_ERROR,
     * SERVICE_UNAVAILABLE and BILLING_UNAVAILABLE are used in this class.
     */
    @Keep
    @AnyThread
    internal enum class BillingResponseCode(val code: Int) {
        SERVICE_TIMEOUT(-3), FEATURE_NOT_SUPPORTED(-2), SERVICE_DISCONNECTED(-1), OK(0),
        USER_CANCELED(1), SERVICE_UNAVAILABLE(2), BILLING_UNAVAILABLE(3),
        ITEM_UNAVAILABLE(4), DEVELOPER_ERROR(5), ERROR(6),
        ITEM_ALREADY_OWNED(7), ITEM_NOT_OWNED(8), NETWORK_ERROR(12)
    }

    /**
     * Starts as OK, so isAvailable is true before any connection attempt; every setup result
     * overwrites it.
     */
    private var lastKnownConnectionResult: Int = BillingResponseCode.OK.code

    /**
     * Built while this object is constructed; if any library class or method is missing,
     * reflection throws and construction fails.
     */
    private val instance = run {
        val clientClazz = Class.forName("com.android.billingclient.api.BillingClient")
        val clientNewBuilder = clientClazz.getMethod("newBuilder", Context::class.java)
        val clientBuilder = clientNewBuilder.invoke(null, context)

        val pendingParamsClazz =
            Class.forName("com.android.billingclient.api.PendingPurchasesParams")
        val pendingParamsNewBuilder = pendingParamsClazz.getMethod("newBuilder")
        val pendingParamsBuilder = pendingParamsNewBuilder.invoke(null)
        val pendingParamsBuilderClazz = pendingParamsBuilder.javaClass
        val oneTimeProducts = pendingParamsBuilderClazz.getMethod("enableOneTimeProducts")
        oneTimeProducts.invoke(pendingParamsBuilder)
        val pendingParamsBuild = pendingParamsBuilderClazz.getMethod("build")
        val pendingParams = pendingParamsBuild.invoke(pendingParamsBuilder)

        val clientBuilderClazz = clientBuilder.javaClass
        val enablePendingPurchases = clientBuilderClazz.getMethod(
            "enablePendingPurchases",
            pendingParamsClazz
        )
        enablePendingPurchases.invoke(clientBuilder, pendingParams)

        val purchasesUpdatedListenerClazz =
            Class.forName("com.android.billingclient.api.PurchasesUpdatedListener")
        // The purchase listener is a dynamic proxy implementing the library interface, which is
        // only known here as a Class object.
        val listenerProxy =
            Proxy.newProxyInstance(
                PurchasesUpdatedListenerProxy::class.java.classLoader,
                arrayOf(purchasesUpdatedListenerClazz),
                PurchasesUpdatedListenerProxy()
            )
        val setListener = clientBuilderClazz.getMethod(
            "setListener",
            purchasesUpdatedListenerClazz // PurchasesUpdatedListener
        )
        setListener.invoke(clientBuilder, listenerProxy)

        val clientBuild = clientBuilderClazz.getMethod("build")
        clientBuild.invoke(clientBuilder)!!
    }

    /**
     * Requests waiting for a setup callback; added and drained only under synchronized(tasks).
     */
    private val tasks = mutableListOf<Runnable>()

    /**
     * Each call made while not ready triggers its own connect, so several pending requests start
     * several connection attempts.
     */
    private fun withConnect(callback: Runnable) {
        if (isReady) {
            callback.run()
        } else {
            synchronized(tasks) {
                tasks.add(callback)
            }
            connect()
        }
    }

    // region proxy

    private fun connect() {
        // Any failure here, including a missing class, becomes a setup result with code -1, which
        // is not DEVELOPER_ERROR, so the queued tasks still run and waiting callers get resumed.
        try {
            val listenerClass =
                Class.forName("com.android.billingclient.api.BillingClientStateListener")

            val proxyListener =
                Proxy.newProxyInstance(
                    BillingClientStateListenerProxy::class.java.classLoader,
                    arrayOf(listenerClass),
                    BillingClientStateListenerProxy(::onBillingSetupFinished)
                )

            val instanceMethodStartConnection =
                instance.javaClass.getMethod("startConnection", listenerClass)
            instanceMethodStartConnection.invoke(instance, proxyListener)
        } catch (tr: Throwable) {
            // В случае, если не удалось подключиться, то эмулируем событие о неудачном подключении
            MRGSLog.error("Couldn't connect to google billing.", tr)
            onBillingSetupFinished(
                BillingResult(
                    responseCode = -1,
                    debugMessage = "Couldn't connect to google billing."
                )
            )
        }
    }

    internal fun onBillingSetupFinished(result: BillingResult) {
        lastKnownConnectionResult = result.responseCode
        // Tasks are left in the queue only for DEVELOPER_ERROR (5) while the state is still
        // CONNECTING. Any other result runs them, failures included: code 3 runs the queue and
        // also makes isAvailable false.
        if (result.responseCode != BillingResponseCode.DEVELOPER_ERROR.code || connectionState != ConnectionState.CONNECTING) {
            synchronized(tasks) {
                // Runs the tasks while holding the lock, so a withConnect call from another thread
                // waits until the queue is drained.
                tasks.forEach { it.run() }
                tasks.clear()
            }
        }
    }

    // endregion

    /**
     * Проверяет доступность сервиса
     *
     * @return [Boolean] Если определили что сервис недоступен, то возвращаем false. В остальных случаях true.
     */
    fun isAvailable(): Boolean {
        // Example: a failed connect records -1, which still counts as available; only 2 or 3 make
        // this false.
        return lastKnownConnectionResult != BillingResponseCode.SERVICE_UNAVAILABLE.code
                    &&
                    lastKnownConnectionResult != BillingResponseCode.BILLING_UNAVAILABLE.code
    }

    val isReady: Boolean
        get() {
            val instanceMethodIsReady = instance.javaClass.getMethod("isReady")
            return instanceMethodIsReady.invoke(instance) as Boolean
        }

    val connectionState: ConnectionState
        get() {
            val getConnectionStateMethod =
                instance.javaClass.getMethod("getConnectionState")
            // The library's state integer indexes entries directly; a value outside 0..3 would
            // throw IndexOutOfBoundsException.
            val ordinal = getConnectionStateMethod.invoke(instance) as Int
            return ConnectionState.entries[ordinal]
        }


    @WorkerThread
    suspend fun getBillingConfigAsync(): BillingConfigResult {
        // The continuation is resumed either by the config listener with the result and config, or
        // with the exception if building the params or the reflective call throws.
        return suspendCoroutine { continuation ->
            withConnect(object : Runnable {
                override fun run() {
                    try {
                        val configParams =
                            Class.forName("com.android.billingclient.api.GetBillingConfigParams")
                        val configParamsBuilder = configParams.getMethod("newBuilder").invoke(null)
                        val configParamsBuilderClazz = configParamsBuilder.javaClass
                        val build = configParamsBuilderClazz.getMethod("build")
                        val params = build.invoke(configParamsBuilder)

                        val billingConfigResponseListenerClazz =
                            Class.forName("com.android.billingclient.api.BillingConfigResponseListener")
                        val listenerProxy =
                            Proxy.newProxyInstance(
                                BillingConfigResponseListenerProxy::class.java.classLoader,
                                arrayOf(billingConfigResponseListenerClazz),
                                BillingConfigResponseListenerProxy { result, config ->
                                    continuation.resume(BillingConfigResult(result, config))
                                }
                            )


                        // BillingClient
                        val billingClient = instance.javaClass
                        // Looked up by its two parameter types, the params class and the listener
                        // interface.
                        val getBillingConfigAsync = billingClient.getMethod(
                            "getBillingConfigAsync",
                            configParams,
                            billingConfigResponseListenerClazz
                        )
                        getBillingConfigAsync.invoke(instance, params, listenerProxy)
                    } catch (e: Exception) {
                        continuation.resumeWithException(e)
                    }
                }
            })
        }
    }

    /**
     * Calls the library's endConnection directly; it doesn't clear queued tasks or change
     * lastKnownConnectionResult.
     */
    fun endConnection() {
        val endConnectionMethod =
            instance.javaClass.getMethod("endConnection")
        endConnectionMethod.invoke(instance)
    }
}
