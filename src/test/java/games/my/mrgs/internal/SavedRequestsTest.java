/*
 * Tests that the send buffer, saved REST requests and service params come back intact after being
 * written out and read in again. Each buffer or storage read happens only after memory is cleared
 * or through a new RequestStorage, so the data must come from disk. The buffer test also checks
 * that entries flagged NOT_STORE are dropped and that a stored action name is not readable in the
 * raw file. The params test round-trips flags through toJson and from.
 */
package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.internal.api.RequestStorage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the library keeps on disk across a restart; the library itself is not started here. */
@RunWith(RobolectricTestRunner.class)
public class SavedRequestsTest {
	@Before
	public void setContext() {
		// Storage paths depend on the app context, so it is set before each test.
		MRGServiceImpl.setAppContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void actionBufferSurvivesARestartEncryptedAndWithoutNotStoredRequests() throws Exception {
		// A buffered entry is a map whose "params" value holds the GET map with the action.
		MRGSMap kept = new MRGSMap("params", new MRGSMap("GET", new MRGSMap("action", "userLogin")));
		MRGSMap params = new MRGSMap("GET", new MRGSMap("action", "LogToServer"));
		// NOT_STORE under SENDING_PARAMS marks this request as one that is not written to disk.
		params.put("SENDING_PARAMS", new MRGSMap("NOT_STORE", true));
		MRGSTransferManager.addToSendingBufferReadyObject(kept, false);
		MRGSTransferManager.addToSendingBufferReadyObject(new MRGSMap("params", params), false);
		MRGSTransferManager.saveSendingBufferSync();
		// Clearing memory after the synchronous save ensures the reopen below can only read from
		// the file.
		MRGSTransferManager.clearSendingBuffer();

		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sendBuf.buf");
		// The action name must not show up in the file's raw bytes.
		assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("userLogin"));
		MRGSTransferManager.openSendingBuffer();
		// Only the entry without NOT_STORE comes back.
		assertEquals(List.of(kept), MRGSTransferManager.getItemsFromSendingBuffer());
	}

	@Test
	public void restRequestsSurviveARestart() throws Exception {
		// Port 1 is never contacted; the request is only written and read back.
		HttpRequest request = new HttpRequest.Builder()
				.url("http://127.0.0.1:1/v1/123/email/add/")
				.post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, "{\"email\":\"a@b.c\"}"))
				.build();
		new RequestStorage().write(List.of(request));

		// A second RequestStorage instance reads from storage, not from the writer's memory.
		List<HttpRequest> read = new RequestStorage().read();
		assertEquals(1, read.size());
		assertEquals(request.url(), read.get(0).url());
		assertEquals(request.method(), read.get(0).method());
		assertEquals(request.mediaType(), read.get(0).mediaType());
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		// The body is read back by writing it out into a byte stream and decoding it as UTF-8.
		read.get(0).body().writeTo(body);
		assertEquals("{\"email\":\"a@b.c\"}", body.toString("UTF-8"));
	}

	/** latestOptions() reads the params back through toJson and the JSON constructor. */
	@Test
	public void paramsKeepTheirFlagsThroughJson() throws Exception {
		MRGServiceParams params = MRGServiceParams.init("123", "secret", MRGSPlatform.ANDROID);
		// A mix of true and false values checks each flag's own value, not just that it exists.
		params.setUserAnonymizationEnabled(true);
		params.setDeferredPushStart(true);
		params.setClearNotificationTrayEnabled(false);

		// Round-trips the params through JSON only.
		MRGServiceParams read = MRGServiceParams.from(params.toJson());
		assertEquals(true, read.isUserAnonymizationEnabled());
		assertEquals(true, read.isDeferredPushStart());
		assertEquals(false, read.isClearNotificationTrayEnabled());
	}
}
