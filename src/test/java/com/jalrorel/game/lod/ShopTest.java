/*
 * Exercises yooMy's shop against a ShopServer on port 8095. YOOinitProp checks the SKU and flag
 * lists and sets the prop state (2 accepted, 3 rejected). YOOloadVseTov fetches the catalogue and
 * reports a "tovari" line and then state 0, or state 9 on failure. Each YOOprocess call delivers
 * at most one inventory item as "toGame". A purchase opens the token screen and holds a lock;
 * TokenReceived posts the payment and opens the confirm page with request code 2, and
 * onActivityResult reloads. yooMy keeps its state in static fields, so setUp resets them by
 * reflection before each test.
 */
package com.jalrorel.game.lod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;

import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ideaworks3d.marmalade.LoaderActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import ru.yoomoney.sdk.kassa.payments.Checkout;
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentMethodType;
import ru.yoomoney.sdk.kassa.payments.ui.TokenizeActivity;
import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowYooMy.class)
public class ShopTest {
	private ShopServer server;
	private LoaderActivity activity;

	@Before
	public void setUp() throws Exception {
		// Collections and maps are emptied, other final fields are skipped, firstTime becomes true
		// and every other boolean false, ints become 0 and Strings null; fields of any other type
		// keep their values.
		for (Field f : yooMy.class.getDeclaredFields()) { // yooMy's state is static: back to a fresh start
			if (!Modifier.isStatic(f.getModifiers())) continue;
			f.setAccessible(true);
			Object v = f.get(null);
			if (v instanceof Collection) ((Collection<?>) v).clear();
			else if (v instanceof Map) ((Map<?, ?>) v).clear();
			else if (Modifier.isFinal(f.getModifiers())) continue;
			else if (f.getType() == boolean.class) f.setBoolean(null, f.getName().equals("firstTime"));
			else if (f.getType() == int.class) f.setInt(null, 0);
			else if (f.getType() == String.class) f.set(null, null);
		}
		ShadowYooMy.calls.clear();
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock is the server's
		server = new ShopServer().start(8095); // the port of base_url in assets/shop.properties
		activity = Robolectric.buildActivity(LoaderActivity.class).create().get();
		// Points the shared activity field at this activity, whose shadow the tests read for
		// started activities.
		s4eVSE.ONA = activity;
		// "user-1" becomes the user_id in the shop requests and matches the owner of the purchases
		// the tests add.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "user-1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Returns what the catalogue gave the game. */
	private String loadShop(String skus, String flags) throws Exception {
		yooMy.YOOinitProp(skus, flags);
		assertEquals(2, yooMy.YOOgetPropState());
		yooMy.YOOloadVseTov();
		String tovari = ShadowYooMy.next();
		assertEquals("state 0", ShadowYooMy.next());
		return tovari;
	}

	/** Polls YOOprocess as the game does until the natives got n more calls. */
	private List<String> pump(int n) throws Exception {
		List<String> got = new ArrayList<>();
		for (int i = 0; i < 500 && got.size() < n; i++) {
			int before = got.size();
			yooMy.YOOprocess();
			Thread.sleep(20);
			ShadowYooMy.calls.drainTo(got);
			// Each YOOprocess may hand the natives at most one item.
			assertTrue("one item per call " + got, got.size() - before <= 1);
		}
		return got;
	}

	/**
	 * Polls up to 500 times 20 ms for the next activity started for a result; null if none
	 * appears.
	 */
	private ShadowActivity.IntentForResult started() throws Exception {
		for (int i = 0; i < 500; i++) {
			ShadowActivity.IntentForResult in = shadowOf(activity).getNextStartedActivityForResult();
			if (in != null) return in;
			Thread.sleep(20);
		}
		return null;
	}

	@Test
	public void initPropNeedsAUserId() {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		yooMy.YOOinitProp("a", "0");
		// Without ANDROID_ID there is no user id, so the lists are rejected with state 3.
		assertEquals(3, yooMy.YOOgetPropState());
	}

	@Test
	public void initPropRejectsAFlagOutOfRange() {
		// Flag 3 lies outside the 0 to 2 the other tests use, so the whole list is rejected.
		yooMy.YOOinitProp("a,b", "0,3");
		assertEquals(3, yooMy.YOOgetPropState());
	}

	@Test
	public void catalogueBecomesTheNativeStringAndThePurchaseEvent() throws Exception {
		// Each entry is flag:sku:price:currency and entries are joined by "|"; the order follows
		// the server's reply, not the requested list, so gold_100 comes first here.
		assertEquals("tovari 1:gold_100:82.50:RUB|0:no_ads:249.17:RUB", loadShop("no_ads,gold_100", "0,1"));
		JSONObject body = server.received().get(0).body;
		assertEquals("user-1 RUB RU", body.getString("user_id") + " " + body.getString("currency") + " " + body.getString("lang"));

		yooMy.FirebaseTrackYOOpurchaseEvent("gold_100", "RUB");
		List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
		Bundle p = events.get(events.size() - 1).params;
		assertEquals(FirebaseAnalytics.Event.PURCHASE, events.get(events.size() - 1).name);
		// The purchase value is the catalogue price, 82.50 read back as 82.5.
		assertEquals(82.5, p.getDouble(FirebaseAnalytics.Param.VALUE), 0);
		assertEquals("gold_100 RUB", p.getString(FirebaseAnalytics.Param.CONTENT) + " " + p.getString(FirebaseAnalytics.Param.CURRENCY));
	}

	@Test
	public void catalogueFailureReportsState9() throws Exception {
		server.stop();
		yooMy.YOOinitProp("gold_100", "1");
		yooMy.YOOloadVseTov();
		// With the server stopped the load fails and reports state 9.
		assertEquals("state 9", ShadowYooMy.next());
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null); // no user id for the request
		yooMy.YOOloadVseTov();
		assertEquals("state 9", ShadowYooMy.next());
		// A new server on a free port, so tearDown has a running server to stop.
		server = new ShopServer().start(0);
	}

