/*
 * Drives s4eVSE's bridge methods as the engine would call them, then checks what reached each
 * library: Tapjoy's call log, AppLovin's call list, devtodev's sent list and user card, Tenjin and
 * Firebase events, the notification and alarm managers, and the amounts ShadowTjMy keeps. Before
 * each test, setUp prepares the library's test environment, launches HCApplication and empties
 * ShadowTjMy.offers, so every test begins from a started launcher. Much of the state is static
 * (Tapjoy's fields, s4eVSE.ONA, tjMy's listener), so a test that changes it relies on the next
 * setUp to launch a fresh activity. The HTTP test runs its own local servers and closes them
 * before returning.
 */
package com.jalrorel.game.lod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;

import com.applovin.sdk.AppLovinSdk;
import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.devtodev.analytics.external.analytics.DTDUserCard;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.jalrorel.sdk.android.HCApplication;

import games.my.mrgs.LibraryTestSupport;
import games.my.mrgs.notifications.internal.MRGSGNotificationClickHandlerActivity;
import com.tapjoy.Tapjoy;
import com.tenjin.android.TenjinSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import server.ShopServer;

/** The engine's calls of s4eVSE's bridge methods, each job through to its library's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTjMy.class)
public class BridgeTest {
	/**
	 * The launched launcher activity; tests read system services and Robolectric shadows through
	 * it.
	 */
	private Activity activity;
	/**
	 * JUnit creates a new test object for each test, so each test calls a fresh s4eVSE; its static
	 * fields, such as ONA, are not reset by this.
	 */
	private final s4eVSE vse = new s4eVSE();

	@Before
	public void setUp() {
		// The returned server is not needed here; StartApp keeps it to print what it received.
		LibraryTestSupport.gameStandIn();
		activity = Robolectric.buildActivity(HCApplication.class).create().get(); // the start, as the engine's calls come after it
		// The list is static, so it is emptied here so that a test sees only the amounts handed
		// over during that test.
		ShadowTjMy.offers.clear();
	}

	/**
	 * Counts exact matches in Tapjoy's call log; for example, two "getPlacement offerwall" entries
	 * give 2.
	 */
	private static long count(String call) {
		return Tapjoy.calls().stream().filter(call::equals).count();
	}

	@Test
	public void offerwallIsShownOnlyWhenReadyElseRequestedAgain() {
		Tapjoy.contentAvailable = false;
		vse.TJStart();
		assertTrue(Tapjoy.calls().containsAll(List.of("connect YOUR_TAPJOY_SDK_KEY", "getPlacement offerwall", "requestContent offerwall", "setEarnedCurrencyListener")));
		// TJStart has already logged one placement request, so later counts are measured against
		// this baseline.
		long placements = count("getPlacement offerwall");
		// With no content available, showing does not show anything and requests a fresh placement
		// instead, which adds one getPlacement.
		vse.TJShowTJOF();
		assertEquals(placements + 1, count("getPlacement offerwall"));
		assertEquals(0, count("showContent offerwall"));

		Tapjoy.contentAvailable = true;
		vse.TJRequestTJOF(); // the empty placement is stale: a new one
		vse.TJRequestTJOF(); // this one has content: kept
		// The rise is two: one from the failed show and one from the first request; the second
		// request reuses the placement, which now has content.
		assertEquals(placements + 2, count("getPlacement offerwall"));
		vse.TJShowTJOF();
		assertEquals(1, count("showContent offerwall"));
	}

	@Test
	public void aPositiveBalanceGoesToTheGameOnceSpent() {
		vse.TJStart();
		Tapjoy.balance = 0;
		vse.TJRequestTJbalans();
		Tapjoy.balance = 7;
		vse.TJRequestTJbalans();
		vse.TJRequestTJbalans();
		assertEquals(List.of(7), ShadowTjMy.offers);
		assertEquals(0, Tapjoy.balance);
		tjMy.currencyBalanceListener.onGetCurrencyBalanceResponse("coins", 5); // a balance that can no longer be spent
		assertEquals(List.of(7), ShadowTjMy.offers);
	}

	@Test
	public void tappedPushGiftIsPackedUntilCleared() {
		// Granted so that the delivered push can be posted and then found in the notification
		// manager.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		String[] gifts = {"{\"gold\":\"3\",\"silver\":\"50\"}", "{\"gold\":\"x\",\"silver\":\"-1\"}"}; // the second leaves both
		for (int id = 1; id <= gifts.length; id++) {
			// The "ref" value doubles as the notification id looked up on the next line; "params"
			// carries the gift as JSON.
			FirebaseMessagingService.deliver(activity.getApplication(), Map.of("ref", "" + id, "aps", "{\"title\":\"Gift\",\"alert\":\"Take it\"}", "params", gifts[id - 1]));
			Notification shown = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification("mrgs.notification.remote", id);
			// Runs the click handler with the notification's own content intent, as a tap would,
			// then idles so the library's queued work finishes before the next push.
			Robolectric.buildActivity(MRGSGNotificationClickHandlerActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().pause().stop();
			LibraryTestSupport.idle();
		}
		// (3 << 16) | 50 = 196608 + 50 = 196658: gold in the high 16 bits and silver in the low
		// bits, taken from the first push only.
		assertEquals((3 << 16) | 50, vse.TJGetPushGift());
		// Reading a second time gives the same value, so reading does not clear the gift; only
		// TJClearPushGift resets it to 0.
		assertEquals((3 << 16) | 50, vse.TJGetPushGift());
		vse.TJClearPushGift();
		assertEquals(0, vse.TJGetPushGift());
	}

	@Test
	public void maxAdsShowWhenReadyAndCountRewardedVideos() {
		// Nothing is loaded before MAXStart, so rewarded video reports not ready.
		assertFalse(vse.MAXIsRewardedVideoReady());
		vse.MAXStart();
		assertTrue(vse.MAXIsInterstitialReady() && vse.MAXIsRewardedVideoReady());
		int rv = vse.MAXgetRVcnt();
		vse.MAXInterstitialShow();
		vse.MAXRewardedVideoShow(2);
		vse.MAXdebug();
		// Only the rewarded show raises the count, by one; the interstitial show does not change
		// it.
		assertEquals(rv + 1, vse.MAXgetRVcnt());
		assertTrue(vse.MAXIsInterstitialReady() && vse.MAXIsRewardedVideoReady()); // loaded again
		List<String> calls = AppLovinSdk.getInstance(activity).calls();
		// The last three calls, in order: the interstitial, the rewarded ad with the argument 2
		// passed as "choice_2", then the mediation debugger.
		assertEquals(List.of("showAd YOUR_MAX_INTERSTITIAL_AD_UNIT_ID", "showAd YOUR_MAX_REWARDED_AD_UNIT_ID choice_2", "showMediationDebugger"),
				calls.subList(calls.size() - 3, calls.size()));
	}

	@Test
	public void d2dCallsReachDevtodev() {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "user-1");
		vse.d2dStart("app-key");
		// Events sent by d2dStart itself come before this index and are left out of the comparison
		// below.
		int before = DTDAnalytics.INSTANCE.getSent().size();
		vse.d2dSetUserPropStr("clan", "red");
		vse.d2dSetUserPropInt("gold", 5);
		vse.d2dSendEvent("battle", "won");
		vse.d2dSendGiftEvent(2, 30);
		vse.d2dSendTutorEvent(3);
		vse.d2dSendLevelUpEvent(4);
		vse.d2dSendEarnEvent("gold", 10, "shop", true);
		vse.d2dSendSpendEvent("gold", 6, "sword");
		vse.d2dSendPokup5(1);
		List<String> sent = DTDAnalytics.INSTANCE.getSent();
		// The expected strings follow the argument order of each call; for example, the earn call
		// with true gives the "Bought" source type, and spending 6 gold on "sword" gives quantity
		// 1.
		assertEquals(List.of("customEvent battle {value=won}", "customEvent gift {day=2, bonus=30}", "tutorial 3", "levelUp 4",
				"currencyAccrual gold 10 shop Bought", "virtualCurrencyPayment sword sword 1 6 gold", "customEvent pokup5 {index=1}"),
				sent.subList(before, sent.size()));
		assertEquals("app-key", DTDAnalytics.INSTANCE.getAppKey());
		assertEquals("red 5", DTDUserCard.INSTANCE.getProperties().get("clan") + " " + DTDUserCard.INSTANCE.getProperties().get("gold"));

		int group = vse.d2dgetTestGroup();
		assertTrue(group == 1 || group == 2);
		// The group is stored on the user card as a long, so the int is widened for the
		// comparison.
		assertEquals((long) group, DTDUserCard.INSTANCE.getProperties().get("testGroup"));
		amplMy.testGroup = 0; // the next run of the same install
		vse.d2dStart("app-key");
		// After the field is reset, a second d2dStart returns the same group rather than drawing a
		// new one.
		assertEquals(group, vse.d2dgetTestGroup());
	}

	@Test
	public void tenjinEventAlsoGoesToFirebase() {
		vse.s4eTenjinSendEvent("level_5");
		assertTrue(TenjinSDK.getInstance(activity, s4eVSE.TN_API_KEY).getEvents().contains("level_5"));
		List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
		// The Firebase copy keeps the event name and carries no parameters.
		assertEquals("level_5", events.get(events.size() - 1).name);
		assertNull(events.get(events.size() - 1).params);
	}

	@Test
	public void appInfoAndUserIdFallBackWithoutAnActivity() {
		// Code and name come from the running activity's package info, which the test app sets to
		// 1 and "1.0".
		assertEquals(1, vse.getVersionCode());
		assertEquals("1.0", vse.getVersionName());
		// With no activity held, each of these calls falls back to 0 or "".
		s4eVSE.ONA = null;
		assertEquals(0, vse.getVersionCode());
		assertEquals("", vse.getVersionName());
		assertEquals("", vse.YOOgetUserId());
	}

	@Test
	public void goToSettingsOpensTheAppDetails() {
		vse.GoToSettings();
		Intent i = shadowOf(activity).getNextStartedActivity();
		// The app details page is opened for this app's package, as a "package:" data URI.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.jalrorel.game.lod", i.getAction() + " " + i.getDataString());
	}

	@Test
	public void localNotificationIsArmedShownAndCancelled() {
		// Aligns Robolectric's clock with the wall clock, so the alarm's trigger time can be
		// compared with currentTimeMillis.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		long now = System.currentTimeMillis();
		vse.AndroidNotificationCreate("Title", 7, 60, "message", "ticker", "text", "info", 3600, false);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// A delay of 60 seconds becomes a trigger at about now + 60000 ms; up to 5 s of slack
		// covers the time spent between the two readings.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60_000) < 5_000);
		// A repeat of 3600 seconds becomes 3,600,000 ms.
		assertEquals(3600_000, alarm.getIntervalMs());

		// Delivers the alarm's own saved intent to the receiver, as the alarm firing would, which
		// posts notification 7.
		new AndroidNotifications().onReceive(activity, shadowOf(alarm.operation).getSavedIntent());
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getNotification(7);
		assertEquals("Title text", shown.extras.getString(Notification.EXTRA_TITLE) + " " + shown.extras.getString(Notification.EXTRA_TEXT));

		// Cancelling id 7 removes both the pending alarm and the posted notification.
		vse.AndroidNotificationCancel(7, 1);
		assertNull(alarms.getNextScheduledAlarm());
		assertNull(shadowOf(nm).getNotification(7));
	}

	@Test
	public void httpRequestGivesTheBodyOfA200Only() throws Exception {
		ShopServer server = new ShopServer().start(0);
		try {
			// A 200 reply yields the raw body bytes unchanged.
			byte[] page = s4eVSE.httpRequest(server.url() + "/confirm?payment_id=x");
			assertArrayEquals("<html><body><p>Payment x: unknown</p></body></html>".getBytes(StandardCharsets.UTF_8), page);
			// This path does not answer 200 here, so the result is null.
			assertNull(s4eVSE.httpRequest(server.url() + "/shop_items"));
		} finally {
			server.stop();
		}
		// A one-shot socket server declares a Content-Length of 10 but sends only 3 bytes and
		// closes; a body cut short like this also yields null.
		try (ServerSocket shortBody = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket s = shortBody.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
					// Reads and discards the request headers up to the blank line that ends them,
					// before replying.
					while (!request.readLine().isEmpty()) { }
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nabc".getBytes(StandardCharsets.US_ASCII));
				} catch (IOException ignored) {
				}
			}).start();
			assertNull(s4eVSE.httpRequest("http://127.0.0.1:" + shortBody.getLocalPort() + "/short"));
		}
	}
}
