/*
 * Drives the launcher activity through create, start, resume, an activity result and stop, and
 * checks what reached s4eVSE and its helpers: the held activity, the analytics id, the library's
 * backend, the notification delegate, Tenjin and Tapjoy. The analytics id lives both in the static
 * s4eVSE.analyticsId and in the "CustomForYOO" preferences. setUp clears the field so a test sees
 * only what create or resume writes. The first test seeds a saved id, which must survive resume;
 * the second starts with no saved id, so the id fetched from Tenjin is written to both places.
 * Names sort "start…" before "tenjin…", so the fixed order runs the library's start first.
 */
package com.jalrorel.game.lod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalrorel.sdk.android.HCApplication;
import com.tapjoy.Tapjoy;
import com.tenjin.android.TenjinSDK;

import games.my.mrgs.LibraryTestSupport;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.notifications.MRGSNotificationCenter;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** The launcher's events through MainActivityEventListener to s4eVSE and its helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowYooMy.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the library starts in the first test: each test has a new Application
public class LifecycleTest {
	/**
	 * Preferences where the analytics id is kept between runs.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		LibraryTestSupport.gameStandIn();
		// Static and shared between tests; cleared so that a restored or fetched value is
		// observable.
		s4eVSE.analyticsId = null;
		ShadowYooMy.calls.clear();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("CustomForYOO", 0);
	}

	@Test
	public void startStartsTheLibraryRestoresTheAnalyticsIdAndEventsReachTheHelpers() {
		// commit writes synchronously, so the value is already saved when create reads it.
		prefs.edit().putString("analyticsId", "saved-id").commit();
		ActivityController<HCApplication> app = Robolectric.buildActivity(HCApplication.class).create();
		assertSame(app.get(), s4eVSE.ONA);
		assertEquals("_1 saved-id", s4eVSE.xvost + " " + s4eVSE.analyticsId);

		app.start().resume();
		// Waits up to 10000 ms for the library's start report to reach the backend.
		assertTrue(LibraryTestSupport.waitFor(() -> !LibraryTestSupport.server().received("applicationRun").isEmpty(), 10000));
		MRGSNotificationCenter center = MRGSNotificationCenter.getInstance();
		// Gold "2" with no silver packs to 2 << 16 = 131072.
		center.getRemoteDelegate().clickOnNotification(1, "t", "m", new MRGSMap("gold", "2"), false); // reaches s4eVSE's delegate
		assertEquals(2 << 16, new s4eVSE().TJGetPushGift());
		assertTrue(center.isNotificationsEnabled(MRGSNotificationCenter.NOTIFICATIONS_TYPE_ALL));
		TenjinSDK tenjin = TenjinSDK.getInstance(app.get(), s4eVSE.TN_API_KEY);
		assertEquals(TenjinSDK.AppStoreType.googleplay, tenjin.getAppStore());
		assertTrue(tenjin.getConnectCount() > 0);
		// Resume keeps the restored id rather than replacing it with Tenjin's id.
		assertEquals("saved-id", s4eVSE.analyticsId);

		Intent page = new Intent(Intent.ACTION_VIEW);
		// A result for request code 2, even with RESULT_CANCELED, makes the natives get state 10.
		app.get().startActivityForResult(page, 2);
		shadowOf(app.get()).receiveResult(page, Activity.RESULT_CANCELED, null);
		assertTrue(ShadowYooMy.calls.contains("state 10"));

		app.pause().stop();
		List<String> calls = Tapjoy.calls();
		// The call list is the failure message; stopping must leave "onActivityStop" as Tapjoy's
		// last call.
		assertTrue(calls.toString(), calls.contains("onActivityStart") && calls.get(calls.size() - 1).equals("onActivityStop"));
	}

	/**
	 * No id is saved before this resume, so Tenjin's installation id is taken and stored in both
	 * the field and the preferences.
	 */
	@Test
	public void tenjinIdIsFetchedAtTheFirstResumeAndKept() {
		ActivityController<HCApplication> app = Robolectric.buildActivity(HCApplication.class).create().start().resume();
		String id = TenjinSDK.getInstance(app.get(), s4eVSE.TN_API_KEY).getAnalyticsInstallationId();
		assertEquals(id, s4eVSE.analyticsId);
		assertEquals(id, prefs.getString("analyticsId", ""));
	}
}
