/*
 * This interceptor makes sure the AuthCenter holds a usable token before each request, then sends
 * the request with an "Authorization: Bearer <token>" header. Refreshing uses double-checked
 * locking on the AuthCenter instance, so concurrent requests that all see a stale token trigger
 * one authorize. A 405 response clears the token so that the next request fetches a new one.
 */
package games.my.mrgs.internal.auth;

import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.Interceptor;

import java.io.IOException;

public final class AuthHeaderProvider implements Interceptor {
    private static final String AUTH_HEADER = "Authorization";

    private final AuthCenter authCenter;

    public AuthHeaderProvider(AuthCenter authCenter) {
        this.authCenter = authCenter;
    }

    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        if (!authCenter.isAuthorized() || authCenter.isSoonExpired()) {
            synchronized (authCenter) {
                // Checking again inside the lock skips the network call when another thread has
                // refreshed the token while this one waited.
                if (!authCenter.isAuthorized() || authCenter.isSoonExpired()) {
                    authCenter.authorize();
                }
            }
        }

        // authorize can return a token that still fails isAuthorized, and then the request is not
        // sent at all.
        if (!authCenter.isAuthorized()) {
            throw new IOException("Couldn't request auth token.");
        }

        HttpResponse response = continueWithAuth(chain);
        // response with 405 status code means that Authorization is invalid.
        if (response.code() == 405) {
            // The 405 response itself is still returned to the caller unchanged; only later
            // requests see the reset.
            authCenter.reset();
        }

        return response;
    }

    private HttpResponse continueWithAuth(Chain chain) throws IOException {
        HttpRequest request = chain.request()
            .newBuilder()
            .addHeader(AUTH_HEADER, "Bearer " + authCenter.getAccessToken())
            .build();

        return chain.proceed(request);
    }
}
