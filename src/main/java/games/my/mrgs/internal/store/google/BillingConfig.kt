package games.my.mrgs.internal.store.google

/**
 * The library's BillingConfig, read through reflection.
 */
internal class BillingConfig(billingConfig: Any) {

    val countryCode: String =
        billingConfig.javaClass.getMethod("getCountryCode").invoke(billingConfig) as String
}
