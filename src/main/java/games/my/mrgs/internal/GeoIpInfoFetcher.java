/*
 * Fetches geo-IP data once per process, shared by all callers, and caches it after the first
 * success. A caller arriving while a request is in flight is queued on the callbacks list, and
 * only the first such caller starts a background job. That job makes up to four HTTP attempts with
 * growing delays, stores the result in the volatile cache, clears the queue under the lock and
 * then calls every queued callback on the UI thread. A failed fetch leaves the cache null, so the
 * next call starts a new fetch.
 */
package games.my.mrgs.internal;

import android.util.Pair;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSGeoIpInfo;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.api.HostProvider;
import games.my.mrgs.internal.api.NoSslTrustingFactory;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

final class GeoIpInfoFetcher {

    /**
     * Error codes reported through MRGSError: ERROR_UNKNOWN covers an empty body and an exhausted
     * retry, ERROR_NO_INTERNET_CONNECTION covers no network.
     */
    private static final int ERROR_UNKNOWN = -111;
    private static final int ERROR_NO_INTERNET_CONNECTION = -109;

    private static final String TAG = GeoIpInfoFetcher.class.getSimpleName();
    /**
     * Retries after the first attempt, so at most four requests are made.
     */
    private static final int MAX_TRIES = 3;
    private static final long RETRY_DELAY = TimeUnit.SECONDS.toMillis(3);

    private static final GeoIpInfoFetcher DEFAULT = new GeoIpInfoFetcher();

    public static GeoIpInfoFetcher getDefault() {
        return DEFAULT;
    }

    private GeoIpInfoFetcher() {
    }

    /**
     * Written once by the background job and read without locking by fetchGeoIpInfo, hence
     * volatile.
     */
    private volatile GeoIpInfo geoIpInfo = null;
    /**
     * Guarded by synchronizing on itself; isRunning is changed only inside that lock.
     */
    private final List<BiConsumer<MRGSGeoIpInfo, MRGSError>> callbacks = new ArrayList<>();
    private volatile boolean isRunning = false;

    public void fetchGeoIpInfo(BiConsumer<MRGSGeoIpInfo, MRGSError> callback) {
        MRGSLog.function();
        // Fast path: once a fetch has succeeded, no network call or queueing happens.
        if (geoIpInfo != null) {
            MRGSThreadUtil.runOnUiThread(() -> callback.accept(geoIpInfo, null));
            return;
        }

        synchronized (callbacks) {
            callbacks.add(callback);
            // Only the first queued caller starts a job; later callers just wait on the same
            // result.
            if (!isRunning) {
                isRunning = true;
                fetchCountyInternal();
            }
        }
    }

    private void fetchCountyInternal() {
        ThreadUtils.invokeInBackground(() -> {
            Pair<GeoIpInfo, MRGSError> result = fetchGeoIpInfo(RETRY_DELAY, 0);
            // The cache is set before isRunning is reset, so a caller arriving after the reset
            // takes the fast path rather than starting another fetch.
            geoIpInfo = result.first;
            List<BiConsumer<MRGSGeoIpInfo, MRGSError>> callbacksCopy;
            synchronized (callbacks) {
                // The list is copied and cleared under the lock and notified outside it, so
                // callbacks can call fetchGeoIpInfo again without deadlock or changing the list
                // being iterated.
                callbacksCopy = new ArrayList<>(callbacks);
                callbacks.clear();
                isRunning = false;
            }

            notifyCallbacks(geoIpInfo != null ? geoIpInfo.copy() : null, result.second, callbacksCopy);
        });

    }

    /**
     * Recursive retry: attempt n sleeps n * delay first, so with the 3 s delay the attempts start
     * after 0, 3, 6 and 9 s. Network availability is checked before every attempt, and a lost
     * connection returns the no-internet error at once without further retries.
     */
    private Pair<GeoIpInfo, MRGSError> fetchGeoIpInfo(long delay, int tries) {
        if (DeviceUtils.isNetworkAvailable()) {
            try {
                Thread.sleep(tries * delay);

                MRGServiceImpl service = (MRGServiceImpl) MRGService.getInstance();
                NoSslTrustingFactory factory = NoSslTrustingFactory.provide();
                HostProvider provider = HostProvider.getInstance();
                MRGSRestClient client = new MRGSRestClient(service.getHost().getGEO(), factory, provider);
                client.setConnectionTimeout(5000);
                client.setSocketTimeout(5000);
                client.Execute(MRGSRestClient.RequestMethod.GET);

                if (client.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String data = client.getResponse();
                    if (MRGSStringUtils.isEmpty(data)) {
                        MRGSLog.d(TAG + " Couldn't fetch GeoIpInfo cause: The response is empty.");
                        // An empty 200 response is returned as an error straight away and is not
                        // retried.
                        return new Pair<>(null, new MRGSError(ERROR_UNKNOWN, "Response is empty."));
                    }

                    MRGSLog.d(TAG + " fetching GeoIpInfo result: " + data);
                    return new Pair<>(new GeoIpInfo(data), null);
                } else {
                    int code = client.getResponseCode();
                    String errorMessage = client.getErrorMessage();
                    // A non-200 status is turned into an exception so it goes through the same
                    // retry path as network and JSON parse errors.
                    throw new IOException("status code: " + code + " reason phrase: " + errorMessage);
                }
            } catch (Throwable e) {
                MRGSLog.error(TAG + " Couldn't fetch GeoIpInfo cause: " + e.getMessage(), e);
                if (tries < MAX_TRIES) {
                    MRGSLog.d(TAG + " retry fetch GeoIpInfo.");
                    // tries counts from 0, so this recursion runs for tries 1, 2 and 3.
                    return fetchGeoIpInfo(delay, tries + 1);
                } else {
                    return new Pair<>(null, new MRGSError(ERROR_UNKNOWN, e.getMessage()));
                }
            }
        } else {
            MRGSLog.d(TAG + " Couldn't fetch GeoIpInfo cause: network connection unavailable.");
            return new Pair<>(null, new MRGSError(ERROR_NO_INTERNET_CONNECTION, "No internet connection."));
        }
    }

    private void notifyCallbacks(MRGSGeoIpInfo geoIpInfo,
                                 MRGSError error,
                                 List<BiConsumer<MRGSGeoIpInfo, MRGSError>> callbacks
    ) {
        MRGSThreadUtil.runOnUiThread(() -> {
            for (BiConsumer<MRGSGeoIpInfo, MRGSError> callback : callbacks) {
                callback.accept(geoIpInfo, error);
            }
        });
    }
}
