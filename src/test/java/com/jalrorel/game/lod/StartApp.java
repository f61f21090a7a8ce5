/*
 * Runs the whole program once inside Robolectric and prints what comes back instead of asserting.
 * It starts the library's backend and the shop server on port 8095, aligns the clock, then
 * creates, starts, resumes and focuses the launcher activity, and waits for the library's start
 * report. Bridge calls follow in the order the game makes them: shop lists and catalogue,
 * inventory, Tapjoy, MAX, devtodev, a local notification and the payment dialog. Each shop step is
 * followed by pumping YOOprocess and draining the recorded native calls. Finally it stops and
 * destroys the activity, waits for the exit report, and prints every request both servers received
 * before stopping them.
 */
package com.jalrorel.game.lod;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.devtodev.analytics.external.analytics.DTDUserCard;
import com.jalrorel.sdk.android.HCApplication;
import com.tapjoy.Tapjoy;

import games.my.mrgs.LibraryTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import server.BackendServer;
import server.ShopServer;

/**
 * The program's start in its host (README: mvn -q test -Dtest=StartApp). As the device would, it
 * starts the stand-in servers on localhost and points the settings at them; then the launcher
 * activity goes through its life, and between resume and stop the engine's part is played by a
 * few bridge calls, as the game makes them. It prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowYooMy.class, ShadowTjMy.class})
public class StartApp {
	// Each round calls YOOprocess once, runs pending main-looper tasks and sleeps 100 ms, so 10
	// rounds take about one second.
	private static void pump(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			new s4eVSE().YOOprocess();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	// Polls without waiting, printing and removing every native call recorded so far.
	private static void drain() {
		for (String call; (call = ShadowYooMy.calls.poll()) != null; ) System.out.println("   native " + call);
	}

	@Test
	public void run() throws Exception {
		// Kept so that its received requests can be printed at the end.
		BackendServer backend = LibraryTestSupport.gameStandIn();
		ShopServer shop = new ShopServer().start(8095); // base_url of assets/shop.properties
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());

		System.out.println("== launcher activity: create, start, resume, focus");
		ActivityController<HCApplication> app = Robolectric.buildActivity(HCApplication.class).create();
		// Set after create but before start, resume and any shop call, so the shop requests carry
		// "device-1" as the user id.
		Settings.Secure.putString(app.get().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		app.start().resume().visible().windowFocusChanged(true);
		// Prints the decor view's system UI flags in hex, as set once the window has focus.
		System.out.println("== decor view flags: 0x" + Integer.toHexString(app.get().getWindow().getDecorView().getSystemUiVisibility()));
		LibraryTestSupport.await("applicationRun", 5000);

		s4eVSE vse = new s4eVSE();
		System.out.println("== YOOinitProp, YOOloadVseTov");
		// The same SKU and flag lists as ShopTest's inventory test.
		vse.YOOinitProp("gold_100,no_ads,crusade_week", "1,0,2");
		vse.YOOloadVseTov();
		pump(10);
		drain();
		System.out.println("   prop state " + vse.YOOgetPropState() + ", user " + vse.YOOgetUserId());

		System.out.println("== YOOgetInvent, YOOprocess");
		vse.YOOgetInvent();
		pump(15);
		drain();

		System.out.println("== TJStart, TJRequestTJbalans");
		vse.TJStart();
		vse.TJRequestTJbalans();
		System.out.println("   native TJofferCallback " + ShadowTjMy.offers + "; Tapjoy calls " + Tapjoy.calls());

		System.out.println("== MAXStart, d2dStart, d2dSendLevelUpEvent(3)");
		vse.MAXStart();
		System.out.println("   interstitial ready " + vse.MAXIsInterstitialReady() + ", rewarded ready " + vse.MAXIsRewardedVideoReady());
		vse.d2dStart("d2d-app-key");
		vse.d2dSendLevelUpEvent(3);
		System.out.println("   devtodev received " + DTDAnalytics.INSTANCE.getSent() + ", user card " + DTDUserCard.INSTANCE.getProperties() + ", test group " + vse.d2dgetTestGroup());

		System.out.println("== AndroidNotificationCreate in 60 s");
		// A repeat of 0 is passed; the printed count shows how many alarms were set.
		vse.AndroidNotificationCreate("Energy", 7, 60, "Your energy is full", "ticker", "text", "info", 0, false);
		ShadowAlarmManager alarms = shadowOf(app.get().getSystemService(android.app.AlarmManager.class));
		System.out.println("   alarms set: " + alarms.getScheduledAlarms().size());

		System.out.println("== s4eDialogUShow(\"149 RUB\", true, false)");
		Class<?> dialogU = Class.forName("s4eDialogU"); // the default package: the engine reaches it through JNI
		java.lang.reflect.Constructor<?> make = dialogU.getDeclaredConstructor();
		make.setAccessible(true);
		java.lang.reflect.Method show = dialogU.getMethod("s4eDialogUShow", String.class, boolean.class, boolean.class);
		show.setAccessible(true);
		show.invoke(make.newInstance(), "149 RUB", true, false);
		// Runs the main looper for up to 50 rounds of 20 ms until a dialog has been created.
		for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("   dialog showing: " + (dialog != null && dialog.isShowing()));

		System.out.println("== stop, destroy");
		app.pause().stop().destroy();
		// Waits up to 5000 ms for the library's exit report to reach the backend.
		LibraryTestSupport.await("applicationExit", 5000);

		System.out.println("== the shop server received:");
		for (ShopServer.Received r : shop.received()) System.out.println("   " + r.path + " " + r.body);
		System.out.println("== the library's backend received:");
		for (BackendServer.Received r : backend.received()) System.out.println("   " + r.method + " " + r.path + " action=" + r.action);
		shop.stop();
		backend.stop();
	}
}
