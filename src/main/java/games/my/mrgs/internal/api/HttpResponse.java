/*
 * An immutable reply built through Builder. newBuilder copies every field into a builder with its
 * own header list, so an interceptor can change one value, such as the body, and build a new
 * response. build rejects a missing request or a negative code, so every built response has both.
 */
package games.my.mrgs.internal.api;

import games.my.mrgs.utils.MRGSPair;

import java.util.ArrayList;
import java.util.List;

/**
 * A server's reply. startTime/endTime frame the last attempt; startTimeDirty/endTimeDirty frame
 * all attempts, retries and their delays included, and are 0 unless a retry interceptor sets them.
 */
public final class HttpResponse {
    private final HttpRequest request;
    private final int code;
    private final String message;
    private final List<MRGSPair<String, String>> headers;
    private final String body;
    private final long startTime;
    private final long endTime;
    private final long startTimeDirty;
    private final long endTimeDirty;

    HttpResponse(Builder builder) {
        this.request = builder.request;
        this.code = builder.code;
        // A null message becomes "", so message() never returns null, and a copy made by
        // newBuilder carries that empty string on.
        this.message = builder.message != null ? builder.message : "";
        this.headers = builder.headers;
        this.body = builder.body;
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.startTimeDirty = builder.startTimeDirty;
        this.endTimeDirty = builder.endTimeDirty;
    }

    public HttpRequest request() {
        return request;
    }

    public int code() {
        return code;
    }

    /**
     * The status line's reason phrase, or "" when the server sent none.
     */
    public String message() {
        return message;
    }

    public List<MRGSPair<String, String>> headers() {
        return headers;
    }

    public String body() {
        return body;
    }

    /**
     * True for 200 through 299 only: for example, 204 counts as successful and 304 does not.
     */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public long startTime() {
        return startTime;
    }

    public long endTime() {
        return endTime;
    }

    public long startTimeDirty() {
        return startTimeDirty;
    }

    public long endTimeDirty() {
        return endTimeDirty;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private HttpRequest request;
        /**
         * -1 marks the code as unset. For example, new Builder().request(r).build() throws "code <
         * 0: -1" until code(0) or higher is called.
         */
        private int code = -1;
        private String message;
        private List<MRGSPair<String, String>> headers;
        private String body;
        private long startTime;
        private long endTime;
        private long startTimeDirty;
        private long endTimeDirty;

        public Builder() {
            // Starts with an empty list so addHeader can append without a null check.
            this.headers = new ArrayList<>();
        }

        Builder(HttpResponse response) {
            this.request = response.request;
            this.code = response.code;
            this.message = response.message;
            // Copied so that headers added to the new builder do not show up in the original
            // response.
            this.headers = new ArrayList<>(response.headers);
            this.body = response.body;
            this.startTime = response.startTime;
            this.endTime = response.endTime;
            this.startTimeDirty = response.startTimeDirty;
            this.endTimeDirty = response.endTimeDirty;
        }

        public Builder request(HttpRequest request) {
            this.request = request;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder addHeader(String name, String value) {
            // Appends rather than replaces, so the same header name may appear several times, kept
            // in the order added.
            this.headers.add(new MRGSPair<>(name, value));
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        public Builder startTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder endTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder startTimeDirty(long startTimeDirty) {
            this.startTimeDirty = startTimeDirty;
            return this;
        }

        public Builder endTimeDirty(long endTimeDirty) {
            this.endTimeDirty = endTimeDirty;
            return this;
        }

        public HttpResponse build() {
            if (request == null) {
                throw new IllegalStateException("request == null");
            }
            if (code < 0) {
                throw new IllegalStateException("code < 0: " + code);
            }
            return new HttpResponse(this);
        }
    }
}
