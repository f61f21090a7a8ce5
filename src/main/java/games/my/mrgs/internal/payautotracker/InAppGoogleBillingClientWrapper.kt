/*
 * Keeps a connection to Google Play Billing and reports purchase-history records not seen before,
 * remembering known records across launches in an encoded file. initialize builds the client,
 * starts connecting and loads the saved set. getPurchaseHistory queues its query until
 * onBillingSetupFinished reports OK, then asks for in-app history followed by subscription
 * history. Each new record goes into the shared known set, which is written back to the file
 * before the caller receives the new records. An attempt counter limits automatic reconnection
 * after a disconnect.
 */
package games.my.mrgs.internal.payautotracker

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.QueryPurchaseHistoryParams
import games.my.mrgs.MRGS
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.MRGSDefine
import games.my.mrgs.utils.MRGSFileManager
import games.my.mrgs.utils.MRGSThreadUtil
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONException

internal class InAppGoogleBillingClientWrapper : BillingClientStateListener {

    /**
     * Set only when the client builder ran without ClassNotFoundException; when false, initialize
     * returns before connecting or reading the saved file.
     */
    private var isGoogleBillingAvailable = false
    private var billingClient: BillingClient? = null
    /**
     * True from the moment a connection starts until setup finishes, the start fails or the
     * service disconnects; it keeps connectToService from starting a second connection in
     * parallel.
     */
    private var connectingInProgress = false
    /**
     * Counts connection starts and stops at MAX_CONNECT_ATTEMPTS + 1; with the limit of 1 it goes
     * 0, 1, 2, so at most one automatic retry follows a disconnect.
     */
    private var attemptsCounter: Int = 0
    private val isClientConnected = AtomicBoolean(false)
    /**
     * Every record reported or restored so far, shared by the history handler and the save and
     * restore routines; a record counts as new only if adding it here succeeds.
     */
    private val historyPurchasesSet: MutableSet<InAppHistoryPurchase> = linkedSetOf()
    /**
     * Queries waiting for a connection; they run in insertion order once setup reports OK.
     */
    private val googleRequestQueue = ConcurrentLinkedQueue<() -> Unit>()

    fun initialize(context: Context) {
        try {
            // The purchases-updated listener does nothing because only history queries are made
            // through this client.
            billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener { _, _ -> }.build()
            isGoogleBillingAvailable = true
        } catch (ignore: ClassNotFoundException) {
            isGoogleBillingAvailable = false
        }

        if (!isGoogleBillingAvailable) return

        connectToService()
        restoreHistoryPurchaseSet()
    }

    fun getPurchaseHistory(historyPurchaseResult: (Set<InAppHistoryPurchase>) -> Unit) {
        // Once retries are used up (counter at 1 or 2, not connected and not connecting), a new
        // history request resets the counter so connectToService may try again.
        if (!isClientConnected.get() && !connectingInProgress && attemptsCounter >= MAX_CONNECT_ATTEMPTS) {
            // allow connection attempts again
            attemptsCounter = 0
        }

        // Collects only the records newly added to historyPurchasesSet during this request, shared
        // by both query callbacks.
        val resultPurchaseSet = mutableSetOf<InAppHistoryPurchase>()
        executeGoogleQueryAction {
            getPurchaseHistoryInternal(BillingClient.SkuType.INAPP) { billingInAppResult, inAppList ->
                if (billingInAppResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    handlePurchaseHistoryResult(BillingClient.SkuType.INAPP, inAppList, resultPurchaseSet)
                }

                // Subscriptions are queried only after the in-app response arrives, so both
                // results fill the same set before the caller is told; a non-OK response for
                // either type just adds nothing.
                getPurchaseHistoryInternal(BillingClient.SkuType.SUBS) { billingSubResult, subsList ->
                    if (billingSubResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        handlePurchaseHistoryResult(BillingClient.SkuType.SUBS, subsList, resultPurchaseSet)
                    }

                    // Save in "single" mode: new savePurchases event will replacing old saved in file ones.
                    saveHistoryPurchaseSet()
                    historyPurchaseResult(resultPurchaseSet)
                }
            }
        }
    }

    private fun connectToService() {
        if (!isClientConnected.get() && !connectingInProgress) {
            connectingInProgress = true
            MRGSLog.d("InAppPurchaseTracker Google Billing startConnection")
            // cap the counter so it never grows without bound
            if (attemptsCounter <= MAX_CONNECT_ATTEMPTS) {
                attemptsCounter++
            }
            // start the connection on a worker thread
            MRGSThreadUtil.invokeInBackground {
                try {
                    billingClient?.startConnection(this@InAppGoogleBillingClientWrapper)
                } catch (e: Exception) {
                    MRGSLog.d("InAppPurchaseTracker Google Billing connection failed: $e")
                    connectingInProgress = false
                    isClientConnected.set(false)
                }
            }
        }
    }

    private fun handlePurchaseHistoryResult(
        type: String, purchaseHistoryList: List<PurchaseHistoryRecord>?,
        resultSet: MutableSet<InAppHistoryPurchase>
    ) {
        // A null list adds nothing.
        purchaseHistoryList?.let { list ->
            list.forEach { purchaseData ->
                val item = InAppHistoryPurchase(purchaseData, type)
                // Equality ignores the product type, so a record already known is skipped whatever
                // type it arrives under.
                val needAddToResult = historyPurchasesSet.add(item)
                if (needAddToResult) {
                    resultSet.add(item)

                    // Other known records with the same product IDs are dropped, so the set keeps
                    // only the record added last for each product list; they are collected first
                    // so the set is not changed while it is being iterated.
                    val removedItems = historyPurchasesSet.filterTo(ArrayList()) { historyItem ->
                        historyItem != item
                                && historyItem.productIds.size == item.productIds.size
                                && historyItem.productIds.containsAll(item.productIds)
                    }

                    if (removedItems.isNotEmpty()) {
                        historyPurchasesSet.removeAll(removedItems.toSet())
                    }
                }
            }
        }
    }

