/*
 * Robolectric tests for the user, social and archive APIs, with LibraryTestSupport.start() run
 * before each test. Calls go through the MRGSUsers and MRGSSocial singletons, and each test then
 * blocks on LibraryTestSupport.await for the backend action it expects before checking that
 * request's form or JSON fields. The user test also reads the raw user file to check that the user
 * id does not appear in it in plain form. It checks that a fresh MRGSUsersImpl can still restore
 * the user from that file, and that logout deletes it. The last test round-trips a map through
 * MRGSArchive and checks that a failed MRGSList.save leaves the earlier file intact.
 */
package games.my.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import games.my.mrgs.internal.MRGSUsersImpl;
import games.my.mrgs.utils.MRGSFileManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UsersAndSocialTest {
	@Before
	public void startLibrary() {
		// Runs before every test, so each test sends to the backend that the support class brings
		// up.
		LibraryTestSupport.start();
	}

	@Test
	public void emailWaitsForLoginAndTheUserFileIsEncryptedUntilLogout() throws Exception {
		MRGSUsers users = MRGSUsers.getInstance();
		// The email is set while no user id exists yet; the email request checked below must still
		// carry the id set on the next line, so sending it has to wait for the login.
		users.setEmail("player@example.org");
		users.setUserId("player-7788");
		assertEquals("player-7788", users.getCurrentUser().getUserId());

		// The long waits give the library's background sending time to deliver; requests are
		// matched by their action name.
		BackendServer.Received login = LibraryTestSupport.await("userLogin", 20000);
		assertNotNull(login);
		// Login goes out form-encoded, with bracketed field names.
		assertEquals("player-7788", login.post.get("user[userId]"));
		BackendServer.Received email = LibraryTestSupport.await("email", 20000);
		assertNotNull(email);
		// Unlike login, the email request carries a JSON body.
		JSONObject body = (JSONObject) email.json;
		assertEquals("player@example.org", body.getString("email"));
		assertEquals("player-7788", body.getString("userId"));

		File file = new File(MRGSFileManager.getPastboardPath() + "mrgsuser.properties");
		// ISO-8859-1 maps each byte to exactly one char, so any file content decodes and a plain
		// copy of the id would show up as a substring.
		String raw = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		assertFalse(raw.contains("player-7788"));
		// a new instance reads the user back from the encrypted file, as after a restart
		assertEquals("player-7788", new MRGSUsersImpl().getCurrentUserId());

		// Logout must clear both the in-memory user and the stored file.
		users.logoutCurrentUser();
		assertNull(users.getCurrentUser());
		assertFalse(file.exists());
	}

	@Test
	public void cheaterJsonDataAndSocialActionsReachTheServer() {
		// Only the first number and the comment are checked, as params[want] and params[comment].
		MRGSUsers.getInstance().markUserAsCheater(5, 7, "speed");
		MRGSUsers.getInstance().sendUserJsonData("{\"slot\":2}");
		MRGSSocial.onLogin("vk");
		MRGSSocial.onPost("vk", "post-1");
		MRGSSocial.onInvite("vk", 3);
		// A null friends list is accepted; only the count is sent and checked.
		MRGSSocial.setFriends("vk", 12, null);
		Bundle info = new Bundle();
		info.putString("social", "vk");
		info.putString("userId", "vk-42");
		info.putString("name", "Ann");
		MRGSSocial.setUserInfo(info);

		BackendServer.Received cheater = LibraryTestSupport.await("userCheater", 20000);
		assertEquals("5", cheater.post.get("params[want]"));
		assertEquals("speed", cheater.post.get("params[comment]"));
		// The JSON string passes through unchanged as a single form field.
		assertEquals("{\"slot\":2}", LibraryTestSupport.await("userJsonData", 5000).post.get("jsonDada"));
		assertEquals("vk", LibraryTestSupport.await("socialLogin", 5000).post.get("social"));
		assertEquals("post-1", LibraryTestSupport.await("socialPost", 5000).post.get("postId"));
		assertEquals("3", LibraryTestSupport.await("socialInvite", 5000).post.get("invitedCount"));
		assertEquals("12", LibraryTestSupport.await("socialFriends", 5000).post.get("count"));
		BackendServer.Received user = LibraryTestSupport.await("socialUser", 5000);
		assertEquals("vk-42", user.post.get("socialUserId"));
		assertEquals("Ann", user.post.get("socialName"));
		// Both requests must also be acknowledged by the backend, not merely received.
		assertTrue(cheater.accepted && user.accepted);
	}

	@Test
	public void savedDataKeepsWhatWasArchivedAndAFailedSaveKeepsTheFile() {
		MRGSList values = new MRGSList();
		values.add(null);
		// Positions matter here: the list holds null, an unarchivable float and a string, in that
		// order.
		values.add(1.5f); // no archive type: stands as null
		values.add("after");
		MRGSMap data = new MRGSMap();
		// The empty key and the non-ASCII string and char test edge cases of the archive format.
		data.put("", "empty key");
		data.put("name", "Zo\u00eb");
		data.put("initial", '\u00e9');
		data.put("values", values);
		// The map is archived to bytes and decoded straight back, with no file involved.
		MRGSMap back = (MRGSMap) MRGSArchive.unarchiveObjectWithData(MRGSArchive.archivedDataWithRootObject(data));
		assertEquals("Zo\u00eb", back.get("name"));
		// The char must come back as a Character, not as a one-letter string.
		assertEquals('\u00e9', back.get("initial"));
		// Both the stored null and the float come back as null, yet the list keeps all three
		// slots, so "after" stays at index 2.
		assertEquals(Arrays.asList(null, null, "after"), back.get("values"));

		String file = MRGSFileManager.getWritableAppPath() + "saved.list";
		MRGSList list = new MRGSList();
		list.add("kept");
		// The first save writes a list that can be archived.
		list.save(file);
		list.add(new Object()); // not serializable
		// This save must fail, because the list now holds an object that cannot be archived.
		list.save(file);
		// Reading the file back yields only the first save's contents.
		assertEquals(Arrays.asList("kept"), MRGSList.open(file));
	}
}
