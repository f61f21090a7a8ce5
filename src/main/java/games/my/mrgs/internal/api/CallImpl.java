/*
 * Runs one HttpRequest through the client's interceptors, either synchronously on the calling
 * thread with execute or through the client's dispatcher with enqueue. Both paths build a fresh
 * chain in getResponseWithInterceptorChain, with CallServerInterceptor appended last to do the
 * network exchange. Each AsyncCall reports back to the dispatcher through finished, whether it ran
 * or its executor refused it.
 */
package games.my.mrgs.internal.api;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Impl for Call class. Contains normal methods request, execute, enqueue and
 * nested class AsyncCall.
 */
class CallImpl implements Call {
    final private RestClient client;
    final private HttpRequest originalRequest;

    CallImpl(RestClient client, HttpRequest originalRequest) {
        this.client = client;
        this.originalRequest = originalRequest;
    }

    @Override
    public HttpRequest request() {
        return originalRequest;
    }

    @Override
    public HttpResponse execute() throws IOException {
        return getResponseWithInterceptorChain();
    }

    @Override
    public void enqueue(Callback responseCallback) {
        client.dispatcher().enqueue(new AsyncCall(responseCallback));
    }

    HttpResponse getResponseWithInterceptorChain() throws IOException {
        // Copying keeps the appended interceptor out of the client's own list, so repeated calls
        // do not pile up server interceptors there.
        List<Interceptor> interceptors = new ArrayList<>(client.interceptors());
        interceptors.add(new CallServerInterceptor());

        // The chain starts at index 0 with the client's timeouts and socket factory, and each
        // proceed advances one interceptor.
        Interceptor.Chain chain = new ChainImpl(originalRequest, this, interceptors, client.sslSocketFactory(), client.connectTimeoutMillis(), client.readTimeoutMillis(), client.getRequestTimeout(), 0);
        return chain.proceed(originalRequest);
    }

    final class AsyncCall implements Runnable {
        private final Callback callback;

        AsyncCall(Callback callback) {
            this.callback = callback;
        }

        /**
         * Attempt to enqueue this async call on {@code executorService}. This will attempt to clean up
         * if the executor has been shut down by reporting the call as failed.
         */
        void executeOn(ExecutorService executorService) {
            boolean success = false;
            try {
                executorService.execute(this);
                success = true;
            } catch (RejectedExecutionException e) {
                // Rejection is turned into an InterruptedIOException with the original as its
                // cause, so the callback only ever receives IOException types.
                InterruptedIOException ioException = new InterruptedIOException(e.getMessage());
                ioException.initCause(e);
                callback.onFailure(CallImpl.this, ioException);
            } finally {
                // finished runs here only when submission failed. After a successful submit, the
                // finally in run calls it instead, so it runs once per call.
                if (!success) {
                    client.dispatcher().finished(this); // This call is no longer running!
                }
            }
        }

        @Override
        public void run() {
            boolean signalledCallback = false;
            try {
                HttpResponse response = getResponseWithInterceptorChain();
                // Set before onResponse so that an IOException thrown from inside onResponse does
                // not also trigger onFailure.
                signalledCallback = true;
                callback.onResponse(CallImpl.this, response);
            } catch (IOException e) {
                if (!signalledCallback) {
                    callback.onFailure(CallImpl.this, e);
                }
            } finally {
                client.dispatcher().finished(this);
            }
        }
    }
}
