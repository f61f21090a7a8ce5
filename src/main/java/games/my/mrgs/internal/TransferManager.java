/*
 * Queues HTTP requests and sends them from one low-priority background thread, and also offers a
 * direct async path that skips the queue. Callers add requests to _sendingBuffer. Every 5 seconds,
 * or sooner when sendNow signals the condition, the worker moves the buffer into runningRequests
 * and runs each request synchronously through a shared RestClient, reporting results to the
 * delegate given to run. Failed persistent requests go back into the buffer for a later cycle,
 * except on 400 or 404. onPause flushes metrics and the tracker and writes pending requests to
 * RequestStorage, which the worker reads back when it starts; run must come first because it sets
 * the client, delegate, lock and condition the other paths use.
 */
package games.my.mrgs.internal;

import android.util.Log;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSCrashReports;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.api.ApiUtils;
import games.my.mrgs.internal.api.Call;
import games.my.mrgs.internal.api.Callback;
import games.my.mrgs.internal.api.HostProvider;
import games.my.mrgs.internal.api.HostSwapInterceptor;
import games.my.mrgs.internal.api.HttpLoggingInterceptor;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.MRGServiceApi;
import games.my.mrgs.internal.api.MRGServiceApiImpl;
import games.my.mrgs.internal.api.NoSslTrustingFactory;
import games.my.mrgs.internal.api.RequestStorage;
import games.my.mrgs.internal.api.RestClient;
import games.my.mrgs.internal.api.RetryRequestInterceptor;
import games.my.mrgs.internal.auth.AuthCenter;
import games.my.mrgs.internal.auth.AuthCenterImpl;
import games.my.mrgs.internal.auth.AuthHeaderProvider;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.internal.utils.TransferUtils;
import games.my.mrgs.metrics.MetricsCenter;
import games.my.mrgs.tracker.Tracker;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class TransferManager {

    /**
     * Both timeouts are passed to the RestClient builder in seconds.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 30;
    private static final int DEFAULT_READ_TIMEOUT = 30;

    /**
     * Set on each call to run. Every success and failure report goes through it, so it must be set
     * before any request completes.
     */
    private static MRGSTransferManager.MRGSTransferManagerDelegate _delegate;

    private static MetricsCenter metrics;
    private static Tracker tracker;

    /**
     * This is the longest the worker waits between send cycles; a signal from sendNow can end the
     * wait sooner.
     */
    private static final int SEND_INTERVAL_S = 5;
    /**
     * While paused, the worker keeps sending only until this much time, measured with
     * MRGS.timeUnix, has passed since onPause.
     */
    private static final int BACKGROUND_SENDING_TIME_S = 15;
    /**
     * Written by onPause and onResume on the caller's thread and read by the worker thread, hence
     * volatile.
     */
    private static volatile boolean _isPause = false;
    private static long _pauseStartTimestamp = 0;

    private static volatile RestClient client;
    private static MRGServiceApi serviceApi;

    /**
     * Created once in run before the worker starts. The worker holds the lock for a whole cycle,
     * and sendNow takes it only to signal.
     */
    private static ReentrantLock lock;
    private static Condition sendNowCondition;
    private static Thread thread = null;

    /**
     * Requests waiting for the next cycle. Every access synchronizes on this list, and so does the
     * snapshot written to storage.
     */
    private static final List<HttpRequest> _sendingBuffer = new ArrayList<>();
    /**
     * Requests taken for the current cycle. The send callback removes each one after it succeeds
     * or fails.
     */
    private static final LinkedBlockingQueue<HttpRequest> runningRequests = new LinkedBlockingQueue<>();
    private static final RequestStorage storage = new RequestStorage();

    /**
     * Built lazily with double-checked locking on the volatile field; copying it to a local means
     * the fast path reads the field once. Interceptors are added in this order: retry, host swap,
     * auth header, logging. The auth center gets the app id, secret and host from the current
     * singletons.
     */
    public static RestClient getClient() {
        RestClient result = client;
        if (result == null) {
            synchronized (TransferManager.class) {
                result = client;
                if (result == null) {
                    MRGSApplication application = MRGSApplication.getInstance();
                    String appId = application.getAppId();
                    String secret = application.getAppSecret();

                    MRGServiceImpl service = (MRGServiceImpl) MRGService.getInstance();
                    MRGSHost host = service.getHost();

                    AuthCenter authCenter = new AuthCenterImpl(appId, secret, host);
                    client = result = new RestClient.Builder()
                            .connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                            .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
                            .sslSocketFactory(NoSslTrustingFactory.provide())
                            .addInterceptor(new RetryRequestInterceptor())
                            .addInterceptor(new HostSwapInterceptor())
                            .addInterceptor(new AuthHeaderProvider(authCenter))
                            .addInterceptor(new HttpLoggingInterceptor())
                            .build();
                }
            }
        }
        return result;
    }

    /**
     * Runs on every call to run. It rebuilds serviceApi and refreshes the metrics and tracker
     * references, while the client is created only once.
     */
    private static void init() {
        MRGSApplication application = MRGSApplication.getInstance();
        String appId = application.getAppId();
        MRGServiceImpl service = (MRGServiceImpl) MRGService.getInstance();
        MRGSHost host = service.getHost();

        client = getClient();

        serviceApi = new MRGServiceApiImpl(appId, host);

        metrics = MetricsCenter.getInstance();
        tracker = Tracker.getInstance();
    }

    /**
     * Synchronized so that two concurrent calls can't start two workers. Later calls only replace
     * the delegate and run init again.
     */
    static synchronized void run(MRGSTransferManager.MRGSTransferManagerDelegate delegate) {
        TransferManager._delegate = delegate;
        init();

        if (thread == null) {
            Runnable r = () -> {
                // Before the first cycle, the worker starts a host ping and puts saved requests
                // back at the front of the buffer.
                HostProvider.getInstance().runPingAsync();
                openSendingBuffer();

                while (true) {
                    TransferManager.lock.lock();
                    try {
                        metrics.flushIfNeed();
                        tracker.flushIfNeed();

                        // Metrics and tracker flushes come first, so requests they enqueue can go
                        // out in this same cycle.
                        tryToSendData();

                        // Waiting releases the lock for up to 5 seconds; a signal from sendNow
                        // ends the wait early.
                        TransferManager.sendNowCondition.await(SEND_INTERVAL_S, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // An interrupt causes one extra send attempt, after which the loop
                        // continues; the loop has no exit.
                        sendData();
                    } finally {
                        TransferManager.lock.unlock();
                    }
                }
            };

            thread = new Thread(r, "MRGSTransferManagerThreadV2");
            // The lock and condition are assigned before start(), so the worker, which reads these
            // static fields, never sees them null.
            lock = new ReentrantLock();
            sendNowCondition = lock.newCondition();

            thread.setPriority(Thread.MIN_PRIORITY);

            thread.start();

            if (MRGService.getInstance().isCrashReportEnabled()) {
                MRGSCrashReports.subscribe(thread);
            }
        }
    }

    private static void tryToSendData() {
        // Sends when not paused, or when paused less than 15 units ago. For example, paused at
        // 1000 and now 1010 gives 10 < 15, so it sends; at 1015 the difference is 15 and it stops.
        if (!_isPause || _isPause && MRGS.timeUnix() - _pauseStartTimestamp < BACKGROUND_SENDING_TIME_S) {
            sendData();
        }
    }

    public static MRGServiceApi serviceApi() {
        return serviceApi;
    }

    public static void addRequestToBuffer(final HttpRequest request) {
        if (request == null) {
            return;
        }

        // The add runs on a background thread, so the request may not be in the buffer yet when
        // this method returns.
        MRGSThreadUtil.invokeInBackground(() -> {
            synchronized (_sendingBuffer) {
                _sendingBuffer.add(request);
                MRGSLog.d("addToSendingBufferReadyObject: " + _sendingBuffer.size());
            }
        });
    }

    /**
     * Inserting at index 0 means this request goes out before older entries in the next cycle.
     */
    public static void addRequestFirst(final HttpRequest request) {
        if (request == null) return;

        MRGSThreadUtil.invokeInBackground(() -> {
            synchronized (_sendingBuffer) {
                _sendingBuffer.add(0, request);
                MRGSLog.d("addToSendingBufferReadyObject: " + _sendingBuffer.size());
            }
        });
    }

    /**
     * Sends the request immediately in the background
     */
    public static void sendNow(HttpRequest request) {
        // Here the insert happens on the calling thread, so the request is already in the buffer
        // before the worker is woken.
        synchronized (_sendingBuffer) {
            _sendingBuffer.add(0, request);
            MRGSLog.d("addToSendingBufferReadyObject: " + _sendingBuffer.size());
        }

        ThreadUtils.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                // Before run has created the lock, nothing is signalled and the request waits for
                // the first cycle. If the worker is mid-cycle rather than waiting, the signal has
                // no effect and the request goes out on the next cycle.
                if (lock != null && sendNowCondition != null) {
                    lock.lock();
                    sendNowCondition.signal();
                    lock.unlock();
                }
            }
        });
    }

    /**
     * Skips the buffer and enqueues the request on the client directly. The proxy calls the
     * caller's callback first, then tells the delegate the outcome; on success the body goes
     * through handleLoadData.
     */
    public static void requestAsync(HttpRequest request, Callback callback) {
        Preconditions.checkNotNull(request, "HttpRequest cannot be null.");
        Preconditions.checkNotNull(callback, "Callback cannot be null.");

        Callback proxy = new Callback() {
            @Override
            public void onResponse(final Call call, final HttpResponse response) throws IOException {
                callback.onResponse(call, response);

                if (response.isSuccessful()) {
                    MRGSMap paramsMap = TransferUtils.toMRGSMap(request);
                    TransferManager.handleLoadData(response.body(), (MRGSMap) paramsMap.get("params"));

                } else {
                    MRGSMap paramsMap = TransferUtils.toMRGSMap(request);
                    _delegate.uploadFailed(paramsMap, response.message(), (MRGSMap) paramsMap.get("params"));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
                MRGSMap paramsMap = TransferUtils.toMRGSMap(request);
                _delegate.uploadFailed(paramsMap, e.getMessage(), (MRGSMap) paramsMap.get("params"));
            }
        };

        // Reads the client field directly, so getClient or run must have set it first.
        TransferManager.client.newCall(request).enqueue(proxy);
    }

    private static void sendData() {
        MRGSApplicationImpl application = (MRGSApplicationImpl) MRGSApplication.getInstance();
        // The application's date-change handling runs at the start of every cycle, whether or not
        // there is anything to send.
        application.dateChange();

        boolean isEmpty;
        synchronized (_sendingBuffer) {
            isEmpty = _sendingBuffer.isEmpty();
        }

        if (!isEmpty) {
            // With no reachable network, the buffer is left untouched for a later cycle.
            if (MRGSDevice.getInstance().getReachability() > 0) {
                SendCallback sendCallback = new SendCallback() {
                    @Override
                    public void succeeded(HttpRequest request, String loadData) {
                        TransferManager.runningRequests.remove(request);

                        MRGSMap paramsMap = TransferUtils.toMRGSMap(request);
                        TransferManager.handleLoadData(loadData, (MRGSMap) paramsMap.get("params"));
                    }

                    @Override
                    public void failed(HttpRequest request, int responseCode, Exception error) {
                        MRGSLog.vp("exception = " + error.getLocalizedMessage());
                        TransferManager.runningRequests.remove(request);

                        switch (responseCode) {
                            case 400: // Bad request, repeating it with this data is meaningless
                            case 404: // Wrong address, repeat it with this data is meaningless
                                break;

                            default:
                                // Other codes, including -1 for an IOException, put persistent
                                // requests back at the end of the buffer, so they are retried next
                                // cycle rather than in this loop. Non-persistent requests are
                                // dropped.
                                if (request.persistent()) {
                                    synchronized (_sendingBuffer) {
                                        _sendingBuffer.add(request);
                                    }
                                }
                                break;
                        }

                        MRGSMap paramsMap = TransferUtils.toMRGSMap(request);
                        // The delegate hears of every failure, whether or not the request was
                        // re-queued.
                        _delegate.uploadFailed(paramsMap, error.getMessage(), (MRGSMap) paramsMap.get("params"));
                    }
                };

                synchronized (_sendingBuffer) {
                    // Remove all null value from elements sending queue
                    _sendingBuffer.removeAll(Collections.singleton(null));

                    // The whole buffer is moved under its lock, so requests added while sending
                    // wait for the next cycle.
                    runningRequests.addAll(_sendingBuffer);
                    _sendingBuffer.clear();
                }

                HttpRequest serializeRequest;
                // peek leaves the head in place. The loop advances only because succeeded and
                // failed remove it, and requestRestClient calls one of them on the IOException, OK
                // and non-OK paths.
                while ((serializeRequest = runningRequests.peek()) != null) {
                    requestRestClient(serializeRequest, sendCallback);
                }

            } else {
                MRGSLog.function();
                MRGSLog.vp("can`t send, no internet connection");
            }
        }

        // While paused, the state after every cycle is written to storage.
        if (_isPause) {
            TransferManager.saveSendingBuffer();
        }
    }

    private static void requestRestClient(final HttpRequest request, final SendCallback callback) {
        HttpResponse response;

        try {
            String projectId = MRGSApplication.getInstance().getAppId();

            // The project id is replaced with the current app id on a derived request. The
            // callbacks still get the original request, which is what runningRequests holds and
            // what remove must match.
            HttpRequest actualRequest = ApiUtils.replaceProjectId(projectId, request);

            final Call call = client.newCall(actualRequest);
            response = call.execute();
        } catch (IOException error) {
            callback.failed(request, -1, new MRGSTransferManager.MRGSTransferException("IOException url = " + request.url() + " message = " + error.getMessage()));
            return;
        }

        int responseCode = response.code();
        String responseMessage = response.body();

        // Only a code equal to ApiUtils.HTTP_OK counts as success; any other code goes to failed.
        if (responseCode == ApiUtils.HTTP_OK) {
            callback.succeeded(request, responseMessage);

        } else {
            MRGSLog.vp("request url = " + request.url());
            MRGSLog.vp("responseCode = " + responseCode);
            MRGSLog.vp("response = " + responseMessage);

            callback.failed(request, responseCode, new MRGSTransferManager.MRGSTransferException("ResponseCode = " + responseCode + " url = " + request.url() + " response = " + response.message()));
        }
    }

    private static void handleLoadData(final String loadData, final MRGSMap loadDataParams) {
        // A null or empty body is reported as a failure, with a null request map.
        if (loadData == null || loadData.length() == 0) {
            _delegate.uploadFailed(null, "Load Data is null", loadDataParams);
            return;
        }

        _delegate.uploadFinished(loadData, loadDataParams);
    }

    /**
     * Restoring the list of requests from storage
     */
    static void openSendingBuffer() {
        synchronized (_sendingBuffer) {
            // Stored requests go in front of anything queued before the worker started.
            _sendingBuffer.addAll(0, storage.read());
        }
    }

    private static void saveSendingBuffer() {
        // Nothing is saved until MRGService reports itself initialized.
        if (MRGService.getInstance().isInitialized()) {
            ThreadUtils.invokeInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        // We save queries that have not been sent to disk
                        synchronized (_sendingBuffer) {
                            // Create a temporary list of capacity sufficient
                            // to prevent re-allocation when adding elements
                            int tempListCapacity = _sendingBuffer.size() + runningRequests.size();
                            ArrayList<HttpRequest> tempList = new ArrayList<>(tempListCapacity);

                            // Add a sending request to the beginning of the list
                            tempList.addAll(runningRequests);
                            // Add other requests to the rest of the list
                            tempList.addAll(_sendingBuffer);

                            // Requests in flight are written ahead of waiting ones, so on restore
                            // they are sent first.
                            storage.write(tempList);
                        }
                    } catch (Throwable e) {
                        // Any failure is caught and logged, so the background task never throws.
                        Log.e("MRGService", e.getMessage(), e);
                    }
                }
            });
        }
    }

    static void onResume() {
        // Clearing the pause lifts the time limit in tryToSendData, so every cycle sends again.
        _isPause = false;
        _pauseStartTimestamp = 0;
    }

    static void onPause() {
        _isPause = true;
        // This timestamp starts the window in which tryToSendData still sends.
        _pauseStartTimestamp = MRGS.timeUnix();

        // metrics and tracker are set by init, so run must be called before onPause.
        TransferManager.metrics.flush();
        TransferManager.tracker.flush();

        TransferManager.saveSendingBuffer();
    }

    /**
     * Implemented only inside sendData, where each method must remove the request from
     * runningRequests, or the send loop cannot advance.
     */
    interface SendCallback {
        void succeeded(HttpRequest request, String loadData);
        void failed(HttpRequest request, int responseCode,  Exception error);
    }

}
