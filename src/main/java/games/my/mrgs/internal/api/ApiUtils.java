/*
 * Static helpers for the HTTP layer: timeout and argument checks, method rules, conversion of an
 * HttpRequest to and from a JSONObject, host rewriting and replacing the project id in a request
 * path. The methods share no state beyond constants. toJson and fromJson form a pair, so their
 * JSON keys and the enum ordinals they rely on must stay in step.
 */
package games.my.mrgs.internal.api;

import android.util.Base64;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.MRGSCollections;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Optional;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper methods shared by the HTTP API classes.
 */
public class ApiUtils {
    private ApiUtils() {
    }

    /**
     * Converts a non-negative duration to whole milliseconds for an int timeout setter. Zero is
     * allowed and returns 0, but a positive duration that truncates to zero is rejected: 1
     * NANOSECONDS gives millis 0 and throws "too small", while 3 SECONDS returns 3000. Anything
     * above Integer.MAX_VALUE milliseconds throws "too large".
     */
    public static int checkTimeout(String name, long duration, TimeUnit unit) {
        if (duration < 0) throw new IllegalArgumentException(name + " < 0");
        if (unit == null) throw new NullPointerException("unit == null");
        long millis = unit.toMillis(duration);
        if (millis > Integer.MAX_VALUE) throw new IllegalArgumentException(name + " too large.");
        if (millis == 0 && duration > 0) throw new IllegalArgumentException(name + " too small.");
        return (int) millis;
    }

    /**
     * The comparison is exact and case-sensitive, so only "GET" and "HEAD" are refused a body and
     * any other string, including "get", permits one.
     */
    public static boolean permitsRequestBody(String method) {
        return !(method.equals("GET") || method.equals("HEAD"));
    }

    public static boolean requiresRequestBody(String method) {
        return method.equals("POST");
    }

