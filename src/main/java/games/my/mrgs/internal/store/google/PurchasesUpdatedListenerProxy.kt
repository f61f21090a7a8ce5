/*
 * Answers calls on a dynamic proxy by method name. onPurchasesUpdated is read through reflection
 * and logged with its purchase count, and any other method name returns Unit without effect.
 */
package games.my.mrgs.internal.store.google

import games.my.mrgs.MRGSLog
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/**
 * The PurchasesUpdatedListener that the library's BillingClient requires. This client starts no
 * purchase, so updates are only logged.
 */
internal class PurchasesUpdatedListenerProxy : InvocationHandler {

    override fun invoke(proxy: Any, method: Method?, args: Array<out Any?>?): Any? {
        when (method?.name) {
            "onPurchasesUpdated" -> {
                try {
                    // A null or missing first argument leaves result null, which is logged as
                    // null.
                    val result = args?.getOrNull(0)?.let { BillingResult(it) }
                    // This is a safe cast, so a missing or non-list second argument counts as zero
                    // purchases.
                    val purchases = args?.getOrNull(1) as? List<*>
                    MRGSLog.d("MRGSGoogleStore(core) onPurchasesUpdated: $result, purchases: ${purchases?.size ?: 0}")
                } catch (e: Exception) {
                    MRGSLog.error("Couldn't handle PurchasesUpdatedListenerProxy result", e)
                }
            }
        }
        return Unit
    }
}