	@Test
	public void inventoryFlagsSevenDayRuleAndConsumeFirst() throws Exception {
		// Stores the first-load mark as already done, so this load is not treated as the first one
		// (compare firstLoadRestoresANonConsumable).
		activity.getSharedPreferences("yOoPoKuu", 0).edit().putBoolean("yOo_ft", false).commit();
		// Initialized so that payments are recorded in devtodev's sent list.
		DTDAnalytics.INSTANCE.initialize("key", activity);
		long now = System.currentTimeMillis();
		String noAds = server.addPaid("user-1", "no_ads", now);
		String gold = server.addPaid("user-1", "gold_100", now);
		String week = server.addPaid("user-1", "crusade_week", now - 3600_000L);
		String oldWeek = server.addPaid("user-1", "crusade_week", now - 8 * 86400_000L);
		assertEquals("tovari 0:gold_100:82.50:RUB|1:no_ads:249.17:RUB|2:crusade_week:124.17:RUB", loadShop("gold_100,no_ads,crusade_week", "1,0,2"));
		// prod is the item's index in the catalogue line: 1 is no_ads, 0 is gold_100, 2 is the
		// week bought an hour ago.
		assertEquals(List.of("toGame 1 0", "toGame 0 0", "toGame 2 5"), pump(3));
		assertEquals(List.of(), pump(1)); // the expired week is consumed with no delivery
		// The flag-0 item stays unconsumed and the flag-1 item is consumed; the flag-2 week is
		// kept within seven days and consumed after eight.
		assertEquals("false true false true", server.isConsumed(noAds) + " " + server.isConsumed(gold) + " " + server.isConsumed(week) + " " + server.isConsumed(oldWeek));
		List<String> sent = DTDAnalytics.INSTANCE.getSent();
		assertTrue(sent.toString(), sent.containsAll(List.of("realCurrencyPayment " + noAds + " 249.17 no_ads RUB", "realCurrencyPayment " + gold + " 82.5 gold_100 RUB")));
		// Only the no_ads and gold purchases are reported as payments; neither week purchase is.
		assertEquals(2, sent.stream().filter(s -> s.startsWith("realCurrencyPayment")).count());
	}

	@Test
	public void firstLoadRestoresANonConsumable() throws Exception {
		server.addPaid("user-1", "no_ads", System.currentTimeMillis());
		loadShop("no_ads", "0");
		// On a first load, with firstTime set true in setUp, a paid non-consumable is handed back
		// with state 5.
		assertEquals(List.of("toGame 0 5"), pump(1));
	}

