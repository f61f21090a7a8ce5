/*
 * Adds a User-Agent header and a freshly generated unique request id to each request, sends it
 * down the chain, then resends it up to three more times while canRetry allows. Before each resend
 * it waits a growing delay and calls swapRequestId, which replaces the id header with a new one
 * and adds the previous id and the failed response's code and message as headers. canRetry stops
 * on 200, 400 and 404, retries when there is no response, and otherwise defers to the original
 * request's retry configuration.
 */
package games.my.mrgs.internal.api;

import games.my.mrgs.MRGS;
import games.my.mrgs.utils.MRGSPair;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

public class RetryRequestInterceptor implements Interceptor {
    private static final long RETRY_DELAY = TimeUnit.SECONDS.toMillis(3);
    private static final int MAX_TRIES = 3;

    private static final String HEADER_PARAM_USER_AGENT = "User-Agent";
    private static final String HEADER_PARAM_REQUEST_ID = "mrgs-request-unique-id";
    private static final String HEADER_PARAM_PREVIOUS_REQUEST_ID = "mrgs-previous-request-identifier";
    private static final String HEADER_PARAM_FAILED_REASON = "mrgs-previous-request-fail-reason";


    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        HttpRequest newRequest = withUserAgent(chain.request());
        newRequest = withRequestId(newRequest);

        HttpResponse response = chain.proceed(newRequest);
        // The first call happens before the loop, so at most MAX_TRIES (3) resends follow and at
        // most four calls are made. tryCount is the 0-based index of the resend being considered.
        for (int tryCount = 0; tryCount < MAX_TRIES; tryCount++) {
            // The decision is checked against chain.request(), the request as it entered this
            // interceptor, not the rewritten newRequest.
            if (canRetry(tryCount, chain.request(), response)) {
                try {
                    // The wait grows linearly: 3000 ms before the first retry, 6000 ms before the
                    // second and 9000 ms before the third. An interrupt ends the wait and stops
                    // the retries, keeping the thread's interrupt status.
                    Thread.sleep(RETRY_DELAY * (tryCount + 1));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    InterruptedIOException interrupted = new InterruptedIOException("Retry wait interrupted");
                    interrupted.initCause(e);
                    throw interrupted;
                }
                // Each resend gets its own id, linked to the one before it: attempt ids A, B, C
                // are sent with previous ids A then B.
                newRequest = swapRequestId(newRequest, response);
                response = chain.proceed(newRequest);
            }
            else {
                // The first non-retryable response ends the loop; when every resend is used, the
                // last response is returned even if it still failed.
                break;
            }
        }

        return response;
    }

    private HttpRequest withUserAgent(HttpRequest request) {
        return request.newBuilder()
            .addHeader(HEADER_PARAM_USER_AGENT, "MRGSHTTPRequest")
            .build();
    }

    private HttpRequest withRequestId(HttpRequest request) {
        return request.newBuilder()
            .addHeader(HEADER_PARAM_REQUEST_ID, MRGS.generateUniqueId())
            .build();
    }

    /**
     * The first header named mrgs-request-unique-id is taken as the previous id. If none is found,
     * the previous-id header is sent as an empty string. The reason reads, for example, "code: 503
     * message: Service Unavailable".
     */
    private HttpRequest swapRequestId(HttpRequest request, HttpResponse response) {
        MRGSPair<String, String> previousRequestId = null;
        for (MRGSPair<String, String> header : request.headers()) {
            if (header.first.equals(HEADER_PARAM_REQUEST_ID)) {
                previousRequestId = header;
                break;
            }
        }

        if (previousRequestId != null) {
            // This removes the old id from the passed request's own header list, so the rebuilt
            // request carries only the new id.
            request.headers.remove(previousRequestId);
        }

        String reason = "code: " + response.code() + " message: " + response.message();
        return request.newBuilder()
            .addHeader(HEADER_PARAM_REQUEST_ID, MRGS.generateUniqueId())
            .addHeader(HEADER_PARAM_PREVIOUS_REQUEST_ID, previousRequestId != null ? previousRequestId.second : "")
            .addHeader(HEADER_PARAM_FAILED_REASON, reason)
            .build();
    }

    private boolean canRetry(int retryCount, HttpRequest request, HttpResponse response) {
        if (response == null) {
            return true;
        }
        // 200, 400 and 404 are never retried, whatever the configuration says; every other code
        // goes to canRetryByConfig.
        switch (response.code()) {
            case 200:
            case 400:
            case 404:
                return false;
            default:
                return canRetryByConfig(retryCount, request, response);
        }
    }

    private boolean canRetryByConfig(int retryCount, HttpRequest request, HttpResponse response) {
        HttpRequestRetry.Configuration retryConfig = request.retryConfiguration;
        if (retryConfig == null) {
            return true;
        }
        // The context counts attempts from 1, so tryCount 0 is passed as 1. A request without a
        // configuration is retried for any code not listed in canRetry.
        HttpRequestRetry.ShouldRetryContext retryContext = new HttpRequestRetry.ShouldRetryContext(retryCount + 1);
        return retryConfig.shouldRetry.invoke(retryContext, request, response);
    }
}
