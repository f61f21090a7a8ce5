/*
 * Connects Firebase analytics to the MRGS service lifecycle and turns server-validated Google
 * purchases into Firebase purchase events. init sets up the shared FirebaseAnalyticsImpl and
 * registers this module as the delegate for BankCheckReceipt transfers, plus a PaymentCheckHandler
 * for payments_android_add. uploadFinished filters each response and drops it on missing data, a
 * server error, an already reported transaction or incomplete Google parameters. It then passes
 * the item JSON, amount, quantity, first-payment flag and test flag to trackPurchase. onAppStart
 * forwards app starts so the session time thresholds get checked.
 */
package games.my.mrgs.firebase.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.firebase.MRGSFirebaseAnalytics;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.MapUtils;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.Map;

import org.json.JSONObject;

final class MRGSFirebaseModule extends MRGSLifecycleModule implements MRGSTransferManager.MRGSTransferManagerDelegate {

    private static final String J_FIRST_CLIENT_VALIDATION = "isFirstClientValidation";
    private static final String J_IS_TEST_PURCHASE = "isTestPurchase";

    private FirebaseAnalyticsImpl firebaseAnalytics;

    MRGSFirebaseModule() {}

    @Override
    public boolean init(@NonNull MRGService service, @Nullable MRGServiceParams serviceParams, @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> sdkParams, @NonNull Map<String, JSONObject> rawParams) {
        // The diagnostic is marked enabled up front and reset to false if any later step throws.
        FirebaseDiagnostic diagnostic = MRGSIntegrationCheck.getDiagnosticInfo(FirebaseDiagnostic.class);
        try {
            diagnostic.setEnabled(true);

            // The cast holds because getInstance only creates FirebaseAnalyticsImpl.
            firebaseAnalytics = (FirebaseAnalyticsImpl) MRGSFirebaseAnalytics.getInstance();
            firebaseAnalytics.init(MRGService.getAppContext());

            // Register checks
            ((MRGServiceImpl) service).registerTransferManagerDelegate("BankCheckReceipt", this);
            ((MRGServiceImpl) service).registerTransferManagerDelegate("payments_android_add", new PaymentCheckHandler());

            return true;

        } catch (Throwable e) {
            diagnostic.setEnabled(false);

            MRGSLog.d("MRGSFirebaseModule init failed: " + e);
            // Cleared on any failure, so onAppStart does nothing afterwards and init reports
            // false.
            firebaseAnalytics = null;
        }
        return false;
    }

    @Override
    public String getName() {
        return MRGSModules.FIREBASE.moduleName;
    }

    @Override
    public String getVersion() {
        return "6.25.1";
    }

    @Override
    public String getBuild() {
        return String.valueOf(11420);
    }
 
    @Override
    public String getVersionString() {
        return getVersion() + ":" + getBuild();
    }

    @Override
    public void onAppStart(Activity activity) {
        // Null after a failed init.
        if (firebaseAnalytics != null) {
            firebaseAnalytics.onAppStart();
        }
    }

    @Override
    public void uploadFinished(String loadData, MRGSMap originalParams) {
        // if original params were not found - give up
        if (originalParams == null) {
            return;
        }

        MRGSMap jsonMap = MRGSJson.mapWithString(loadData);
        // if there is no action in response - give up
        if (jsonMap == null || jsonMap.valueForKey("action") == null ) {
            return;
        }

        // if validation has failed - give up
        Object error = jsonMap.valueForKey("errorText");
        if (error != null) {
            return;
        }

        // if transaction was already sent - give up
        if (isAlreadySent(jsonMap)) {
            MRGSLog.vp("MRGSFirebase trackPurchase was sent before: " + jsonMap);
            return;
        }
        MRGSLog.d("MRGSFirebase trackPurchase " + jsonMap);

        // SENDING_PARAMS holds the Google item, purchase data and signature that were sent for
        // validation. All three must be non-empty for tracking.
        MRGSMap sendingParams = (MRGSMap)originalParams.get("SENDING_PARAMS");
        if (sendingParams == null) {
            return;
        }

        String googleItem = (String) sendingParams.get("GOOGLE_ITEM");
        String googleData = (String) sendingParams.get("GOOGLE_DATA");
        String googleSignature = (String) sendingParams.get("GOOGLE_SIGNATURE");

        if (!checkGooglePurchaseParams(googleItem, googleData, googleSignature)) return;

        // Quantity comes from the POST map and defaults to 1.
        int quantity = (int)((MRGSMap)originalParams.get("POST")).get("quantity", 1);

        double paymentAmount = 0;
        // Used only when the value is numeric; anything else leaves the amount at 0.
        Object key= jsonMap.get("paymentAmount", 0);
        if (key instanceof Number) {
            paymentAmount = ((Number) key).doubleValue();
        }

        // Counts as a first payment only when firstPaymentUser equals 1; an absent value defaults
        // to 0.
        boolean isUnique = 1 == (int)jsonMap.get("firstPaymentUser", 0);

        // The test flag likewise requires exactly 1 and later zeroes the reported value.
        boolean isTest = 1 == MapUtils.get(jsonMap, J_IS_TEST_PURCHASE, 0);

        firebaseAnalytics.trackPurchase(googleItem, paymentAmount, quantity, isUnique, isTest);
    }

    @Override
    public void uploadFailed(MRGSMap item, String error, MRGSMap originalParams) {
        /*Nothing to do*/
    }

    /**
     * Returns true when the response should not be reported. A missing or negative status counts
     * as already sent. When isFirstClientValidation is present, it alone decides and true means
     * report. Otherwise only status 0 counts as new. For example, status 2 without the flag is
     * skipped, and status 2 with the flag set to true is reported.
     */
    private boolean isAlreadySent(MRGSMap loadData) {
        int status = (int) loadData.get("status", -1);
        MRGSLog.vp("MRGSFirebase status: " + status);

        if (status < 0) return true;

        if (loadData.containsKey(J_FIRST_CLIENT_VALIDATION)) {
            boolean isFirstClientValidation = (boolean)loadData.get(J_FIRST_CLIENT_VALIDATION, false);
            MRGSLog.vp("MRGSFirebase isFirstClientValidation: " + isFirstClientValidation);
            return !(isFirstClientValidation);
        }

        return status != 0;
    }


    /**
     * The first empty value is logged and ends the check with false.
     */
    private boolean checkGooglePurchaseParams(String skuDetails, String purchaseData, String dataSignature) {
        if (MRGSStringUtils.isEmpty(skuDetails)) {
            MRGSLog.vp("MRGSFirebaseModule:checkPurchaseParams error: skuDetails is empty");
            return false;
        }

        if (MRGSStringUtils.isEmpty(purchaseData)) {
            MRGSLog.vp("MRGSFirebaseModule:checkPurchaseParams error: purchaseData is empty");
            return false;
        }

        if (MRGSStringUtils.isEmpty(dataSignature)) {
            MRGSLog.vp("MRGSFirebaseModule:checkPurchaseParams error: dataSignature is empty");
            return false;
        }

        return true;
    }
}
