/*
 * Starting the library through LibraryTestSupport must mark it initialized and active, and send an
 * accepted applicationRun request. That request has the app id and session in its query and the
 * device's openUDID only in its POST body. Stopping the activity marks the library inactive and
 * sends applicationExit with the same session. It also flushes the start's metrics and writes the
 * send and request buffers to files that did not exist while the app ran.
 */
package games.my.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import games.my.mrgs.utils.MRGSFileManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LibraryStartTest {

	/** The app's start and stop reach the library through the init provider's lifecycle watcher. */
	@Test
	public void appStartSendsSignedApplicationRunAndStopSendsExitAndSavesBuffers() {
		LibraryTestSupport.start();
		assertTrue(MRGService.getInstance().isInitialized());
		assertTrue(MRGService.getInstance().isAppActive());

		BackendServer.Received run = LibraryTestSupport.await("applicationRun", 20000);
		assertNotNull(run);
		// hash = md5(GET&POST&secret), checked by the stand-in; GET holds the routing, POST the device
		assertTrue(run.accepted);
		assertEquals(LibraryTestSupport.APP_ID, run.get.get("appId"));
		assertNotNull(run.get.get("sessionId"));
		assertNotNull(run.post.get("openUDID"));
		assertFalse(run.get.containsKey("openUDID"));
		// "1" holds only while the app's storage is fresh, as it is in this test class's own JVM.
		assertEquals("1", run.post.get("application[isFirstLaunch]"));

		File sendBuf = new File(MRGSFileManager.getWritableAppPath() + "sendBuf.buf");
		File requestBuf = new File(MRGSFileManager.getWritableAppPath() + "request_buf.buf");
		// The send buffer exists as a file only after a stop. While the app runs it is not there.
		assertFalse(sendBuf.exists());

		LibraryTestSupport.controller().pause().stop();
		assertFalse(MRGService.getInstance().isAppActive());
		BackendServer.Received exit = LibraryTestSupport.await("applicationExit", 20000);
		assertNotNull(exit);
		// The matching session id ties the exit to the run it ends.
		assertEquals(run.get.get("sessionId"), exit.get.get("sessionId"));
		// the start's status metric is flushed on stop
		assertNotNull(LibraryTestSupport.await("metrics", 10000));
		// The buffers are written off the calling thread, so the test polls for both files instead
		// of checking at once.
		assertTrue(LibraryTestSupport.waitFor(() -> sendBuf.exists() && requestBuf.exists(), 10000));
	}
}
