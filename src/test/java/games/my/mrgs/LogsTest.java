package games.my.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LogsTest {

	/** A test device's responses carry isTest="1", which turns on the upload of rotated log files. */
	@Test
	public void rotatedLogIsUploadedOnceAfterATestResponse() throws Exception {
		LibraryTestSupport.start(p -> p.setTestDevice(true), null);
		String line = "log line for the upload test ".repeat(4);
		for (int i = 0; i < 800; i++) {
			MRGSLog.d(line + i);
		}
		BackendServer.Received first = LibraryTestSupport.await("LogToServer", 30000);
		assertNotNull(first);
		assertTrue(first.accepted);
		assertTrue(first.post.get("log").contains(line + "0"));

		// each file goes up once: the sender waits for the server's answer before the next one
		Thread.sleep(12000);
		List<BackendServer.Received> uploads = LibraryTestSupport.server().received("LogToServer");
		Set<String> logs = new HashSet<>();
		for (BackendServer.Received r : uploads) {
			logs.add(r.post.get("log"));
		}
		assertEquals(uploads.size(), logs.size());
	}
}
