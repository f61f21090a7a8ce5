/*
 * Entry point for metrics. addEvent enriches each event on a single background thread, stores it
 * through MetricEventStorage and then checks whether to send. A send drains storage, enriches the
 * batch again with device ids and passes it to the service API's metrics call. Purchase events
 * skip storage and go to the API once the OpenUDID arrives. The instance is a lazily created,
 * double-checked singleton.
 */
package games.my.mrgs.metrics;

import android.content.Context;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSRevenue;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.TransferManager;
import games.my.mrgs.internal.api.MRGServiceApi;
import games.my.mrgs.internal.payautotracker.InAppHistoryPurchase;
import games.my.mrgs.internal.utils.DeviceUtils;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class MetricsCenter {

    private static final int MAX_SIZE_TO_SENDING = 5;
    private static final int MAX_TIME_TO_SENDING = (int) TimeUnit.MINUTES.toSeconds(5);

    private static volatile MetricsCenter instance;

    private final MetricEventStorage storage;
    private final Executor executor;
    /**
     * Starts at 0, so the time test in flushIfNeed passes once MRGS.timeUnix() reaches
     * MAX_TIME_TO_SENDING, which is 300.
     */
    private volatile long lastSentTime = 0;

    MetricsCenter(final Context context) {
        executor = Executors.newSingleThreadExecutor();
        storage = new MetricEventStorage(context);
    }

    public static MetricsCenter getInstance() {
        MetricsCenter local = instance;
        if (local == null) {
            synchronized (MetricsCenter.class) {
                local = instance;
                if (local == null) {
                    local = new MetricsCenter(MRGService.getAppContext());
                    instance = local;
                }
            }
        }
        return local;
    }

    public void addPurchaseEvent(final MRGSRevenue revenue) throws IllegalStateException {
        // Throws before reading any user or device data when the API is not available. All values
        // except the OpenUDID are taken on the calling thread, and a missing user id becomes an
        // empty string.
        final MRGServiceApi api = TransferManager.serviceApi();
        if (api == null) {
            throw new IllegalStateException("MRGService wasn't initialized");
        }
        final String userId = MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("");
        final String country = MRGSDevice.getInstance().getCountry();
        final String idfa = DeviceUtils.getAdvertisingId();
        final String idfv = DeviceUtils.getVendorId();
        final String appsflyerId = ((MRGServiceImpl) MRGService.getInstance()).getAppsFlyerId();
        MRGSDevice.getInstance().getOpenUDID(openUDID -> {
            api.customPurchaseEvent(revenue, userId, openUDID, country, idfa, idfv, appsflyerId);
        });
    }

    public void addHistoryPurchaseEvent(final InAppHistoryPurchase purchase) throws IllegalStateException {
        final MRGServiceApi api = TransferManager.serviceApi();
        if (api == null) {
            throw new IllegalStateException("MRGService wasn't initialized");
        }
        final String userId = MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("");
        final String country = MRGSDevice.getInstance().getCountry();
        final String idfa = DeviceUtils.getAdvertisingId();
        final String idfv = DeviceUtils.getVendorId();
        final String appsflyerId = ((MRGServiceImpl) MRGService.getInstance()).getAppsFlyerId();
        MRGSDevice.getInstance().getOpenUDID(openUDID -> {
            api.historyPurchaseEvent(purchase, userId, openUDID, country, idfa, idfv, appsflyerId);
        });
    }

    public void addEvent(MetricEvent event) {
        // Because the executor has one thread, events are enriched and stored in the order
        // addEvent was called.
        executor.execute(() -> MetricEventEnrichment.enrichBefore(event, enrichedEvent -> {
            storage.addEvent(enrichedEvent);
            flushIfNeed();
        }));
    }

    public synchronized void flushIfNeed() {
        // Example: with 4 events stored and the last send 60 seconds ago, adding a fifth makes the
        // count 5 and triggers flush. With 2 stored, flush waits until 300 seconds after the last
        // send.
        if (storage.getCount() >= MAX_SIZE_TO_SENDING || MRGS.timeUnix() >= lastSentTime + MAX_TIME_TO_SENDING) {
            flush();
        }
    }

    public void flush() {
        final MRGService service = MRGService.getInstance();
        // Returning here leaves stored events and lastSentTime untouched, so a later flush sends
        // them.
        if (!service.isInitialized()) {
            return;
        }
        // Set before reading storage, so even an empty read restarts the 300 second window.
        lastSentTime = MRGS.timeUnix();
        final List<MetricEvent> events = storage.readAndClear();
        if (!events.isEmpty()) {
            MetricEventEnrichment.enrichAfter(events, TransferManager.serviceApi()::metrics);
        }
    }
}
