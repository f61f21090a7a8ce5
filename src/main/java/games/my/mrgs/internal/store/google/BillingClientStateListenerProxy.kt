/*
 * Handles calls on a dynamic proxy by method name, so no billing type is needed at compile time.
 * Any other method name falls through and just returns Unit.
 */
package games.my.mrgs.internal.store.google

import games.my.mrgs.MRGSLog
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/**
 * The library's BillingClientStateListener. A setup result goes to [listener] as it is; a lost
 * connection goes there as SERVICE_DISCONNECTED (-1).
 */
internal class BillingClientStateListenerProxy(
    private val listener: (BillingResult) -> Unit
) : InvocationHandler {

    override fun invoke(proxy: Any, method: Method?, args: Array<out Any?>?): Any? {
        try {
            when (method?.name) {
                "onBillingSetupFinished" -> {
                    // A null or missing first argument means the listener is not called at all.
                    args?.getOrNull(0)?.let { listener(BillingResult(it)) }
                }
                "onBillingServiceDisconnected" -> {
                    listener(BillingResult(responseCode = -1, debugMessage = "Google billing service disconnected."))
                }
            }
        } catch (e: Exception) {
            // Exceptions from reflection or from the listener itself are logged here instead of
            // reaching the caller of the proxy.
            MRGSLog.error("Couldn't handle BillingClientStateListenerProxy result", e)
        }
        return Unit
    }
}
