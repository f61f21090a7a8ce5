/*
 * Performs the HTTP exchange at the end of the interceptor chain. intercept opens an
 * HttpURLConnection with timeouts and the chain's SSL socket factory and copies the request
 * headers. execute then picks the body media type by method, and performRequest writes the body,
 * waits for the status and reads headers and body into an HttpResponse. Stream and connection are
 * closed on every outcome, and failures reach the caller as IOException.
 */
package games.my.mrgs.internal.api;

import android.util.Log;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSStreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Last interceptor in the chain: sends the request over HttpURLConnection.
 * GET, DELETE and POST are supported.
 */
final class CallServerInterceptor implements Interceptor {
    private static final String twoHyphens = "--";
    /**
     * Computed once when the class loads, so every multipart body in the process shares this
     * boundary string.
     */
    private static final String boundary = "mrgsclient-" + System.currentTimeMillis();
    private static final String lineEnd = "\r\n";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    CallServerInterceptor() {
    }

    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        HttpRequest request = chain.request();
        HttpURLConnection connection = openConnection(chain, request);
        addHeaders(connection, request);;
        return execute(connection, chain, request);
    }

    private HttpURLConnection openConnection(Chain chain, HttpRequest request) throws IOException {
        // A per-request HttpTimeout value above zero overrides the chain's value, while zero, a
        // negative value or no HttpTimeout falls back. Example: a request read timeout of 0 with a
        // chain value of 15000 gives 15000.
        long connectTimeouts;
        HttpTimeout timeout = request.timeoutConfiguration;
        if (timeout != null && timeout.getConnectTimeoutMillis() > 0) {
            connectTimeouts = timeout.getConnectTimeoutMillis();
        } else {
            connectTimeouts = chain.connectTimeoutMillis();
        }

        long readTimeouts;
        if (timeout != null && timeout.getReadTimeoutMillis() > 0) {
            readTimeouts = timeout.getReadTimeoutMillis();
        } else {
            readTimeouts = chain.readTimeoutMillis();
        }

        HttpURLConnection connection = (HttpURLConnection) request.url().openConnection();
        // Copies the process-wide default onto this connection.
        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        connection.setConnectTimeout((int) connectTimeouts);
        connection.setReadTimeout((int) readTimeouts);
        connection.setUseCaches(false);
        connection.setRequestMethod(request.method().toString());
        SSLSocketFactory sslFactory = chain.sslSocketFactory();
        // The custom factory is applied only to HTTPS connections, and plain HTTP ignores it.
        if (sslFactory != null && connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslFactory);
        }

        return connection;
    }

    private void addHeaders(HttpURLConnection connection, HttpRequest request) {
        for (MRGSPair<String, String> h : request.headers()) {
            connection.addRequestProperty(h.first, h.second);
        }
        // Added after the request's own headers with addRequestProperty, so it joins any
        // Connection value the request carries rather than replacing it.
        connection.addRequestProperty("Connection", "close");
    }

    /**
     * This method should be invoked in the background.
     * Don't invoke it in the UI Thread.
     * It can perform one of the HTTP methods (GET/DELETE/POST).
     *
     * @return Response with all the information from the server.
     */
    public HttpResponse execute(HttpURLConnection connection, Chain chain, HttpRequest request) throws IOException {
        // The media type matters only when a body exists, because addBodyIfExists turns it into
        // the Content-Type header. Any other method throws IOException before anything is sent.
        switch (request.method()) {
            case GET:
            case DELETE:
                return performRequest(connection, chain, request, MediaType.TEXT_PLAIN);
            case POST:
                return performRequest(connection, chain, request, postMediaType(request));
            default:
                throw new IOException("Unknown request method: " + request.method());
        }
    }

    /**
     * The body's own content type takes precedence, and without one the request-level media type
     * is used.
     */
    private MediaType postMediaType(HttpRequest request) {
        HttpRequest.Body body = request.body();
        if (body != null && body.contentType() != null) {
            return body.contentType();
        }

        return request.mediaType();
    }

    private HttpResponse performRequest(HttpURLConnection connection, Chain chain, HttpRequest request, MediaType mediaType) throws IOException {
        InputStream instream = null;
        HttpResponse response;
        try {
            // The body is written first so its Content-Type is set before getResponseCode sends
            // the request.
            addBodyIfExists(connection, request, mediaType);

            long requestTimeouts;
            HttpTimeout timeout = request.timeoutConfiguration;
            if (timeout != null && timeout.getRequestTimeoutMillis() > 0) {
                requestTimeouts = timeout.getRequestTimeoutMillis();
            } else {
                requestTimeouts = chain.requestTimeoutMillis();
            }

            long requestStarted = System.currentTimeMillis();
            // Do the request synchronously
            int status;
            // With a positive request timeout, getResponseCode runs on a background thread and
            // this thread waits at most that long. Example: with 10000 ms and a silent server, a
            // TimeoutException comes after 10 s, the Throwable branch wraps it in an IOException
            // and the finally disconnects. Zero or less waits bounded only by the connect and read
            // timeouts.
            if (requestTimeouts > 0) {
                FutureTask<Integer> task = new FutureTask<>(() -> connection.getResponseCode());
                ThreadUtils.invokeInBackground(task);
                status = task.get(requestTimeouts, TimeUnit.MILLISECONDS);
            } else {
                status = connection.getResponseCode();
            }

            long responseReceived = System.currentTimeMillis();

            // HttpURLConnection returns -1 when the response is not valid HTTP.
            if (status == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }

            HttpResponse.Builder responseBuilder = new HttpResponse.Builder()
                    .request(request)
                    .code(status)
                    .message(connection.getResponseMessage())
                    .startTime(requestStarted)
                    .endTime(responseReceived);

            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The status line is listed under a null key and is skipped, and only the first
                // value of each header is kept.
                if (header.getKey() != null) {
                    responseBuilder.addHeader(header.getKey(), header.getValue().get(0));
                }
            }

            // Any 2xx status reads the input stream. Every other status reads the error stream,
            // and a null stream gives an empty body.
            if (status >= 200 && status < 300) {
                instream = connection.getInputStream();
            } else {
                instream = connection.getErrorStream();
            }
            if (instream != null) {
                responseBuilder.body(convertStreamToString(instream));
            } else {
                responseBuilder.body("");
            }

            response = responseBuilder.build();

        } catch (IOException e) {
            MRGSLog.error(e.getMessage(), e);
            throw e;

        } catch (Throwable t) {
            // Other throwables, such as a timeout or a failure of the background task, are wrapped
            // so callers see only IOException.
            MRGSLog.error(t.getMessage(), t);
            throw new IOException(t.getMessage(), t);

        } finally {
            // Cleanup runs on success and failure, and its errors are logged rather than thrown,
            // so they do not replace the exception already propagating.
            try {
                MRGSStreamUtils.closeSilently(instream);
                connection.disconnect();
            } catch (final Exception e) {
                MRGSLog.error(e.getMessage(), e);
            }
        }

        return response;
    }

    /**
     * Multipart bodies need the boundary parameter so the server can split the parts.
     */
    private String getBodyContentType(MediaType mediaType) {
        if (mediaType == MediaType.MULTIPART_FORM) {
            return mediaType.toString() + ";boundary=" + boundary;
        } else {
            return mediaType.toString();
        }
    }

    private void addBodyIfExists(HttpURLConnection connection, HttpRequest request, MediaType postType) throws IOException {
        if (request.body() != null) {
            // setDoOutput must be set before getOutputStream, and Content-Type must be added
            // before the stream opens, because headers can no longer change once the request
            // starts.
            connection.setDoOutput(true);

            String bodyContentType = getBodyContentType(postType);
            connection.addRequestProperty(HEADER_CONTENT_TYPE, bodyContentType);

            try {
                // Write failures are logged and rethrown, so the request does not proceed.
                request.body().writeTo(connection.getOutputStream());
                MRGSStreamUtils.closeSilently(connection.getOutputStream());
            } catch (IOException e) {
                MRGSLog.error("Error adding POST body", e);
                throw e;
            }
        }
    }

    private static String convertStreamToString(InputStream is) throws IOException {
        // Bytes are decoded with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // Line breaks are dropped and the result is trimmed. A read error is rethrown.
                sb.append(line);
            }
        } catch (IOException e) {
            Log.e("MRGService", e.getMessage(), e);
            throw e;
        } finally {
            MRGSStreamUtils.closeSilently(reader);
            MRGSStreamUtils.closeSilently(is);
        }

        return sb.toString().trim();
    }
}
