/*
 * Tests of the Firebase analytics module under Robolectric, where the FirebaseAnalytics instance
 * records logged events, user properties, consent and an app instance id for the test to read
 * back. setUp starts the library with deferred push start and keeps that instance for the helpers,
 * which filter logged events by name and pull the sku of each valid-purchase event. Purchase tests
 * mark a receipt order id as valid on the test backend, feed a purchase through MRGSMetrics or
 * MetricsCenter, and poll until the event appears. They then check quantity, value, price tier and
 * cohort events. The last test calls trackPurchase directly with the stored application info
 * cleared.
 */
package games.my.mrgs.firebase.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.firebase.analytics.FirebaseAnalytics;

import games.my.mrgs.LibraryTestSupport;
import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGSPurchaseEvent;
import games.my.mrgs.MRGService;
import games.my.mrgs.firebase.MRGSFirebaseAnalytics;
import games.my.mrgs.internal.payautotracker.InAppHistoryPurchase;
import games.my.mrgs.metrics.MetricsCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** MRGSFirebaseAnalytics and the purchase events, from MRGService.service against the backend's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseModuleTest {

    /**
     * Shared by the helpers; it is read after each action to see what reached Firebase.
     */
    private FirebaseAnalytics firebase;

    @Before
    public void setUp() {
        // The lambda adjusts the library's params before start, here only turning on deferred push
        // start.
        LibraryTestSupport.start(p -> p.setDeferredPushStart(true), null);
        firebase = FirebaseAnalytics.getInstance(MRGService.getAppContext());
    }

    /**
     * Keeps the logged order, so get(0) is the first event with that name.
     */
    private List<FirebaseAnalytics.LoggedEvent> events(String name) {
        return firebase.getLoggedEvents().stream().filter(e -> e.name.equals(name)).collect(Collectors.toList());
    }

    /**
     * Events logged without an sku param contribute a null entry.
     */
    private List<String> skusOfValidPurchases() {
        return events("mrgs_valid_inapp_purchase").stream().map(e -> e.params.getString("sku")).collect(Collectors.toList());
    }

    @Test
    public void analyticsCallsReachFirebase() {
        MRGSFirebaseAnalytics analytics = MRGSFirebaseAnalytics.getInstance();
        Map<String, Object> params = new HashMap<>();
        params.put("level", 3);
        params.put("hero", "knight");
        params.put("big", 5L);
        // Integer, String and Long values must each arrive in the Bundle under their own type.
        analytics.sendEvent("level_up", params);
        analytics.setUserProperty("guild", "red");
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        consent.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
        analytics.setConsent(consent);
        List<String> ids = new ArrayList<>();
        analytics.getAppInstanceId(ids::add);
        // Lets posted work finish, including the app instance id callback, before the checks read
        // the results.
        LibraryTestSupport.idle();

        Bundle sent = events("level_up").get(0).params;
        assertEquals(3, sent.getInt("level"));
        assertEquals("knight", sent.getString("hero"));
        assertEquals(5L, sent.getLong("big"));
        assertEquals("red", firebase.getUserProperties().get("guild"));
        assertEquals(consent, firebase.getConsent());
        // The callback must receive exactly the one id that the Firebase task holds.
        assertEquals(List.of(firebase.getAppInstanceId().getResult()), ids);
    }

    @Test
    public void validBankCheckReceiptLogsPurchaseOfItsQuantityTierAndCohortEvents() {
        // Only the order id in the purchase data below is marked valid, so the backend check
        // passes for this purchase.
        LibraryTestSupport.server().markReceiptValid("GPA.1");
        // price_amount_micros 4990000 is 4.99 in the store currency.
        String sku = "{\"productId\":\"gems\",\"type\":\"inapp\",\"price\":\"$4.99\",\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\"}";
        String data = "{\"orderId\":\"GPA.1\",\"productId\":\"gems\",\"purchaseToken\":\"t1\",\"purchaseTime\":1,\"quantity\":2}";
        MRGSMetrics.addPurchase(MRGSPurchaseEvent.google(sku, data, "sig"));

        // Validation is asynchronous, so the test polls for up to 10 s.
        assertTrue(LibraryTestSupport.waitFor(() -> skusOfValidPurchases().contains("gems"), 10000));
        Bundle purchase = events("mrgs_valid_inapp_purchase").stream().filter(e -> e.params.getString("sku").equals("gems")).findFirst().get().params;
        assertEquals(2, purchase.getLong("quantity"));
        // The value is the unit price times quantity: 4.99 × 2 = 9.98.
        assertEquals(9.98, purchase.getDouble("value"), 1e-6);
        // 9.98 reaches the 5-dollar tier but not the 10-dollar one, so exactly one tier event is
        // logged.
        assertEquals(1, events("mrgs_valid_inapp_5_dollars_plus").size());
        assertEquals(0, events("mrgs_valid_inapp_10_dollars_plus").size());
        // Registered at this start: the purchase falls in the first day.
        assertEquals(1, events("Purchases1D").size());
    }

    @Test
    public void validPlayHistoryReceiptLogsEachProduct() throws Exception {
        LibraryTestSupport.server().markReceiptValid("GPA.2");
        // Gives coins a local price of 149 RUB and a value of 1.99, which the event should report.
        LibraryTestSupport.server().setProductPrice("coins", 149, "RUB", 1.99);
        // One history record lists two product ids, and each must produce its own valid-purchase
        // event.
        String json = "{\"orderId\":\"GPA.2\",\"productIds\":[\"coins\",\"keys\"],\"purchaseToken\":\"t2\",\"purchaseTime\":1000}";
        MetricsCenter.getInstance().addHistoryPurchaseEvent(new InAppHistoryPurchase(new PurchaseHistoryRecord(json, "sig"), "inapp"));

        assertTrue(LibraryTestSupport.waitFor(() -> skusOfValidPurchases().containsAll(List.of("coins", "keys")), 10000));
        Bundle coins = events("mrgs_valid_inapp_purchase").stream().filter(e -> e.params.getString("sku").equals("coins")).findFirst().get().params;
        // Joining the three fields into one string checks them together: 149.0 is the double form
        // of 149.
        assertEquals("149.0 RUB 1.99", coins.getDouble("price_local") + " " + coins.getString("currency_local") + " " + coins.getDouble("value"));
    }

    @Test
    public void purchaseWithoutStoredAppInfoStillLogsAndSkipsCohorts() {
        // The stored app info is saved here and restored after the call, so later tests still find
        // it.
        String appInfo = MRGS.getUserDefaults("MRGServiceApplication", null);
        MRGS.setUserDefaults("MRGServiceApplication", (String) null);
        // The cohort count is taken before the call, since earlier events may already exist.
        int cohorts = events("Purchases1D").size();

        ((FirebaseAnalyticsImpl) MRGSFirebaseAnalytics.getInstance()).trackPurchase("gold", 1.0, "USD", 1.0, 1, false, false);
        // Restored before the asserts, so a failing assert still leaves the stored value in place.
        MRGS.setUserDefaults("MRGServiceApplication", appInfo);

        // No wait is needed; the direct call has already logged the purchase.
        assertTrue(skusOfValidPurchases().contains("gold"));
        // An unchanged count shows that no cohort event is logged without the stored app info.
        assertEquals(cohorts, events("Purchases1D").size());
    }
}
