/*
 * This test records tracker events on one thread while another forces flush checks, then asks the
 * JVM whether any monitors are deadlocked. The flusher sets lastSentTime to 0 through reflection
 * on every pass, so each flushIfNeed call finds the interval elapsed and takes the flush path.
 * Both threads run for 4 seconds. They are daemons with bounded joins, so a deadlock fails the
 * assertion instead of hanging the run.
 */
package games.my.mrgs;

import static org.junit.Assert.assertNull;

import games.my.mrgs.tracker.MRGSTracker;
import games.my.mrgs.tracker.Tracker;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackerLockOrderTest {

	/** Recording an event and the transfer thread's flush check take the tracker's two locks. */
	@Test
	public void recordingWhileTheTransferThreadFlushesDoesNotDeadlock() throws Exception {
		LibraryTestSupport.start();
		Field lastSentTime = Tracker.class.getDeclaredField("lastSentTime");
		lastSentTime.setAccessible(true);
		long end = System.currentTimeMillis() + 4000;
		Thread recorder = new Thread(() -> {
			for (int i = 0; System.currentTimeMillis() < end; i++) {
				MRGSTracker.trackEvent("lock_test", Map.of("i", i));
			}
		}, "recorder");
		Thread flusher = new Thread(() -> {
			while (System.currentTimeMillis() < end) {
				try {
					// Resetting the timestamp every loop keeps the flush path in contention with
					// recording the whole time.
					lastSentTime.setLong(Tracker.getInstance(), 0);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				Tracker.getInstance().flushIfNeed();
			}
		}, "flusher");
		recorder.setDaemon(true);
		flusher.setDaemon(true);
		recorder.start();
		flusher.start();
		recorder.join(6000);
		flusher.join(1000);
		// findMonitorDeadlockedThreads returns null when no threads are deadlocked on monitors.
		assertNull("deadlocked", ManagementFactory.getThreadMXBean().findMonitorDeadlockedThreads());
	}
}
