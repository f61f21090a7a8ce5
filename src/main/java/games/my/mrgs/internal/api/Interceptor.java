package games.my.mrgs.internal.api;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

/**
 * One step of a call: may rewrite the request, hand it on with {@link Chain#proceed}, and look at
 * or replace the response.
 */
public interface Interceptor {
    HttpResponse intercept(Chain chain) throws IOException;

    interface Chain {
        HttpRequest request();

        Call call();

        int connectTimeoutMillis();

        int readTimeoutMillis();

        int requestTimeoutMillis();

        SSLSocketFactory sslSocketFactory();

        HttpResponse proceed(HttpRequest request) throws IOException;
    }
}