    /**
     * OR-ing offset and count sets the sign bit if either is negative, so one test rejects both.
     * Example: arrayLength 10, offset 8, count 3 fails because 10 - 8 = 2 < 3, while offset 10,
     * count 0 passes.
     */
    public static void checkOffsetAndCount(long arrayLength, long offset, long count) {
        if ((offset | count) < 0 || offset > arrayLength || arrayLength - offset < count) {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    private static final String J_REQUEST_URL = "url";
    private static final String J_REQUEST_MEDIA_TYPE = "media_type";
    private static final String J_REQUEST_METHOD = "method";
    private static final String J_REQUEST_PERSISTENT = "persistent";
    private static final String J_REQUEST_BODY = "body";

    /**
     * Enums are stored by ordinal, so reordering MediaType or Method changes what fromJson reads
     * back. The body is written fully into memory and stored as Base64, and headers and timeouts
     * are not stored.
     */
    public static JSONObject toJson(HttpRequest request) throws JSONException, IOException {
        JSONObject jRequest = new JSONObject();
        jRequest.put(J_REQUEST_URL, request.url().toString());
        jRequest.put(J_REQUEST_MEDIA_TYPE, request.mediaType().ordinal());
        jRequest.put(J_REQUEST_METHOD, request.method().ordinal());
        jRequest.put(J_REQUEST_PERSISTENT, request.persistent);
        if (request.body() != null) {
            ByteArrayOutputStream bodyBytes = new ByteArrayOutputStream();
            request.body().writeTo(bodyBytes);
            jRequest.put(J_REQUEST_BODY, Base64.encodeToString(bodyBytes.toByteArray(), Base64.DEFAULT));
        }
        return jRequest;
    }

    public static HttpRequest fromJson(JSONObject jRequest) throws MalformedURLException {
        // A missing url key gives an empty string, which new URL rejects with
        // MalformedURLException.
        URL url = new URL(jRequest.optString(J_REQUEST_URL));
        // A missing method or media type key yields index -1, so values()[-1] throws
        // ArrayIndexOutOfBoundsException.
        Method method = Method.values()[jRequest.optInt(J_REQUEST_METHOD, -1)];
        MediaType contentType = MediaType.values()[jRequest.optInt(J_REQUEST_MEDIA_TYPE, -1)];
        boolean persistent = jRequest.optBoolean(J_REQUEST_PERSISTENT, false);
        // When toJson wrote no body the key is absent, optString returns "-1" and the body stays
        // null.
        String sBody = jRequest.optString(J_REQUEST_BODY, "-1");

        HttpRequest.Body body = null;
        if (!sBody.equals("-1")) {
            body = HttpRequest.Body.create(contentType, Base64.decode(sBody, Base64.DEFAULT));
        }

        return new HttpRequest.Builder()
                .url(url)
                .mediaType(contentType)
                .method(method, body)
                .persistent(persistent)
                .build();
    }


    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
    public static final HttpRequest.Body EMPTY_REQUEST = HttpRequest.Body.create(null, EMPTY_BYTE_ARRAY);

    /**
     * A null body throws inside the try and the catch reports it as not plain text.
     */
    static boolean isPlaintext(String body) {
        try {
            // Only the first characters are inspected.
            String plain = body.length() > 16 ? body.substring(0, 15) : body;
            // Any control character other than whitespace marks the input as binary.
            for (int i = 0; i < plain.length(); i++) {
                final int codePoint = Character.codePointAt(plain, i);
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    static boolean bodyHasUnknownEncoding(List<MRGSPair<String, String>> headers) {
        // The header name is matched with case-sensitive equals, while its value is compared
        // ignoring case. The result is true only for a present encoding other than identity or
        // gzip.
        Optional<MRGSPair<String, String>> contentEncoding = MRGSCollections.find(headers, "Content-Encoding", (s, e) -> s.first.equals(e));
        return contentEncoding.isPresent()
                && !contentEncoding.get().second.equalsIgnoreCase("identity")
                && !contentEncoding.get().second.equalsIgnoreCase("gzip");
    }

    /**
     * Inserts "-api" before the first dot when the host has at least two dots and no "-api" yet:
     * "a.b.c" has f = 1, l = 3 and becomes "a-api.b.c". "b.c" (f == l), a host without dots and
     * "a-api.b.c" come back unchanged.
     */
    public static String toApiHost(String host) {
        if (!host.contains("-api")) {
            int f = host.indexOf('.');
            int l = host.lastIndexOf('.');
            if (f != -1 && f != l) {
                return new StringBuilder(host).insert(f, "-api").toString();
            }
        }
        return host;
    }

    public static boolean isApiHost(String host) {
        return host.contains("-api");
    }

    /**
     * Swaps the third path segment for projectId when that segment is a non-empty integer
     * different from it. "/v1/123/" splits into ["", "v1", "123"] because split drops trailing
     * empties, and with projectId "456" it becomes "/v1/456/". A slash is always appended, so
     * "/v1/123/events" becomes "/v1/456/events/". Every failure path returns the unchanged
     * request.
     */
    public static HttpRequest replaceProjectId(String projectId, HttpRequest request) {
        if (MRGSStringUtils.isEmpty(projectId)) {
            MRGSLog.error("Couldn't modify request, cause: projectId cannot be null or empty.");
            return request;
        }

        URL url = request.url;
        String[] paths = url.getPath().split("/");
        if (paths.length < 3) {
            MRGSLog.d("Couldn't modify request, cause: too short path: " + url.getPath());
            return request;
        }

        String projectIdFromURL = paths[2];
        if (MRGSStringUtils.isEmpty(projectIdFromURL) || !MRGSStringUtils.isInteger(projectIdFromURL) || projectIdFromURL.equals(projectId)) {
            return request;
        }

        try {
            paths[2] = projectId;
            String newPath = String.join("/", paths) + "/";
            // A port of -1 from getPort means none and leaves the port out of the URI.
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), newPath, url.getQuery(), url.getRef());
            MRGSLog.d("Request " + request.url + " will be sent to " + projectId + " project.");
            return request.newBuilder().url(uri.toURL()).build();

        } catch (Exception e) {
            MRGSLog.error("Couldn't modify request, cause: ", e);
        }

        return request;
    }

    public static final int HTTP_OK = 200;
    public static final int HTTP_BAD_INPUT_PARAMS = 400;
    public static final int HTTP_AUTH_ERROR = 405;
    public static final int HTTP_ACTION_NO_FOUND = 404;
}
