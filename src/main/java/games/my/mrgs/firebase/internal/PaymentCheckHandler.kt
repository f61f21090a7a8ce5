/*
 * Receives the server's reply to a payment-check upload and forwards each validated product to
 * Firebase purchase tracking. The reply must parse as JSON, carry status 200 and hold a response
 * object; otherwise the handler returns silently, and a parse failure is only logged. Purchases
 * that were validated before are logged and not tracked again, so each purchase is reported once.
 * Failed uploads are ignored.
 */
package games.my.mrgs.firebase.internal

import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSMap
import games.my.mrgs.firebase.MRGSFirebaseAnalytics
import games.my.mrgs.internal.MRGSTransferManager
import org.json.JSONObject

internal class PaymentCheckHandler : MRGSTransferManager.MRGSTransferManagerDelegate {

    override fun uploadFinished(loadData: String?, originalParams: MRGSMap?) {
        if (loadData == null) {
            return
        }

        val jsonObject = try {
            JSONObject(loadData)
        } catch (e: Exception) {
            MRGSLog.d("MRGSFirebase - payment handler error: $e")
            null
        } ?: return

        // optInt yields 0 when the key is missing, which also fails this check.
        val status = jsonObject.optInt("status")
        if (status != 200) {
            return
        }

        var response = jsonObject.optJSONObject("response") ?: return

        try {
            val paymentCheck = PaymentCheck(response)
            if (!paymentCheck.isFirstClientValidation()) {
                MRGSLog.d("MRGSFirebase trackPurchase was sent before: $paymentCheck")
                return
            }
            MRGSLog.d("MRGSFirebase trackPurchase: $paymentCheck")
            trackPurchase(paymentCheck)
        } catch (e: Exception) {
            MRGSLog.error("MRGSFirebase trackPurchase failed, cause: ${e.message}", e)
        }
    }

    override fun uploadFailed(item: MRGSMap?, error: String?, originalParams: MRGSMap?) {
    }

    /**
     * Does nothing unless the analytics singleton is a FirebaseAnalyticsImpl. Test purchases are
     * still tracked per product, but with paymentAmount set to zero while price is passed
     * unchanged.
     */
    private fun trackPurchase(paymentCheck: PaymentCheck) {
        val analyticsImpl = MRGSFirebaseAnalytics.getInstance()
        if (analyticsImpl is FirebaseAnalyticsImpl) {
            for (product in paymentCheck.products) {
                val productId = product.productId
                val currency = product.currency
                val quantity = product.quantity
                val price = product.price
                val paymentAmount = if (paymentCheck.isTestPurchase) 0.0 else product.paymentAmount
                analyticsImpl.trackPurchase(productId,
                    price,
                    currency,
                    paymentAmount,
                    quantity,
                    paymentCheck.isFirstPaymentUser,
                        paymentCheck.isTestPurchase
                )
            }
        }
    }
}