    private fun getPurchaseHistoryInternal(type: String, listener: PurchaseHistoryResponseListener) {
        val params = QueryPurchaseHistoryParams.newBuilder().setProductType(type).build()
        billingClient?.queryPurchaseHistoryAsync(params, listener)
    }

    private fun saveHistoryPurchaseSet() {
        val filePath = MRGSFileManager.getWritableAppPath() + FILE_NAME

        val savedJsonArray = JSONArray()
        // Writes the whole known set, not just this request's result, so the file replaces what
        // was saved before; entries that fail to serialize are left out.
        for (item in historyPurchasesSet) {
            try {
                savedJsonArray.put(item.toJson())
            } catch (e: JSONException) {
                MRGSLog.d("InAppPurchaseTracker can't save purchase $item:\n $e")
            }
        }

        val jsonString = savedJsonArray.toString()
        // The stored bytes are the JSON text in UTF-8, Base64-encoded, then passed through
        // MRGS.encode with the key from MRGSDefine; restoreHistoryPurchaseSet undoes these steps
        // in reverse order.
        val base64ConvertedData = Base64.encode(jsonString.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        val key = MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER)
        val encodedData = MRGS.encode(base64ConvertedData, key.toByteArray(Charsets.UTF_8))
        MRGSFileManager.writeFile(encodedData, filePath)
    }

    private fun restoreHistoryPurchaseSet() {
        val filePath = MRGSFileManager.getWritableAppPath() + FILE_NAME
        // Nothing happens when readFile or decode returns null.
        MRGSFileManager.readFile(filePath)?.let { fileData ->
            val key = MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER)
            MRGS.decode(fileData, key.toByteArray(Charsets.UTF_8))?.let { decodedData ->
                try {
                    val base64DecodedJsonArray = String(Base64.decode(decodedData, Base64.DEFAULT), Charsets.UTF_8)
                    val jsonArray = JSONArray(base64DecodedJsonArray)
                    // An empty saved array returns early and leaves the in-memory set unchanged.
                    if (jsonArray.length() == 0) {
                        MRGSLog.d("InAppPurchaseTracker can't restore history purchases: no saved items.")
                        return
                    }

                    // Restored entries replace the current set rather than merging with it.
                    if (historyPurchasesSet.isNotEmpty()) {
                        historyPurchasesSet.clear()
                    }

                    for (index in 0 until jsonArray.length()) {
                        val subItemString = jsonArray.get(index).toString()
                        try {
                            // A malformed entry is skipped and the rest still load.
                            historyPurchasesSet.add(InAppHistoryPurchase(subItemString))
                        } catch (je: JSONException) {
                            MRGSLog.d("Can't create history purchase from $subItemString : $je")
                        }
                    }

                    MRGSLog.d("InAppPurchaseTracker restore history purchases size: ${historyPurchasesSet.size}")

                } catch (iae: IllegalArgumentException) {
                    // Both failures happen before the set is cleared, so it keeps its earlier
                    // contents.
                    MRGSLog.d("Decoded data exception: $iae")
                } catch (je: JSONException) {
                    MRGSLog.d("Decoded data exception: $je")
                }
            }
        }
    }

    private fun executeGoogleQueryAction(googleQuery: () -> Unit) {
        // While disconnected, the query waits in the queue and a connection is started; if setup
        // never reports OK, it stays queued.
        if (isClientConnected.get())
            googleQuery()
        else {
            googleRequestQueue.add(googleQuery)
            connectToService()
        }
    }

    override fun onBillingServiceDisconnected() {
        isClientConnected.set(false)
        connectingInProgress = false
        MRGSLog.d("InAppPurchaseTracker Google Billing Service Disconnected")
        // retry only while the attempt limit is not exceeded
        if (attemptsCounter <= MAX_CONNECT_ATTEMPTS) {
            // try to restart service connection.
            Handler(Looper.getMainLooper()).postDelayed({
                // Runs on the main looper after CONNECTION_ATTEMPT_DELAY; with
                // MAX_CONNECT_ATTEMPTS of 1, a disconnect after the first start (counter 1) leads
                // here, but a disconnect after this retry (counter 2) does not.
                connectToService()
            }, CONNECTION_ATTEMPT_DELAY)
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Cleared on every outcome so a later connectToService call can start again; on failure
        // the queue is kept for the next successful setup.
        connectingInProgress = false
        // The BillingClient is ready. You can query purchases here.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            isClientConnected.set(true)
            proceedRequestQueue()
        } else {
            isClientConnected.set(false)
            MRGSLog.d("InAppPurchaseTracker Google Billing client can not connect to billing service: ${billingResult.debugMessage}")
        }
    }

    private fun proceedRequestQueue() {
        // Polling until null also runs queries added while draining; each runs on the thread that
        // delivered the setup callback.
        if (googleRequestQueue.isNotEmpty()) {
            var request = googleRequestQueue.poll()
            while (request != null) {
                request.invoke()
                request = googleRequestQueue.poll()
            }
        }
    }

    companion object {
        private const val FILE_NAME = "savedHistoryPurchases.dat"
        private const val MAX_CONNECT_ATTEMPTS = 1
        private const val CONNECTION_ATTEMPT_DELAY = 3000L
    }

}
