package games.my.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.facebook.FacebookSdk;

import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.internal.settings.MRGSSettings;
import games.my.mrgs.metrics.MetricsCenter;
import games.my.mrgs.tracker.MRGSTracker;
import games.my.mrgs.tracker.MRGSTrackerProfile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.BackendServer;

/** Public jobs of the started library against the backend's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {
	private BackendServer server;

	@Before
	public void setUp() {
		// The tune consumer only takes effect on the first start in the JVM, so the vendor source
		// applies to this class's shared library.
		server = LibraryTestSupport.start(p -> p.setUtmSource("vendor-shop"), null);
	}

	/**
	 * waitFor only reports whether the request came, so the list is searched again to return it.
	 * The first matching Tracking request is returned, and a missing one fails the assertion.
	 */
	private BackendServer.Received tracking(String key, String value) {
		assertTrue(LibraryTestSupport.waitFor(() -> server.received("Tracking").stream()
				.anyMatch(r -> value.equals(r.post.get("tracking[" + key + "]"))), 20000));
		return server.received("Tracking").stream()
				.filter(r -> value.equals(r.post.get("tracking[" + key + "]"))).findFirst().get();
	}

	@Test
	public void sourceAtStartAndInstallReferrerGoToTracking() {
		assertTrue(tracking("utm_source", "vendor-shop").accepted);
		// This flag is stored once the server has taken the source.
		assertTrue(LibraryTestSupport.waitFor(() -> MRGS.getUserDefaults("MRGSIsSourceSent", false), 10000));

		// Every action request carries the kept vendor source as its "tracking" (MRGSTransferManager),
		// which would replace the referrer's; an install without a vendor source keeps none.
		MRGS.setUserDefaults("MRGSUtmSource", "");
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=ads&utm_campaign=spring");
		// The install-referrer broadcast is delivered straight to the library's receiver, as the
		// store would deliver it.
		new MRGSBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), referrer);

		assertEquals("ads", tracking("utm_campaign", "spring").post.get("tracking[utm_source]"));
		// Once the server has taken them, the stored referrer data is not sent again.
		assertTrue(LibraryTestSupport.waitFor(() ->
				MRGSBroadcastReceiver.retrieveReferralParams().containsKey(MRGSBroadcastReceiver.PREF_DEL_FIELD), 10000));
		// After the delete marker is stored, checkReferrer finds nothing left to send.
		assertFalse(((MRGServiceImpl) MRGService.getInstance()).checkReferrer());
	}

	@Test
	public void integrationCheckIsReportedWhenDebuggableAndDisabledOtherwise() {
		AtomicReference<MRGSIntegrationCheckResult> result = new AtomicReference<>();
		MRGService.getInstance().checkIntegration(result::set);

		assertTrue(LibraryTestSupport.waitFor(() -> result.get() != null, 20000));
		// get(0) is the first checkIntegration request. It is the only one sent, since the
		// disabled call below answers locally.
		Map<String, String> post = server.received("checkIntegration").get(0).post;
		assertEquals("Android", post.get("platform"));
		assertEquals(FacebookSdk.getSdkVersion(), post.get("sdks[Facebook]"));
		assertTrue(result.get().getCheckResult().contains("MRGS integration check results"));

		MRGSSettings.getDefault().getOptions().setDebuggable(false);
		try {
			MRGService.getInstance().checkIntegration(result::set);
			// The result is read without waiting. This passes only because a disabled check sets
			// DISABLED inside the call; otherwise the first, reported result would still be held.
			assertEquals(MRGSIntegrationCheckResult.Status.DISABLED, result.get().getStatus());
		} finally {
			// The flag is restored because later tests in this class share the same library
			// instance.
			MRGSSettings.getDefault().getOptions().setDebuggable(true);
		}
	}

	@Test
	public void remoteConfigAndServerTimeComeFromTheStartsResponses() {
		assertTrue(LibraryTestSupport.waitFor(() -> MRGSRemoteConfig.getInstance().hasConfig(), 20000));
		assertEquals(LibraryTestSupport.APP_ID, MRGSRemoteConfig.getInstance().getConfig().getExternId());
		assertEquals("Android", MRGSRemoteConfig.getInstance().getConfig().getPlatformTitle());

		// The server time is in seconds, so it is compared with the current milliseconds divided
		// by 1000, with 10 seconds of slack.
		assertTrue(Math.abs(MRGService.getInstance().getServerTime() - System.currentTimeMillis() / 1000) < 10);
	}

	@Test
	public void tamperedSafeDataReportsTheCheater() throws Exception {
		MRGSSafeData coins = new MRGSSafeData();
		coins.setInt(10);
		Field data = MRGSSafeData.class.getDeclaredField("_data");
		data.setAccessible(true);
		// The raw field is overwritten with the masked form of 99, bypassing setInt, so the stored
		// 10 and the decoded 99 no longer agree.
		data.setInt(coins, 0xf60 ^ 99);

		assertEquals(99, coins.intValue());

		// Reading the tampered value makes the library report a cheater, with the value it wanted
		// (10) and the value it found (99).
		BackendServer.Received cheater = LibraryTestSupport.await("userCheater", 20000);
		assertNotNull(cheater);
		assertEquals("10", cheater.post.get("params[want]"));
		assertEquals("99", cheater.post.get("params[have]"));
	}

	/**
	 * Only event requests whose path ends with the endpoint are kept. Each body is cast to the
	 * JSON array of that batch.
	 */
	private List<JSONArray> events(String endpoint) {
		List<JSONArray> batches = new ArrayList<>();
		for (BackendServer.Received r : server.received("event")) {
			if (r.path.endsWith(endpoint)) {
				batches.add((JSONArray) r.json);
			}
		}
		return batches;
	}

	@Test
	public void trackerEventsAreBatchedPerEndpointAtTwentyAndSplitAt128KiB() throws Exception {
		// The flush empties any events already queued, so the count toward the threshold starts at
		// zero.
		MRGSTracker.flush();
		String pad = "x".repeat(30 * 1024);
		MRGSTracker.trackAdRevenue("applovin", "max", 0.5, "USD", Map.of("auction_id", "a1"));
		MRGSTracker.trackProfile(new MRGSTrackerProfile("hero", "h1"));
		// This event is over 130 KiB and never appears in the batches checked below. Nothing is
		// sent after 19 level_up events, so it does not count toward the twenty.
		MRGSTracker.trackEvent("too_big", Map.of("pad", "x".repeat(130 * 1024)));
		for (int i = 0; i < 19; i++) {
			MRGSTracker.trackEvent("level_up", Map.of("pad", pad));
		}
		Thread.sleep(1000);
		LibraryTestSupport.idle();
		// After a second plus an idle, the 19 queued level_up events are still unsent, which shows
		// the batch waits for twenty.
		assertTrue(events("event/custom/").isEmpty());

		MRGSTracker.trackEvent("level_up", Map.of("pad", pad));

		// The 20th event sends the batch. 20 events of about 30 KiB are split at 128 KiB into
		// batches of 4, because 4 × 30 = 120 fits and 5 × 30 = 150 does not, giving 5 batches. The
		// ad revenue and profile events go out once each on their own endpoints.
		assertTrue(LibraryTestSupport.waitFor(() -> events("event/custom/").size() == 5
				&& events("event/adRevenue/").size() == 1 && events("event/custom/profile/").size() == 1, 20000));
		for (JSONArray batch : events("event/custom/")) {
			assertEquals(4, batch.length());
			JSONObject event = batch.getJSONObject(0);
			assertEquals("level_up", event.getString("eventName"));
			assertTrue(event.has("deviceId"));
			assertTrue(event.has("sessionId"));
		}
		JSONObject ad = events("event/adRevenue/").get(0).getJSONObject(0);
		// The auction_id given in the event's parameters arrives as auctionId.
		assertEquals("a1", ad.getString("auctionId"));
		assertEquals(0.5, ad.getDouble("eventRevenue"), 0);
	}

	@Test
	public void metricsAreStoredUntilFiveAndSentInOneBatch() throws Exception {
		MetricsCenter.getInstance().flush();
		// A condition that never holds makes waitFor a plain one-second pause that idles the main
		// looper, so metrics flushed earlier reach the server before the baseline is read.
		LibraryTestSupport.waitFor(() -> false, 1000);
		int before = server.received("metrics").size();
		for (int i = 1; i <= 4; i++) {
			MRGSMetrics.addMetric(100 + i, i, 0);
		}
		LibraryTestSupport.waitFor(() -> false, 1500);
		// Four stored metrics, one below the batch size, send nothing.
		assertEquals(before, server.received("metrics").size());

		MRGSMetrics.addMetric(105, 5, 0);

		assertTrue(LibraryTestSupport.waitFor(() -> server.received("metrics").size() > before, 20000));
		// get(before) is the first metrics request after the baseline, and it must carry all five
		// metrics.
		assertEquals(5, ((JSONArray) server.received("metrics").get(before).json).length());
	}
}
