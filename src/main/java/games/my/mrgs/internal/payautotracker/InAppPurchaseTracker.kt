/*
 * Lazily created singleton that owns the billing wrapper. Each time the Play Billing proxy
 * activity is launched, it sends newly seen purchase-history records to MetricsCenter from a
 * background thread. initializeBillingWrapper must run first; without it,
 * trackPurchasesIfAvailable does nothing. Tracking is skipped when no remote config has arrived
 * yet or the config disables auto tracking.
 */
package games.my.mrgs.internal.payautotracker

import android.app.Activity
import android.content.Context
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.config.MRGSRemoteConfig
import games.my.mrgs.metrics.MetricsCenter
import games.my.mrgs.utils.MRGSThreadUtil

internal class InAppPurchaseTracker private constructor() {

    private var billingClientWrapper: InAppGoogleBillingClientWrapper? = null

    companion object {

        private val TAG = InAppPurchaseTracker::class.simpleName
        private const val GOOGLE_BILLING_ACTIVITY_NAME = "com.android.billingclient.api.ProxyBillingActivity"

        @Volatile
        private var instance: InAppPurchaseTracker? = null

        @JvmStatic
        fun getInstance(): InAppPurchaseTracker {
            // Double-checked locking: the volatile read skips the lock once the instance exists,
            // and the second check inside the lock stops two threads from each creating one.
            return instance ?: synchronized(this) {
                instance ?: InAppPurchaseTracker().also { instance = it }
            }
        }
    }

    /**
     * NoClassDefFoundError is caught here because it can be thrown when billing library classes
     * are absent at runtime, which the wrapper's own ClassNotFoundException catch does not cover.
     */
    fun initializeBillingWrapper(context: Context) {
        try {
            billingClientWrapper = InAppGoogleBillingClientWrapper()
            billingClientWrapper?.initialize(context)
            MRGSLog.d("InAppPurchaseTracker was initialized.")
        } catch (error: NoClassDefFoundError) {
            // means no Google Billing lib available
            MRGSLog.d("Not found Google billing library: ${error.message}")
        }
    }

    // call on Activity launch
    fun trackPurchasesIfAvailable(activity: Activity) {
        // currently track purchases related to Google only.
        if (null != billingClientWrapper) {
            // track purchases when the Google billing activity is shown.
            if (GOOGLE_BILLING_ACTIVITY_NAME == activity.javaClass.name) {
                MRGSThreadUtil.invokeInBackground {
                    trackPurchases()
                }
            }
        }
    }

    private fun trackPurchases() {
        val latestConfig = MRGSRemoteConfig.getInstance().getLatestConfig()
        if (null == latestConfig || latestConfig.isAutoTrackingDisabled) return

        // The callback receives only records not seen before, so a purchase already in the known
        // set, including one restored from the file, is not sent again.
        billingClientWrapper?.getPurchaseHistory { purchaseSet ->
            purchaseSet.forEach { purchase ->
                sendPurchaseRequest(purchase)
                MRGSLog.d(TAG + " sendPurchaseRequest item: " + purchase.productIds)
            }
        }
    }

    private fun sendPurchaseRequest(purchase: InAppHistoryPurchase) {
        MetricsCenter.getInstance().addHistoryPurchaseEvent(purchase)
    }
}
