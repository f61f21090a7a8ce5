/*
 * Wraps a payment-validation JSON object and reads its fields on demand: the two flags once at
 * construction, the product list afresh on each access, and the first-validation answer from the
 * status plus an optional explicit flag. Malformed product entries are logged and skipped, so one
 * bad item does not drop the rest.
 */
package games.my.mrgs.firebase.internal

import games.my.mrgs.MRGSLog
import org.json.JSONException
import org.json.JSONObject

internal class PaymentCheck(private val json: JSONObject) {

    val isFirstPaymentUser: Boolean
    val isTestPurchase: Boolean

    /**
     * Rebuilt on every read; a missing or non-array products key yields an empty list, and an
     * entry lacking a required key makes Product throw, which is caught and logged below.
     */
    val products: List<Product>
        get() {
            val products = mutableListOf<Product>()
            if (json.has("products")) {
                val productArray = json.optJSONArray("products")
                if (productArray != null) {
                    val n = productArray.length()
                    for (i in 0 until n) {
                        try {
                            val product = productArray.optJSONObject(i)
                            products.add(Product(product))
                        } catch (e: Exception) {
                            MRGSLog.d("MRGSFirebase error: $e")
                        }
                    }
                }
            }
            return products
        }

    init {
        this.isTestPurchase = json.optBoolean("isTestPurchase", false)
        this.isFirstPaymentUser = json.optBoolean("isFirstPaymentUser", false)
    }

    /**
     * A negative status, such as UNKNOWN (-1) when the key is absent, answers false; otherwise an
     * explicit isFirstClientValidation flag wins, and without one only status OK (0) counts.
     * Example: status 1 with no flag gives false.
     */
    fun isFirstClientValidation(): Boolean {
        val status = json.optInt("status", PaymentStatus.UNKNOWN.code)
        if (status < 0) {
            return false
        }
        return if (json.has("isFirstClientValidation")) {
            json.optBoolean("isFirstClientValidation", false)
        } else status == PaymentStatus.OK.code
    }

    override fun toString(): String {
        return json.toString()
    }

    enum class PaymentStatus(val code: Int) {
        UNKNOWN(-1),
        OK(0),
        ALREADY_EXIST(1),
        EXIST_AND_CLOSED(2)
    }

    /**
     * productId, price, currency and paymentAmount are required and throw JSONException when
     * missing; quantity defaults to 1.
     */
    class Product @Throws(JSONException::class) constructor(json: JSONObject) {
        val productId: String
        val price: Double
        val currency: String
        val paymentAmount: Double
        val quantity: Int

        init {
            this.productId = json.getString("productId")
            this.price = json.getDouble("price")
            this.currency = json.getString("currency")
            this.paymentAmount = json.getDouble("paymentAmount")
            this.quantity = json.optInt("quantity", 1)
        }
    }
}