	@Test
	public void purchaseHoldsTheLockOpensTheConfirmPageAndReloadsOnReturn() throws Exception {
		loadShop("gold_100", "1");
		s4eVSE.analyticsId = "an-1";
		yooMy.YOOstartPurchase(0, "buyer@example.com");
		Intent token = started().intent;
		// The token screen is started for the SKU at index 0.
		assertEquals(YMoneyTokenizeActivity.class.getName(), token.getComponent().getClassName());
		assertEquals("gold_100", token.getStringExtra("sku"));
		yooMy.YOOstartPurchase(0, "buyer@example.com");
		// A second start while the first purchase is open starts nothing.
		assertNull("locked", shadowOf(activity).getNextStartedActivityForResult());

		// The argument is "token,method,sku"; the shop posts the payment and opens its confirm
		// page.
		yooMy.TokenReceived("tok-1,BANK_CARD,gold_100");
		ShadowActivity.IntentForResult browser = started();
		assertEquals(Intent.ACTION_VIEW + " 2", browser.intent.getAction() + " " + browser.requestCode);
		String payment = server.paymentIds().get(0);
		assertEquals(server.url() + "/confirm?payment_id=" + payment, browser.intent.getDataString());
		JSONObject body = server.received().get(1).body;
		// advertising_id is the Google ad id, then "&", then the analytics id set above.
		assertEquals("gold_100 tok-1 BANK_CARD buyer@example.com " + VseUtils.googleAdID + "&an-1", body.getString("item_id") + " " + body.getString("payment_token")
				+ " " + body.getString("payment_method") + " " + body.getString("user_email") + " " + body.getString("advertising_id"));
		assertEquals("PENDING", server.status(payment));

		server.markPaid(payment);
		// Request code 2 matches the confirm page; on return the natives get state 10 and the
		// inventory is reloaded, which delivers and consumes the paid item.
		yooMy.onActivityResult(2, 0, null);
		assertEquals("state 10", ShadowYooMy.next());
		assertEquals(List.of("toGame 0 0"), pump(1));
		assertTrue(server.isConsumed(payment));
	}

	@Test
	public void lockIsReleasedOnCancelOnFailureAndOnABadIndex() throws Exception {
		loadShop("gold_100", "1");
		try {
			// Index 3 is outside the one-item catalogue and throws, but the next start still
			// works, so the lock was released.
			yooMy.YOOstartPurchase(3, "");
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
		yooMy.YOOstartPurchase(0, "");
		assertTrue(started() != null);
		yooMy.TokenCanceled("gold_100");
		yooMy.YOOstartPurchase(0, "");
		assertTrue(started() != null);
		// The unknown SKU makes the payment fail; the lock is freed only after that failure, so
		// the loop below retries for up to 200 times 20 ms.
		yooMy.TokenReceived("tok-1,BANK_CARD,no_such_item");
		Intent again = null;
		for (int i = 0; i < 200 && again == null; i++) {
			Thread.sleep(20);
			yooMy.YOOstartPurchase(0, "");
			again = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals(YMoneyTokenizeActivity.class.getName(), again.getComponent().getClassName());
	}

	/** Runs the token screen for the purchase just started; the stand-in tokenization answers. */
	private YMoneyTokenizeActivity tokenScreen() throws Exception {
		// The screen starts the tokenization activity for a result; that activity's result code
		// and intent are fed back to the screen.
		ActivityController<YMoneyTokenizeActivity> screen = Robolectric.buildActivity(YMoneyTokenizeActivity.class, started().intent).create();
		Intent tokenize = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		TokenizeActivity answer = Robolectric.buildActivity(TokenizeActivity.class, tokenize).create().get();
		shadowOf(screen.get()).receiveResult(tokenize, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
		return screen.get();
	}

	@Test
	public void tokenScreenHandsCancelOrTokenToTheShop() throws Exception {
		loadShop("gold_100", "1");
		yooMy.YOOstartPurchase(0, "");
		// With no test token set, tokenization answers as cancelled and the screen finishes.
		assertTrue(tokenScreen().isFinishing());
		Checkout.setTestToken("tok-2", PaymentMethodType.BANK_CARD);
		yooMy.YOOstartPurchase(0, "");
		tokenScreen();
		// The payment request is sent asynchronously; waits up to 200 times 20 ms for it to reach
		// the server.
		for (int i = 0; i < 200 && server.received().size() < 2; i++) Thread.sleep(20);
		JSONObject body = server.received().get(1).body;
		assertEquals("/payment/new gold_100 tok-2 BANK_CARD", server.received().get(1).path + " " + body.getString("item_id") + " "
				+ body.getString("payment_token") + " " + body.getString("payment_method"));
	}
}
