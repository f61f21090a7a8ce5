/*
 * Describes one HTTP call as a set of final fields filled from a fluent Builder. The Builder
 * checks that a URL and a media type are set and that the method agrees with whether a body is
 * present. newBuilder goes the other way: it copies a request's fields into a fresh Builder so
 * that a changed variant can be built without touching the original. Body abstracts the payload:
 * subclasses report a content type and length and write their bytes to a stream, and the static
 * create methods wrap a string or a byte range in such a body.
 */
package games.my.mrgs.internal.api;

import games.my.mrgs.utils.MRGSPair;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public final class HttpRequest {

    final URL url;
    final Method method;
    final Body body;
    final MediaType mediaType;
    final List<MRGSPair<String, String>> headers;
    final boolean persistent;
    final HttpRequestRetry.Configuration retryConfiguration;
    final HttpTimeout timeoutConfiguration;

    HttpRequest(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.mediaType = builder.mediaType;
        // The request keeps a copy of the builder's header list, so headers added to that builder
        // after build() do not appear in requests already built from it.
        this.headers = new ArrayList<>(builder.headers);
        this.body = builder.body;
        this.persistent = builder.persistent;
        this.retryConfiguration = builder.retryConfiguration;
        this.timeoutConfiguration = builder.timeoutConfiguration;
    }

    public URL url() {
        return url;
    }

    public Method method() {
        return method;
    }

    public MediaType mediaType() {
        return mediaType;
    }

    public List<MRGSPair<String, String>> headers() {
        // Returns the request's own list, not a copy, so any change made through it shows up in
        // this request.
        return headers;
    }

    public Body body() {
        return body;
    }

    public boolean persistent() {
        return persistent;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {

        private URL url;
        private Method method;
        private Body body;
        private MediaType mediaType;
        private List<MRGSPair<String, String>> headers;
        private boolean persistent;
        private HttpRequestRetry.Configuration retryConfiguration;
        private HttpTimeout timeoutConfiguration;

        /**
         * A fresh builder starts as a non-persistent GET with a form media type, no body, an empty
         * header list and no retry or timeout settings, so only the URL must be supplied before
         * build.
         */
        public Builder() {
            this.method = Method.GET;
            this.mediaType = MediaType.APPLICATION_FORM;
            this.headers = new ArrayList<>();
            this.persistent = false;
            this.retryConfiguration = null;
            this.timeoutConfiguration = null;
        }

        /**
         * The header list is copied so headers added to this builder do not reach the source
         * request, while the body and the retry and timeout objects are shared by reference.
         */
        Builder(HttpRequest request) {
            this.url = request.url;
            this.method = request.method;
            this.mediaType = request.mediaType;
            this.headers = new ArrayList<>(request.headers);
            this.body = request.body;
            this.persistent = request.persistent;
            this.retryConfiguration = request.retryConfiguration;
            this.timeoutConfiguration = request.timeoutConfiguration;
        }

        public Builder url(String url) {
            if (url == null) {
                throw new NullPointerException("url == null");
            }

            try {
                // URI.create rejects bad syntax with IllegalArgumentException, and toURL throws
                // MalformedURLException, an IOException, for example for a relative URI; that case
                // is rethrown as IllegalArgumentException so both failures surface as the same
                // unchecked type.
                return url(URI.create(url).toURL());
            } catch (IOException e) {
                throw new IllegalArgumentException(e.getMessage(), e.getCause());
            }
        }

        /**
         * Sets the URL target of this request.
         *
         * @throws NullPointerException if {@code url == null}.
         */
        public Builder url(URL url) {
            if (url == null) {
                throw new NullPointerException("url == null");
            }

            this.url = url;

            return this;
        }

        /** Add header for request
         *
         * @param key name of header
         * @param value value for header
         * @return builder
         */
        public Builder addHeader(String key, String value) {
            // Headers are appended rather than replaced, so adding the same name twice sends both
            // entries in insertion order.
            this.headers.add(new MRGSPair<>(key, value));

            return this;
        }

        public Builder get() {
            return method(Method.GET, null);
        }

        public Builder head() {
            return method(Method.HEAD, null);
        }

        public Builder post() {
            // A POST with no explicit body gets the shared empty body, so the request still
            // carries a non-null body.
            return post(ApiUtils.EMPTY_REQUEST);
        }

        public Builder post(Body body) {
            return method(Method.POST, body);
        }

        public Builder delete() {
            return method(Method.DELETE, ApiUtils.EMPTY_REQUEST);
        }

        public Builder method(Method method, Body body) {
            if (method == null) {
                throw new NullPointerException("method == null");
            }
            if (method.toString().length() == 0) {
                throw new IllegalArgumentException("method.length() == 0");
            }
            // ApiUtils decides from the method's string form whether a method may or must carry a
            // body; fields change only after both checks pass, so a rejected call leaves the
            // builder as it was.
            if (body != null && !ApiUtils.permitsRequestBody(method.toString())) {
                throw new IllegalArgumentException("method " + method + " must not have a request body.");
            }
            if (body == null && ApiUtils.requiresRequestBody(method.toString())) {
                throw new IllegalArgumentException("method " + method + " must have a request body.");
            }

            this.method = method;
            this.body = body;

            return this;
        }

        public Builder mediaType(MediaType mediaType) {
            // Null is accepted here, but build then fails, so a media type has to be set again
            // before building.
            this.mediaType = mediaType;

            return this;
        }

        public Builder persistent(boolean persistent) {
            this.persistent = persistent;

            return this;
        }

        public Builder retryConfiguration(HttpRequestRetry.Configuration configuration) {
            this.retryConfiguration = configuration;
            return this;
        }

        public Builder timeoutConfiguration(HttpTimeout configuration) {
            this.timeoutConfiguration = configuration;
            return this;
        }

        /**
         * Returns a new request built from this builder.
         */
        public HttpRequest build() {
            // Both checks run at build time rather than in the setters, so the URL may be set
            // before or after any of the other calls.
            if (url == null) {
                throw new IllegalStateException("url == null");
            }

            if (mediaType == null) {
                throw new IllegalStateException("MediaType == null");
            }

            return new HttpRequest(this);
        }
    }

    public abstract static class Body {
        /** Returns the Content-Type header for this body. */
        public abstract MediaType contentType();

        /**
         * Returns the number of bytes that will be written to {@code stream} in a call to {@link #writeTo},
         * or -1 if that count is unknown.
         */
        public long contentLength() throws IOException {
            // -1 is the unknown-length marker; the logging interceptor omits the Content-Length
            // line when it sees it.
            return -1;
        }

        /** Writes the content of this request to {@code stream}. */
        public abstract void writeTo(OutputStream stream) throws IOException;

        /** Returns a new request body that transmits {@code content}. */
        public static Body create(final MediaType contentType, String content) {
            // The string is encoded as UTF-8 first, so the length is a byte count: "héllo" has
            // five characters but gives a six-byte body.
            Charset charset = Charset.forName("utf-8");
            byte[] bytes = content.getBytes(charset);
            return create(contentType, bytes);
        }

        /** Returns a new request body that transmits {@code content}. */
        public static Body create(final MediaType contentType, final byte[] content) {
            // A null array throws NullPointerException here on content.length, before the explicit
            // check in the overload below is reached.
            return create(contentType, content, 0, content.length);
        }

        /** Returns a new request body that transmits {@code content}. */
        public static Body create(final MediaType contentType, final byte[] content,
                                    final int offset, final int byteCount) {
            if (content == null) {
                throw new NullPointerException("content == null");
            }
            ApiUtils.checkOffsetAndCount(content.length, offset, byteCount);
            // The body keeps a reference to the caller's array rather than a copy, so changing the
            // array later changes what writeTo sends; each writeTo call writes the same slice
            // again.
            return new Body() {
                @Override public MediaType contentType() {
                    return contentType;
                }

                @Override public long contentLength() {
                    return byteCount;
                }

                @Override public void writeTo(OutputStream stream) throws IOException {
                    // Only the slice is written: with offset 2 and byteCount 3, the bytes at
                    // indices 2, 3 and 4 go to the stream, matching the length reported above.
                    stream.write(content, offset, byteCount);
                }
            };
        }
    }
}
