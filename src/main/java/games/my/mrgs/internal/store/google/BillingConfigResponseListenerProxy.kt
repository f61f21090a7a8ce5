/*
 * Adapts a reflective proxy call on the billing library's config-response callback into a Kotlin
 * listener call. When onBillingConfigResponse fires with arguments, the first is wrapped as
 * BillingResult, the optional second as BillingConfig, and both go to the listener, while calls to
 * any other method are ignored.
 */
package games.my.mrgs.internal.store.google

import games.my.mrgs.MRGSLog
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

internal class BillingConfigResponseListenerProxy(
    private val listener: (BillingResult, BillingConfig?) -> Unit
) : InvocationHandler {

    companion object {
        const val CLASS_NAME = "com.android.billingclient.api.BillingConfigResponseListener"
    }

    override fun invoke(proxy: Any, method: Method?, args: Array<out Any>?): Any? {
        when (method?.name) {
            "onBillingConfigResponse" -> {
                if (!args.isNullOrEmpty()) {
                    try {
                        val result = BillingResult(args[0])
                        // A missing or null second argument yields a null config.
                        val config = args.getOrNull(1)?.let { BillingConfig(it) }
                        listener(result, config)
                    } catch (e: Exception) {
                        MRGSLog.error("Couldn't handle BillingConfigResponseListenerProxy result", e)
                    }
                }
            }
        }
        return Unit
    }
}
