/*
 * Obtains an OAuth client-credentials token for the app and keeps it both in the authToken field
 * and in AuthStorage. The first authorize call per instance tries the stored token and keeps it if
 * it is not soon expired. Otherwise, and on every later call, it posts client_id, client_secret
 * and grant_type as a form to the host's OAuth URL and parses the body into a new AuthToken. That
 * token is written to storage before it replaces the field. The query methods all read the single
 * authToken field; reset clears both the field and the file.
 */
package games.my.mrgs.internal.auth;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.internal.api.RestClient;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class AuthCenterImpl implements AuthCenter {
    private static final String PARAM_CLIENT_ID = "client_id";
    private static final String PARAM_CLIENT_SECRET = "client_secret";
    private static final String PARAM_GRANT_TYPE = "grant_type";
    private static final String GRANT_TYPE_DEFAULT = "client_credentials";
    /**
     * This value, 300, is passed as the margin to AuthToken.isSoonExpired, which compares it with
     * the remaining time left by timestamp plus expires_in.
     */
    private static final long LESS_THAN_5_MINUTES = 5 * 60;

    private final String appId;
    private final String appSecret;
    private final MRGSHost host;
    private final AuthStorage storage;
    private final RestClient client;

    /**
     * This makes storage get read at most once per instance. The flag flips on the first authorize
     * even when the stored token is missing or unusable, so later calls always go to the network.
     */
    private final AtomicBoolean wasRestored;

    private AuthToken authToken;

    public AuthCenterImpl(String appId, String appSecret, MRGSHost host) {
        storage = new AuthStorage();
        client = new RestClient.Builder().build();

        authToken = null;
        wasRestored = new AtomicBoolean(false);

        this.appId = appId;
        this.appSecret = appSecret;
        this.host = host;
    }

    @Override
    public String getAccessToken() {
        return authToken != null ? authToken.accessToken : null;
    }

    @Override
    public boolean isAuthorized() {
        // Taking a local copy makes the null check and the call use the same token, even if reset
        // runs in between.
        AuthToken token = authToken;
        return token != null && token.isAuthorized();
    }

    @Override
    public boolean isSoonExpired() {
        AuthToken token = authToken;
        // Having no token counts as soon expired, so callers that check this go on to authorize.
        return token == null || token.isSoonExpired(LESS_THAN_5_MINUTES);
    }

    @Override
    public void reset() {
        authToken = null;
        storage.clear();
    }

    @Override
    public AuthToken authorize() throws IOException {
        if (wasRestored.compareAndSet(false, true)) {
            AuthToken authToken = storage.read();
            // valid for more than 5 minutes
            if (authToken != null && !authToken.isSoonExpired(LESS_THAN_5_MINUTES)) {
                this.authToken = authToken;
                return authToken;
            }
        }

        MRGSMap map = new MRGSMap();
        map.put(PARAM_CLIENT_ID, appId);
        map.put(PARAM_CLIENT_SECRET, appSecret);
        map.put(PARAM_GRANT_TYPE, GRANT_TYPE_DEFAULT);

        HttpRequest.Body body = HttpRequest.Body.create(
            MediaType.APPLICATION_FORM,
            MRGS.formatForHTTP(map, null)
        );

        HttpRequest request = new HttpRequest.Builder()
            .url(host.getOauth())
            .post(body)
            .build();

        // Any failure while building the token from the body is rethrown as IOException, and then
        // neither storage nor the field changes. Such a failure includes a missing
        // access_token_expire, which the String constructor reads with getInt.
        HttpResponse response = client.newCall(request).execute();
        try {
            AuthToken authToken = new AuthToken(response.body());

            storage.write(authToken);
            this.authToken = authToken;

            return authToken;
        }
        catch (Exception ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }
}
