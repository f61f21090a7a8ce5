/*
 * Sends analytics to Firebase and derives extra events from purchases and from playtime. The
 * public methods forward events, user properties, consent and the collection switch to the
 * FirebaseAnalytics instance that init creates, so init must run before any of them. trackPurchase
 * reads a validated item and logs one purchase event. It then logs amount threshold events, and
 * period events based on the time since registration, which it reads from encrypted stored app
 * info. onAppStart runs the playtime check at most once per instance: it compares the stored total
 * session time with the total saved at the previous check, so a threshold is logged when the total
 * first crosses it.
 */
package games.my.mrgs.firebase.internal;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSArchive;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.firebase.MRGSFirebaseAnalytics;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Consumer;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class FirebaseAnalyticsImpl extends MRGSFirebaseAnalytics {

    /**
     * Events logged when the stored total session time first reaches 30, 60, 120 and 180 minutes;
     * see trackTotalSession.
     */
    private static final String EVENT_SESSIONS_TOTAL_TIME_30_MIN = "mrgs_cumulative_session_time_30min";
    private static final String EVENT_SESSIONS_TOTAL_TIME_60_MIN = "mrgs_cumulative_session_time_60min";
    private static final String EVENT_SESSIONS_TOTAL_TIME_120_MIN = "mrgs_cumulative_session_time_120min";
    private static final String EVENT_SESSIONS_TOTAL_TIME_180_MIN = "mrgs_cumulative_session_time_180min";

    /**
     * Purchase event name and its custom parameter keys. The local price and local currency go in
     * their own parameters, while the standard currency parameter is always the fixed default.
     */
    private static final String VALID_PURCHASE = "mrgs_valid_inapp_purchase";
    private static final String VALID_PURCHASE_CURRENCY_LOCAL = "currency_local";
    private static final String VALID_PURCHASE_PRICE_LOCAL = "price_local";
    private static final String VALID_PURCHASE_CURRENCY_DEFAULT = "USD";
    private static final String VALID_PURCHASE_FIRST_PAYMENT = "is_first_payment";

    /**
     * Logged with no parameters by sendValidPurchaseEvent when the payment amount is above 4.8,
     * 9.8, 49.8 and 99.8 respectively.
     */
    private static final String VALID_PURCHASE_5_DOLLARS_PLUS = "mrgs_valid_inapp_5_dollars_plus";
    private static final String VALID_PURCHASE_10_DOLLARS_PLUS = "mrgs_valid_inapp_10_dollars_plus";
    private static final String VALID_PURCHASE_50_DOLLARS_PLUS = "mrgs_valid_inapp_50_dollars_plus";
    private static final String VALID_PURCHASE_100_DOLLARS_PLUS = "mrgs_valid_inapp_100_dollars_plus";

    /**
     * Period events, each logged with the purchase bundle when the purchase falls within that many
     * days of registration.
     */
    private static final String FIRST_DAY_PURCHASE = "Purchases1D";
    private static final String FIRST_WEEK_PURCHASE = "Purchases7D";
    private static final String FIRST_TWO_WEEKS_PURCHASE = "Purchases14D";
    private static final String FIRST_MONTH_PURCHASE = "Purchases28D";
    private static final String THREE_MONTH_PURCHASE = "Purchases90D";

    /**
     * Variants of the period events, logged in addition only when the purchase is a first payment.
     */
    private static final String UNIQUE_DAY_PURCHASE = "UniquePurchases1d";
    private static final String UNIQUE_WEEK_PURCHASE = "UniquePurchases7d";
    private static final String UNIQUE_TWO_WEEKS_PURCHASE = "UniquePurchases14d";
    private static final String UNIQUE_MONTH_PURCHASE = "UniquePurchases28d";
    private static final String UNIQUE_THREE_MONTH_PURCHASE = "UniquePurchases90d";

    /**
     * Keys into stored user defaults: the encrypted app info that holds the registration time, and
     * the total session time in seconds.
     */
    private static final String RegisterTimeKey = "applicationRegisterTime";
    private static final String ServiceAppKey = "MRGServiceApplication";
    private static final String allSessionKey = "allSessionKey";

    /**
     * Total session time as it stood at the previous check, so each session threshold fires only
     * on the start where the total first passes it.
     */
    private static final String LAST_REPORTED_TOTAL_SESSION_TIME_KEY = "games.my.mrgs.firebase:last_reported_total_session_time";

    /**
     * Periods in seconds, compared against differences of MRGS.timeUnix values: 86400, 604800,
     * 1209600, 2419200 and 7776000.
     */
    private static final long DAY = TimeUnit.DAYS.toSeconds(1);
    private static final long WEEK = TimeUnit.DAYS.toSeconds(7);
    private static final long TWO_WEEKS = TimeUnit.DAYS.toSeconds(14);
    private static final long MONTH = TimeUnit.DAYS.toSeconds(28);
    private static final long THREE_MONTHS = TimeUnit.DAYS.toSeconds(90);

    /**
     * Session thresholds in seconds: 1800, 3600, 7200 and 10800.
     */
    private static final long HALF_HOUR = TimeUnit.MINUTES.toSeconds(30);
    private static final long ONE_HOURS = TimeUnit.HOURS.toSeconds(1);
    private static final long TWO_HOURS = TimeUnit.HOURS.toSeconds(2);
    private static final long THREE_HOURS = TimeUnit.HOURS.toSeconds(3);

    /**
     * Null until init runs; every Firebase call in this class goes through it.
     */
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Per-instance guard, and getInstance keeps one shared instance, so the session check runs
     * once while that instance lives.
     */
    private boolean isEventSessionsSent = false;

    /*package*/ void init(@NonNull Context context) {
        // The default FirebaseApp is set up first, then the analytics instance is taken for the
        // same context.
        FirebaseApp.initializeApp(context);

        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /*package*/ void onAppStart() {
        // Later app starts are ignored, so playtime thresholds are checked only on the first start
        // this instance sees.
        if (!isEventSessionsSent) {
            isEventSessionsSent = true;
            trackTotalSession();
        }
    }

    @Override
    public void sendEvent(@NonNull String name, @NonNull Map<String, Object> params) {
        MRGSLog.function();
        // An empty name or a null map drops the event without logging anything to Firebase.
        if (MRGSStringUtils.isEmpty(name) || params == null) return;

        Bundle bundle = new Bundle();

        // Only String, Integer, Boolean, Float, Long and Double values are copied. Null and all
        // other values are left out of the bundle. The types are disjoint, so at most one branch
        // matches per entry.
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (param.getValue() instanceof String) {
                bundle.putString(param.getKey(), (String) param.getValue());
            }
            if (param.getValue() instanceof Integer) {
                bundle.putInt(param.getKey(), (Integer) param.getValue());
            }
            if(param.getValue() instanceof Boolean) {
                bundle.putBoolean(param.getKey(), (Boolean) param.getValue());
            }
            if (param.getValue() instanceof Float) {
                bundle.putFloat(param.getKey(), (Float) param.getValue());
            }
            if (param.getValue() instanceof Long) {
                bundle.putLong(param.getKey(), (Long) param.getValue());
            }
            if (param.getValue() instanceof Double) {
                bundle.putDouble(param.getKey(), (Double) param.getValue());
            }
        }

        // Hands off to the Bundle overload, which repeats the name check and logs the event.
        sendEvent(name, bundle);
    }

    @Override
    public void sendEvent(@NonNull String name, @NonNull Bundle params) {
        MRGSLog.function();
        if (MRGSStringUtils.isEmpty(name) || params == null) return;

        firebaseAnalytics.logEvent(name, params);
    }

    @Override
    public void setUserProperty(@NonNull String key, @NonNull String value) {
        firebaseAnalytics.setUserProperty(key, value);
    }

    @Override
    public void getAppInstanceId(@NonNull Consumer<String> callback) {
        // The result arrives later in the listener. On failure the exception message is logged and
        // the callback receives an empty string, so the callback runs once in either case.
        firebaseAnalytics.getAppInstanceId().addOnCompleteListener(task -> {
            String appId = "";
            if (task.isSuccessful()) {
                appId = task.getResult();
            } else {
                MRGSLog.d(task.getException().getMessage());
            }
            callback.accept(appId);
        });
    }

    @Override
    public void setConsent(@NonNull Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings) {
        MRGSLog.d(TAG + "#setConsent: " + consentSettings);
        firebaseAnalytics.setConsent(consentSettings);
    }

    @Override
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        MRGSLog.d(TAG + "#setAnalyticsCollectionEnabled: " + enabled);
        firebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
    }

    //
    // - Purchases verification checks
    //

    void trackPurchase(@NonNull String googleItem, double paymentAmount,
                       int quantity, boolean unique,
                       boolean isTestPayment) {
        // googleItem is the store item as JSON. Unparseable JSON, or any of the four fields
        // missing, sends nothing.
        MRGSMap item = MRGSJson.mapWithString(googleItem);
        if (item == null) return;

        Object oproductId = item.get("productId");
        Object oamount = item.get("price_amount_micros");
        Object ocode = item.get("price_currency_code");
        Object otype = item.get("type");

        if (oproductId == null || oamount == null || ocode == null || otype == null) return;

        // Converts micros to units, e.g. 4990000 becomes 4.99.
        double amount = Double.parseDouble(oamount.toString())*1e-6;
        String code = ocode.toString();
        String productId = (String) oproductId;
        sendPurchase(productId, amount, code, paymentAmount, quantity, unique, isTestPayment);
    }

    void trackPurchase(@NonNull String productId, double price, String currency,
                       double paymentAmount,
                       int quantity,
                       boolean unique,
                       boolean isTestPayment) {
        // A null product id or currency drops the purchase.
        if (productId == null || currency == null) return;

        sendPurchase(productId, price, currency, paymentAmount, quantity, unique, isTestPayment);
    }

    private void sendPurchase(String productId, double price, String currency,
                              double paymentAmount,
                              int quantity,
                              boolean unique,
                              boolean isTestPayment) {
        MRGSLog.function();

        // Built once and reused unchanged for the main purchase event and every period event
        // below.
        Bundle bundle = new Bundle();
        bundle.putString("sku", productId);
        bundle.putDouble(VALID_PURCHASE_PRICE_LOCAL, price);
        bundle.putString(VALID_PURCHASE_CURRENCY_LOCAL, currency);
        bundle.putInt(VALID_PURCHASE_FIRST_PAYMENT, unique ? 1 : 0);
        bundle.putLong(FirebaseAnalytics.Param.QUANTITY, quantity);
        // The value is quantity times paymentAmount, e.g. 2 × 4.99 = 9.98, or 0 for a test
        // payment, and it is reported under the fixed currency set on the next line.
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, isTestPayment ? 0 : quantity * paymentAmount);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, VALID_PURCHASE_CURRENCY_DEFAULT);

        MRGSLog.d(String.format("MRGSFirebase: Sending event - %s with parameters - %s", VALID_PURCHASE, bundle.toString()));
        firebaseAnalytics.logEvent(VALID_PURCHASE, bundle);

        // Threshold events use the single paymentAmount, which is not multiplied by quantity, and
        // they are sent for test payments as well.
        sendValidPurchaseEvent(paymentAmount);

        // -1 means no stored registration time, so no period events are logged.
        int registerTime = getRegisterTime();
        if (registerTime >= 0) {
            // The windows nest and are each checked on their own. A purchase three days after
            // registration skips the one-day event but logs the 7, 14, 28 and 90 day events, plus
            // their unique variants for a first payment.
            if (isFirstDayAfterRegistration(registerTime)) {
                MRGSLog.d("MRGSFirebase " + FIRST_DAY_PURCHASE);
                firebaseAnalytics.logEvent(FIRST_DAY_PURCHASE, bundle);
                if (unique) {
                    MRGSLog.d("MRGSFirebase " + UNIQUE_DAY_PURCHASE);
                    firebaseAnalytics.logEvent(UNIQUE_DAY_PURCHASE, bundle);
                }
            }

            if (isFirstWeekAfterRegistration(registerTime)) {
                firebaseAnalytics.logEvent(FIRST_WEEK_PURCHASE, bundle);
                MRGSLog.d("MRGSFirebase " + FIRST_WEEK_PURCHASE);
                if (unique) {
                    MRGSLog.d("MRGSFirebase " + UNIQUE_WEEK_PURCHASE);
                    firebaseAnalytics.logEvent(UNIQUE_WEEK_PURCHASE, bundle);
                }
            }

            if (isTwoWeeksAfterRegistration(registerTime)) {
                firebaseAnalytics.logEvent(FIRST_TWO_WEEKS_PURCHASE, bundle);
                MRGSLog.d("MRGSFirebase " + FIRST_TWO_WEEKS_PURCHASE);
                if (unique) {
                    MRGSLog.d("MRGSFirebase " + UNIQUE_TWO_WEEKS_PURCHASE);
                    firebaseAnalytics.logEvent(UNIQUE_TWO_WEEKS_PURCHASE, bundle);
                }
            }

            if (isFirstMonthAfterRegistration(registerTime)) {
                firebaseAnalytics.logEvent(FIRST_MONTH_PURCHASE, bundle);
                MRGSLog.d("MRGSFirebase " + FIRST_MONTH_PURCHASE);
                if (unique) {
                    MRGSLog.d("MRGSFirebase " + UNIQUE_MONTH_PURCHASE);
                    firebaseAnalytics.logEvent(UNIQUE_MONTH_PURCHASE, bundle);
                }
            }

            if (isThreeMonthAfterRegistration(registerTime)) {
                firebaseAnalytics.logEvent(THREE_MONTH_PURCHASE, bundle);
                MRGSLog.d("MRGSFirebase " + THREE_MONTH_PURCHASE);
                if (unique) {
                    MRGSLog.d("MRGSFirebase " + UNIQUE_THREE_MONTH_PURCHASE);
                    firebaseAnalytics.logEvent(UNIQUE_THREE_MONTH_PURCHASE, bundle);
                }
            }
        } else {
            MRGSLog.d("MRGSFirebase no register time");
        }
    }

    private void sendValidPurchaseEvent(double dollars) {
        // Checks are cumulative and strict: 9.99 logs both the 5 and the 10 dollar events, while
        // exactly 4.8 logs none.
        if (dollars > 4.8) {
            firebaseAnalytics.logEvent(VALID_PURCHASE_5_DOLLARS_PLUS, null);
            MRGSLog.d("Sending action - " + VALID_PURCHASE_5_DOLLARS_PLUS);
        }

        if (dollars > 9.8) {
            firebaseAnalytics.logEvent(VALID_PURCHASE_10_DOLLARS_PLUS, null);
            MRGSLog.d("Sending action - " + VALID_PURCHASE_10_DOLLARS_PLUS);
        }

        if (dollars > 49.8) {
            firebaseAnalytics.logEvent(VALID_PURCHASE_50_DOLLARS_PLUS, null);
            MRGSLog.d("Sending action - " + VALID_PURCHASE_50_DOLLARS_PLUS);
        }

        if (dollars > 99.8) {
            firebaseAnalytics.logEvent(VALID_PURCHASE_100_DOLLARS_PLUS, null);
            MRGSLog.d("Sending action - " + VALID_PURCHASE_100_DOLLARS_PLUS);
        }
    }

    @IntRange(from = -1)
    int getRegisterTime() {
        // Stays null when no app info was ever stored, and loadAppInfo then returns null.
        String encryptApplicationData = MRGS.getUserDefaults(ServiceAppKey, null);
        MRGSMap map = loadAppInfo(encryptApplicationData);

        if (map == null) return -1;

        // A map without a registration time also yields -1.
        return (int) map.get(RegisterTimeKey, -1);
    }

    boolean isFirstDayAfterRegistration(@IntRange(from = -1) int registerTime) {
        int curTime = MRGS.timeUnix();
        // Elapsed seconds since registration. A registration time in the future makes this
        // negative and fails every window. The bounds are inclusive, so exactly 86400 still counts
        // as the first day.
        long diff = curTime - registerTime;
        return diff >= 0 && diff <= DAY;
    }

    boolean isFirstWeekAfterRegistration(@IntRange(from = -1) int registerTime) {
        int curTime = MRGS.timeUnix();
        long diff = curTime - registerTime;
        return diff >= 0 && diff <= WEEK;
    }

    boolean isTwoWeeksAfterRegistration(@IntRange(from = -1) int registerTime) {
        int curTime = MRGS.timeUnix();
        long diff = curTime - registerTime;
        return diff >= 0 && diff <= TWO_WEEKS;
    }

    boolean isFirstMonthAfterRegistration(@IntRange(from = -1) int registerTime) {
        int curTime = MRGS.timeUnix();
        long diff = curTime - registerTime;
        return diff >= 0 && diff <= MONTH;
    }

    boolean isThreeMonthAfterRegistration(@IntRange(from = -1) int registerTime) {
        int curTime = MRGS.timeUnix();
        long diff = curTime - registerTime;
        return diff >= 0 && diff <= THREE_MONTHS;
    }

    //
    // - Sessions time tracking
    //

    private void trackTotalSession() {
        // Example: a total of 4000 s with 1500 s last reported logs the 30 and 60 minute events,
        // skips the 120 and 180 minute ones, and stores 4000, so later starts log nothing until
        // the total reaches 7200.
        long currentTotalSessions = loadTotalSessionTime();
        // Defaults to 0 when nothing has been reported yet, so any threshold the current total
        // already meets fires.
        long lastReportedTime = MRGS.getUserDefaults(LAST_REPORTED_TOTAL_SESSION_TIME_KEY, (long) 0);
        String logMessage = String.format(
                Locale.ENGLISH,
                "Received cumulative session time - %d min. Last reported - %d min.",
                currentTotalSessions / 60,
                lastReportedTime / 60
        );
        MRGSLog.vp(logMessage);

        if (currentTotalSessions >= HALF_HOUR && lastReportedTime < HALF_HOUR) {
            firebaseAnalytics.logEvent(EVENT_SESSIONS_TOTAL_TIME_30_MIN, null);
        }
        if (currentTotalSessions >= ONE_HOURS && lastReportedTime < ONE_HOURS) {
            firebaseAnalytics.logEvent(EVENT_SESSIONS_TOTAL_TIME_60_MIN, null);
        }
        if (currentTotalSessions >= TWO_HOURS && lastReportedTime < TWO_HOURS) {
            firebaseAnalytics.logEvent(EVENT_SESSIONS_TOTAL_TIME_120_MIN, null);
        }
        if (currentTotalSessions >= THREE_HOURS && lastReportedTime < THREE_HOURS) {
            firebaseAnalytics.logEvent(EVENT_SESSIONS_TOTAL_TIME_180_MIN, null);
        }

        // Saved on every check, even when no event fired, so the next comparison starts from this
        // total.
        MRGS.setUserDefaults(LAST_REPORTED_TOTAL_SESSION_TIME_KEY, currentTotalSessions);

    }

    /**
     * The stored app info is Base64, then decoded with the MRGS key, then unarchived. No stored
     * info, or any result other than an MRGSMap, yields null.
     */
    private MRGSMap loadAppInfo(String encryptedData) {
        if (encryptedData == null) return null;
        byte[] appData = Base64.decode(encryptedData, Base64.DEFAULT);
        byte[] archiveData = MRGS.decode(appData, MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS).getBytes());
        Object archiveObj = MRGSArchive.unarchiveObjectWithData(archiveData);
        return (archiveObj instanceof MRGSMap) ? (MRGSMap) archiveObj : null;
    }

    private long loadTotalSessionTime() {
        // Defaults to 0 when nothing is stored, which is below every threshold.
        return (long) MRGS.getUserDefaults(allSessionKey, 0);
    }

}
