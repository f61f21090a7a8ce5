package games.my.mrgs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartSmokeTest {
	@Test
	public void starts() {
		LibraryTestSupport.start();
		assertTrue(MRGService.getInstance().isInitialized());
		assertNotNull(LibraryTestSupport.await("applicationRun", 15000));
		for (server.BackendServer.Received r : LibraryTestSupport.server().received()) System.out.println("RCV " + r.method + " " + r.path + " " + r.action + " " + r.accepted + " " + r.get + " " + r.post + " " + r.body);
	}
}
