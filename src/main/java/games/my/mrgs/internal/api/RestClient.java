/*
 * Holds the settings shared by the calls it creates: connect, read and request timeouts, an
 * optional SSL socket factory, an ordered interceptor list and a Dispatcher. newCall binds a
 * request to this client in a new CallImpl. Clients are built with the nested Builder. newBuilder
 * copies an existing client's settings so that a variant can be made, and the variant keeps using
 * the same Dispatcher.
 */
package games.my.mrgs.internal.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

public class RestClient implements Call.Factory {
    /**
     * The defaults are in milliseconds: 10000 gives ten seconds each for connecting and for
     * reading.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 10000;
    private static final int DEFAULT_READ_TIMEOUT = 10000;
    private static final int DEFAULT_REQUEST_TIMEOUT = 0;

    private final int connectTimeout;
    private final int readTimeout;
    private final int requestTimeout;
    private final List<Interceptor> interceptors;
    private final Dispatcher dispatcher;
    private final SSLSocketFactory sslSocketFactory;

    public RestClient() {
        this(new Builder());
    }

    RestClient(Builder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.requestTimeout = builder.requestTimeout;
        this.dispatcher = builder.dispatcher;
        this.sslSocketFactory = builder.sslSocketFactory;
        // unmodifiableList is a read-only view over the builder's own list, not a copy, so
        // interceptors added later through that same builder also appear in clients already built
        // from it.
        this.interceptors = Collections.unmodifiableList(builder.interceptors);
    }

    public int connectTimeoutMillis() {
        return connectTimeout;
    }

    public int readTimeoutMillis() {
        return readTimeout;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public List<Interceptor> interceptors() {
        return interceptors;
    }

    Dispatcher dispatcher() {
        return dispatcher;
    }

    public Call newCall(HttpRequest request) {
        return new CallImpl(this, request);
    }

    public SSLSocketFactory sslSocketFactory() {
        return sslSocketFactory;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        int connectTimeout;
        int readTimeout;
        int requestTimeout;
        final List<Interceptor> interceptors;
        final Dispatcher dispatcher;
        SSLSocketFactory sslSocketFactory;

        public Builder() {
            interceptors = new ArrayList<>();
            connectTimeout = DEFAULT_CONNECT_TIMEOUT;
            readTimeout = DEFAULT_READ_TIMEOUT;
            requestTimeout = DEFAULT_REQUEST_TIMEOUT;
            // Each new builder makes its own Dispatcher; only builders made through newBuilder
            // share one with an existing client.
            dispatcher = new Dispatcher();
        }

        /**
         * The interceptor list is copied so that additions here leave the source client unchanged,
         * but the dispatcher instance is shared between the two clients.
         */
        Builder(RestClient restClient) {
            this.interceptors = new ArrayList<>();
            this.connectTimeout = restClient.connectTimeout;
            this.readTimeout = restClient.readTimeout;
            this.requestTimeout = restClient.requestTimeout;
            this.sslSocketFactory = restClient.sslSocketFactory;
            this.dispatcher = restClient.dispatcher();
            this.interceptors.addAll(restClient.interceptors);
        }

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            // The timeout passes through ApiUtils.checkTimeout together with its unit, and the int
            // it returns is what connectTimeoutMillis later reports.
            connectTimeout = ApiUtils.checkTimeout("connectTimeout", timeout, unit);

            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            readTimeout = ApiUtils.checkTimeout("readTimeout", timeout, unit);

            return this;
        }

        public Builder requestTimeout(long timeout, TimeUnit unit) {
            requestTimeout = ApiUtils.checkTimeout("readTimeout", timeout, unit);

            return this;
        }

        public Builder sslSocketFactory(SSLSocketFactory sslSocketFactory) {
            // Null is allowed here and is also the default when no factory is set.
            this.sslSocketFactory = sslSocketFactory;

            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            if (interceptor == null) {
                // Null is rejected at once, so the interceptor list, which is filled only here or
                // copied from another client's list, never holds a null.
                throw new IllegalArgumentException("interceptor == null");
            }
            interceptors.add(interceptor);
            return this;
        }

        public RestClient build() {
            return new RestClient(this);
        }
    }
}
