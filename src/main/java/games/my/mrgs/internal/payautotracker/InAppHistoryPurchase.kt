/*
 * Wraps a Google Play purchase-history record together with its product type and converts it to
 * and from JSON so the wrapper can persist known purchases. Equality and hashing use the product
 * IDs, token, time and signature, which lets a set detect records it has already seen.
 */
package games.my.mrgs.internal.payautotracker

import com.android.billingclient.api.PurchaseHistoryRecord
import org.json.JSONException
import org.json.JSONObject

internal class InAppHistoryPurchase {
    private val record: PurchaseHistoryRecord
    private val type: String

    constructor(record: PurchaseHistoryRecord, type: String) {
        this.record = record
        this.type = type
    }

    @Throws(JSONException::class)
    constructor(historyPurchaseString: String) {
        val purchaseJson = JSONObject(historyPurchaseString)
        type = purchaseJson.getString(PURCHASE_TYPE)
        record = PurchaseHistoryRecord(
            purchaseJson.getString(PURCHASE_RECORD_ORIGINAL),
            purchaseJson.getString(PURCHASE_SIGNATURE)
        )
    }

    val productIds: List<String>
        get() = record.products

    val purchaseToken: String
        get() = record.purchaseToken

    val purchaseTime: Long
        get() = record.purchaseTime

    val signature: String
        get() = record.signature

    val developerPayload: String
        get() = record.developerPayload

    fun getPurchaseType(): String = type

    val originalJson: String
        get() = record.originalJson

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val purchaseJson = JSONObject()
        purchaseJson.put(PURCHASE_RECORD_ORIGINAL, originalJson)
        purchaseJson.put(PURCHASE_SIGNATURE, signature)
        purchaseJson.put(PURCHASE_TYPE, type)
        return purchaseJson
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        // The type is not compared, so the same purchase under two types counts as one.
        return productIds.containsAll((other as InAppHistoryPurchase).productIds)
                && purchaseToken == other.purchaseToken
                && purchaseTime == other.purchaseTime
                && signature == other.signature
    }

    override fun hashCode(): Int {
        // Joins the product ID list with the token, time and signature into one list and returns
        // that list's hash.
        val hashVal = productIds + purchaseToken + purchaseTime + signature
        return hashVal.hashCode()
    }

    companion object {
        private const val PURCHASE_TYPE = "type"
        private const val PURCHASE_RECORD_ORIGINAL = "jsonOriginalPurchaseInfo"
        private const val PURCHASE_SIGNATURE = "purchaseSignature"
    }
}
