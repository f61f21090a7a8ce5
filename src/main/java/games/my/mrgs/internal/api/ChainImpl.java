package games.my.mrgs.internal.api;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

/**
 * A concrete interceptor chain that carries the entire interceptor chain. It
 * lets each interceptor inspect and transform the request, potentially
 * short-circuiting the request to return a response directly.
 * <p>
 * The default interceptor chain contains:
 *
 * <ul>
 *   <li>A {@link CallServerInterceptor} that transmits the request to the
 *       server and returns the server's response.
 * </ul>
 *
 * If any interceptor chooses to return a response without calling {@link
 * Interceptor.Chain#proceed(HttpRequest) proceed()}, that response will be returned to the
 * previous interceptor, potentially short-circuiting the execution of the rest of the
 * interceptor chain. Interceptors can inspect the response returned by a {@link
 * Interceptor.Chain#proceed(HttpRequest) proceed()} call to determine whether they should proceed, or
 * design their own responses.
 */
public final class ChainImpl implements Interceptor.Chain {
    private final List<Interceptor> interceptors;
    private final HttpRequest request;
    private final Call call;
    private final SSLSocketFactory sslSocketFactory;
    private final int connectTimeout;
    private final int readTimeout;
    private final int requestTimeout;

    private final int index;

    public ChainImpl(HttpRequest request,
                     Call call,
                     List<Interceptor> interceptors,
                     SSLSocketFactory sslSocketFactory,
                     int connectTimeout,
                     int readTimeout,
                     int requestTimeout,
                     int index) {
        this.request = request;
        this.call = call;
        this.sslSocketFactory = sslSocketFactory;
        this.interceptors = interceptors;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.requestTimeout = requestTimeout;
        this.index = index;
    }

    @Override
    public HttpRequest request() {
        return request;
    }

    @Override
    public Call call() {
        return call;
    }

    @Override
    public int connectTimeoutMillis() {
        return connectTimeout;
    }

    @Override
    public int readTimeoutMillis() {
        return readTimeout;
    }

    @Override
    public int requestTimeoutMillis() {
        return requestTimeout;
    }

    @Override
    public SSLSocketFactory sslSocketFactory() {
        return sslSocketFactory;
    }

    @Override
    public HttpResponse proceed(HttpRequest request) throws IOException {
        // Proceeding past the last interceptor throws IndexOutOfBoundsException. The terminal
        // CallServerInterceptor never calls proceed, so this fails only if it is missing or not
        // last.
        if (index >= interceptors.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Each step passes its own, possibly rewritten, request to a new chain positioned at the
        // next interceptor. This keeps the chain immutable, so an interceptor may call proceed
        // more than once.
        ChainImpl next = new ChainImpl(request, call, interceptors, sslSocketFactory, connectTimeout, readTimeout, requestTimeout, index + 1);

        Interceptor interceptor = interceptors.get(index);
        HttpResponse response = interceptor.intercept(next);
        if (response == null) {
            throw new NullPointerException("interceptor " + interceptor + " returned null");
        }

        // Every response must carry a body. CallServerInterceptor always sets one, using an empty
        // string when there is no stream, so interceptors that build their own responses must do
        // the same.
        if (response.body() == null) {
            throw new IllegalStateException("interceptor " + interceptor + " returned a response with no body");
        }

        return response;
    }
}
