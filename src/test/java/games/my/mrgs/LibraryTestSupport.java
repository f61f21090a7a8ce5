package games.my.mrgs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import games.my.mrgs.internal.MRGSInitProvider;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import server.BackendServer;

/**
 * Starts the service library once per JVM (surefire forks one per test class) against the
 * backend's stand-in: a plain activity, created, started and resumed, so the game is not involved.
 */
public final class LibraryTestSupport {
	public static final String APP_ID = "123";
	public static final String SECRET = "test-secret";
	public static final String INIT_PROVIDER_AUTHORITY = "com.jalrorel.game.lod.mrgsinitprovider";

	private static BackendServer server;
	private static ActivityController<Activity> controller;

	private LibraryTestSupport() {
	}

	/** Starts the stand-in and the library (debuggable, crash reports on); later calls do nothing. */
	public static synchronized BackendServer start() {
		return start(null);
	}

	/** As start(), with a server-data delegate (MRGService.service enables server data for it). */
	public static synchronized BackendServer start(MRGSServerData.MRGSServerDataDelegate delegate) {
		return start(null, delegate);
	}

	/** As start(delegate), with the params first handed to 'tune' (e.g. p -> p.setTestDevice(true)). */
	public static synchronized BackendServer start(Consumer<MRGServiceParams> tune, MRGSServerData.MRGSServerDataDelegate delegate) {
		if (server != null) {
			return server;
		}
		standIn(APP_ID, SECRET);
		controller = Robolectric.buildActivity(Activity.class).create();
		MRGServiceParams params = MRGServiceParams.init(APP_ID, SECRET, MRGSPlatform.ANDROID);
		params.setDebuggable(true);
		params.setCrashReportEnabled(true);
		if (tune != null) {
			tune.accept(params);
		}
		MRGService.service(controller.get(), params, null, delegate);
		controller.start().resume().visible();
		idle();
		return server;
	}

	/**
	 * Starts the stand-in for an app's id and secret and points the library at it, as the app's
	 * start needs before its activity comes up; the app itself then calls MRGService.service.
	 */
	public static synchronized BackendServer standIn(String appId, String secret) {
		try {
			server = new BackendServer(appId, secret).start();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		// What the system does at app start for the manifest's provider (Robolectric 4.18.1 does not).
		Robolectric.setupContentProvider(MRGSInitProvider.class, INIT_PROVIDER_AUTHORITY);
		MRGService.getInstance().setHost(server.getUrl());
		return server;
	}

	/** standIn for the game's own app id and secret (s4eVSE.onCreate), once per JVM. */
	public static synchronized BackendServer gameStandIn() {
		return server != null ? server : standIn("YOUR_MRGS_APP_ID", "YOUR_MRGS_SECRET");
	}

	public static BackendServer server() {
		return server;
	}

	public static ActivityController<Activity> controller() {
		return controller;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a request with this action (or REST route), idling the main looper meanwhile. */
	public static BackendServer.Received await(String action, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			idle();
			try {
				BackendServer.Received r = server.await(action, 100);
				if (r != null || System.currentTimeMillis() > end) {
					return r;
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}

	/** Idles the main looper until the condition holds; false on timeout. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		idle();
		return condition.getAsBoolean();
	}
}
