package games.my.mrgs.internal.auth;

import java.io.IOException;

/**
 * Holder of the OAuth token that AuthHeaderProvider puts on each REST request.
 */
public interface AuthCenter {
    String getAccessToken();

    boolean isAuthorized();

    boolean isSoonExpired();

    void reset();

    AuthToken authorize() throws IOException;
}
