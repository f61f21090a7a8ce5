/*
 * Each test starts a BackendServer, points an MRGSHostImpl at it, and builds a RestClient whose
 * AuthHeaderProvider gets tokens from an AuthCenterImpl for app id "app". send() posts an empty
 * JSON array to the custom event endpoint and returns the status code, while
 * server.received("oauth") counts token requests. The first test moves the Robolectric clock to
 * cross the refresh margin. The second stores a token the backend refuses, then checks that it is
 * dropped.
 */
package games.my.mrgs.internal.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import games.my.mrgs.internal.MRGSHostImpl;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.internal.api.RestClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import server.BackendServer;

/** The REST client's OAuth rules: one token while it lives, a new one near expiry or after a 405. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    private BackendServer server;
    private MRGSHostImpl host;
    private RestClient client;

    @Before
    public void setUp() throws Exception {
        MRGServiceImpl.setAppContext(RuntimeEnvironment.getApplication());
        server = new BackendServer("app", "secret").start();
        host = new MRGSHostImpl();
        host.setHost(server.getUrl());
        client = new RestClient.Builder()
                .addInterceptor(new AuthHeaderProvider(new AuthCenterImpl("app", "secret", host)))
                .build();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int send() throws Exception {
        HttpRequest request = new HttpRequest.Builder()
                .url(host.makeEndpoint("app", "event/custom/"))
                .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, "[]"))
                .build();
        // Runs synchronously, so the token request, if any, has finished before the count is read.
        return client.newCall(request).execute().code();
    }

    @Test
    public void tokenIsReusedUntilFiveMinutesBeforeItsExpiry() throws Exception {
        assertEquals(200, send());
        assertEquals(200, send());
        // Two calls share one token request.
        assertEquals(1, server.received("oauth").size());

        // With a one-hour token, 3600 - 310 s later 310 s remain, more than the 300 s margin, so
        // the token is still reused.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3600 - 310));
        assertEquals(200, send());
        assertEquals(1, server.received("oauth").size());

        // 20 s more leaves 290 s, inside the margin, so a new token is fetched.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        assertEquals(200, send());
        assertEquals(2, server.received("oauth").size());
    }

    @Test
    public void aRefusedStoredTokenIsDroppedOn405AndTheNextRequestAuthorizes() throws Exception {
        // A stored token is used without calling oauth first; here the backend refuses it.
        new AuthStorage().write(new AuthToken(new JSONObject().put("access_token", "revoked")
                .put("expires_in", 3600).put("access_token_expire", 0).toString()));

        assertEquals(405, send());
        assertEquals(0, server.received("oauth").size());
        // The 405 clears the stored token.
        assertNull(new AuthStorage().read());

        assertEquals(200, send());
        // The next request authorizes again, making exactly one token request.
        assertEquals(1, server.received("oauth").size());
    }
}
