/*
 * Holds a billing response code and message, set directly or read by reflection.
 */
package games.my.mrgs.internal.store.google

/**
 * The library's BillingResult, read through reflection.
 */
internal class BillingResult(val responseCode: Int, val debugMessage: String) {

    /**
     * A missing getter, or a null or mistyped return value, throws from the cast.
     */
    constructor(billingResult: Any) : this(
        billingResult.javaClass.getMethod("getResponseCode").invoke(billingResult) as Int,
        billingResult.javaClass.getMethod("getDebugMessage").invoke(billingResult) as String
    )

    override fun toString(): String = "BillingResult(responseCode=$responseCode, debugMessage=$debugMessage)"
}
