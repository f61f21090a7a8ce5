package games.my.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ServerDataAndCrashReportsTest {
	/**
	 * The lists are static because only the delegate from the first start stays registered, and it
	 * must feed every test.
	 */
	static final List<MRGSMap> loaded = new ArrayList<>();
	static final List<Thread> loadThreads = new ArrayList<>();

	@Before
	public void startLibrary() {
		LibraryTestSupport.start(new MRGSServerData.MRGSServerDataDelegate() {
			@Override
			public void loadServerDataDidFinished(MRGSMap result) {
				loaded.add(result);
				loadThreads.add(Thread.currentThread());
			}

			@Override
			public void loadPromoBannersDidFinished(MRGSMap result) {
			}
		});
	}

	@Test
	public void loginLoadsServerDataToTheDelegateOnTheMainThreadAndBonusInformerIsSent() {
		LibraryTestSupport.server().putServerData("u-5", "coins", 50);
		MRGSUsers.getInstance().setUserId("u-5");
		assertTrue(LibraryTestSupport.waitFor(() -> !loaded.isEmpty(), 20000));
		assertEquals(50, loaded.get(0).get("coins"));
		// Delivery is posted to the main looper, which waitFor idles, so the callback runs on that
		// looper's thread.
		assertSame(Looper.getMainLooper().getThread(), loadThreads.get(0));

		MRGSServerData.getInstance().bonusInformer("bonus-3");
		assertEquals("bonus-3", LibraryTestSupport.await("BonusInformer", 20000).post.get("BonusId"));
	}

	@Test
	public void handledAndUncaughtExceptionsAreReported() throws Exception {
		MRGSCrashReports.sendHandleException("boom", "UserException");
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("worker failed");
		}, "worker");
		// The worker is subscribed before it starts, so the exception it throws goes to the
		// library's handler.
		MRGSCrashReports.subscribe(worker);
		worker.start();
		worker.join();

		// At least two reports are needed, one for the handled exception and one for the uncaught
		// one.
		assertTrue(LibraryTestSupport.waitFor(() -> LibraryTestSupport.server().received("HandleException").size() >= 2, 20000));
		List<String> reasons = new ArrayList<>();
		for (BackendServer.Received r : LibraryTestSupport.server().received("HandleException")) {
			reasons.add(r.post.get("Reason"));
			// The branch is chosen by Reason. An uncaught report carries the exception's message
			// and the thread's name, while the handled one carries the description given.
			if ("UncaughtException".equals(r.post.get("Reason"))) {
				assertEquals("worker failed", r.post.get("ExceptionReason"));
				assertEquals("worker", r.post.get("threadName"));
			} else {
				assertEquals("boom", r.post.get("Description"));
			}
		}
		assertTrue(reasons.toString(), reasons.contains("UncaughtException") && reasons.contains("UserException"));
	}
}
