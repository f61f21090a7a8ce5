/*
 * Writes a debug-log trace of each HTTP exchange that passes through the interceptor chain.
 * intercept first logs the outgoing request line, its headers and, where readable, its body. It
 * then hands the same request on inside logResponse, which times the call and logs the status
 * line, headers and body of the response. Header values whose names are in the redaction set are
 * replaced by a placeholder in both directions. The response is returned as received, so the
 * interceptor only observes the exchange.
 */
package games.my.mrgs.internal.api;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.MRGSPair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

public final class HttpLoggingInterceptor implements Interceptor {
    private static final String UTF8 = "UTF-8";
    /**
     * Case-insensitive ordering makes lookups ignore case, so headers named "authorization" or
     * "COOKIE" are redacted just like the names added in the constructor.
     */
    private final Set<String> headersToRedact = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    public HttpLoggingInterceptor() {
        headersToRedact.add("Authorization");
        headersToRedact.add("Cookie");
    }

    public HttpResponse intercept(Chain chain) throws IOException {
        HttpRequest request = chain.request();
        logRequest(request);
        return logResponse(request, chain);
    }

    private void logRequest(HttpRequest request) throws IOException {
        final HttpRequest.Body requestBody = request.body();
        final boolean hasRequestBody = requestBody != null;

        final String requestStartMessage =
                "--> " + request.method() + ' ' + request.url();
        MRGSLog.d(requestStartMessage);

        if (hasRequestBody) {
            if (requestBody.contentType() != null) {
                MRGSLog.d("Content-Type: " + requestBody.contentType());
            }
            // A length of -1 means unknown, so no Content-Length line is printed for such bodies.
            if (requestBody.contentLength() != -1) {
                MRGSLog.d("Content-Length: " + requestBody.contentLength());
            }
        }

        final List<MRGSPair<String, String>> headers = request.headers();
        for (MRGSPair<String, String> header : headers) {
            String name = header.first;
            // Content-Type and Content-Length were already printed from the body itself, so they
            // are skipped here; when the request has no body, these headers are not printed at
            // all.
            if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                logHeader(name, header.second);
            }
        }

        if (!hasRequestBody) {
            MRGSLog.d("--> END " + request.method());
        } else if (ApiUtils.bodyHasUnknownEncoding(request.headers())) {
            MRGSLog.d("--> END " + request.method() + " (encoded body omitted)");
        } else {
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                // The body is written a second time into a memory buffer only for logging, and the
                // buffer is decoded as UTF-8 before the plaintext check.
                requestBody.writeTo(outputStream);
                final String requestData = outputStream.toString(UTF8);
                MRGSLog.d("");

                if (ApiUtils.isPlaintext(requestData)) {
                    MRGSLog.d(requestData);
                    MRGSLog.d("--> END " + request.method()
                            + " (" + requestBody.contentLength() + "-byte body)");
                } else {
                    MRGSLog.d("--> END " + request.method() + " (binary "
                            + requestBody.contentLength() + "-byte body omitted)");
                }
            } finally {
                outputStream.close();
            }
        }
    }

    private HttpResponse logResponse(HttpRequest request, Chain chain) throws IOException {
        // Timing starts just before proceed, so tookMs covers the rest of the chain and the
        // network call but not the request logging above.
        final long startNs = System.nanoTime();
        final HttpResponse response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            MRGSLog.d("<-- HTTP FAILED: " + e);
            throw e;
        }

        final long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        final String responseBody = response.body();
        // The body is a String, so the figure later printed as a byte count is its character
        // count; -1 marks a missing body.
        final long contentLength = responseBody != null ? responseBody.length() : -1;

        MRGSLog.d("<-- "
                + response.code()
                + (response.message().isEmpty() ? "" : ' ' + response.message())
                + ' '
                + response.request().url()
                + " (" + tookMs + "ms" + ')');

        final List<MRGSPair<String, String>> headers = response.headers();
        for (MRGSPair<String, String> header : headers) {
            logHeader(header.first, header.second);
        }

        if (contentLength == -1L) {
            MRGSLog.d("<-- END HTTP");
        } else if (ApiUtils.bodyHasUnknownEncoding(response.headers())) {
            MRGSLog.d("<-- END HTTP (encoded body omitted)");
        } else {
            if (ApiUtils.isPlaintext(responseBody)) {
                // An empty plaintext body still reports "0-byte body" but prints neither the blank
                // line nor the content.
                if (contentLength != 0) {
                    MRGSLog.d("");
                    MRGSLog.d(responseBody);
                }

                MRGSLog.d("<-- END HTTP (" + contentLength + "-byte body)");
            } else {
                MRGSLog.d("");
                MRGSLog.d("<-- END HTTP (binary " + contentLength + "-byte body omitted)");
            }
        }
        return response;
    }

    private void logHeader(String header, String value) {
        MRGSLog.d(header + ": " + (headersToRedact.contains(header) ? "██" : value));
    }
}
