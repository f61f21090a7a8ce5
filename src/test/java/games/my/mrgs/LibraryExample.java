package games.my.mrgs;

import games.my.mrgs.tracker.MRGSTracker;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/**
 * The library's example (README: mvn -q test -Dtest=LibraryExample): the library starts against
 * the backend's stand-in on localhost, sets a user, adds a metric, tracks an event and loads the
 * user's server data; it prints what the stand-in received and what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
	@Test
	public void run() {
		// A one-element array lets the anonymous delegate store its result, since a local captured
		// by the class must be effectively final.
		MRGSMap[] serverData = new MRGSMap[1];
		BackendServer server = LibraryTestSupport.start(new MRGSServerData.MRGSServerDataDelegate() {
			@Override
			public void loadServerDataDidFinished(MRGSMap result) {
				serverData[0] = result;
			}

			@Override
			public void loadPromoBannersDidFinished(MRGSMap result) {
			}
		});
		System.out.println("== library started against " + server.getUrl() + ": initialized=" + MRGService.getInstance().isInitialized());
		System.out.println("== vendor id (Play services' app set id) known: " + MRGSDevice.getInstance().hasVendorId());
		// The data is put in place before setUserId, so the load that login triggers finds
		// coins=120.
		server.putServerData("player-1", "coins", 120);

		MRGSUsers.getInstance().setUserId("player-1");
		MRGSMetrics.addMetric("tutorial_done", 1, 2, 0);
		MRGSTracker.trackEvent("level_finished", Map.of("level", 3));
		LibraryTestSupport.waitFor(() -> serverData[0] != null, 20000);
		System.out.println("== current user: " + MRGSUsers.getInstance().getCurrentUserId());
		System.out.println("== server data delivered to the delegate: " + serverData[0]);

		System.out.println("== app goes to the background (metrics and tracker events are flushed)");
		// This is the plain activity that LibraryTestSupport.start created, created, started and
		// resumed.
		LibraryTestSupport.controller().pause().stop();
		// Each await gives up quietly after its timeout and returns null, and the results are not
		// checked here.
		LibraryTestSupport.await("applicationExit", 20000);
		LibraryTestSupport.await("event", 10000);
		LibraryTestSupport.await("metrics", 10000);
		System.out.println("== server time from the responses: " + MRGService.getInstance().getServerTime());

		System.out.println("== the stand-in received:");
		for (BackendServer.Received r : server.received()) {
			// A request carrying user[userId] shows that id. Otherwise a JSON body is shown
			// shortened, and a request with neither shows nothing extra.
			String what = r.post.containsKey("user[userId]") ? " user=" + r.post.get("user[userId]")
					: r.json != null ? " " + abbreviate(r.json.toString()) : "";
			System.out.println("  " + r.method + " " + r.path + " " + r.action + (r.accepted ? "" : " (refused)") + what);
		}
	}

	private static String abbreviate(String s) {
		// For example, a 200-character body becomes its first 160 characters plus "...", 163 in
		// all. A body of exactly 160 characters is kept as it is.
		return s.length() > 160 ? s.substring(0, 160) + "..." : s;
	}
}
