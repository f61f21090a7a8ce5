package games.my.mrgs.internal.store

/**
 * An app store the library asks for the user's country.
 */
internal interface Store {

    /**
     * The country code got by the last successful [getCountryCode], or null.
     */
    fun getLasKnownCountryCode(): String?

    suspend fun isAvailable(): Boolean

    suspend fun getCountryCode(): String?
}
