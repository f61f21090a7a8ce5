/*
 * Adds user, device and app details to metric events in two stages: enrichBefore runs when an
 * event is added, and enrichAfter runs on a batch when it is sent. Both rebuild each event with
 * newBuilder(), so existing params are kept, null values are skipped by putOpt, and eventTime is
 * not reset.
 */
package games.my.mrgs.metrics;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.mygames.MyGamesUtils;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Consumer;

import java.util.ArrayList;
import java.util.List;

final class MetricEventEnrichment {

    private static final String KEY_USER_ID = "userId";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_MY_GAMES_USER_ID = "mygamesUserId";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_IDFA = "idfa";
    private static final String KEY_IDFV = "idfv";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_APP_BUILD = "appBuild";

    /**
     * Runs synchronously and calls the consumer on the caller's thread once. Because putOpt
     * replaces keys, values read here overwrite any same-named params already on the event.
     */
    public static void enrichBefore(final MetricEvent event, final Consumer<MetricEvent> consumer) {
        final MetricEvent enriched = event.newBuilder()
            .putOpt(KEY_USER_ID, MRGSUsers.getInstance().getCurrentUserId())
            .putOpt(KEY_MY_GAMES_USER_ID, MyGamesUtils.retrieveUserId())
            .putOpt(KEY_COUNTRY, MRGSDevice.getInstance().getCountry())
            .putOpt(KEY_LANGUAGE, MRGSDevice.getInstance().getLanguage())
            .putOpt(KEY_APP_VERSION, MRGSApplication.getInstance().getApplicationVersion())
            .putOpt(KEY_APP_BUILD, MRGSApplication.getInstance().getApplicationBuild())
            .build();
        consumer.accept(enriched);
    }

    public static void enrichAfter(final List<MetricEvent> events, final Consumer<List<MetricEvent>> consumer) {
        // All of the work, including the consumer call, runs inside the getOpenUDID callback, so
        // the batch is handed on only when that callback fires. The advertising, vendor and
        // AppsFlyer ids are read once and shared by every event in the batch.
        MRGSDevice.getInstance().getOpenUDID(deviceId -> {
            final MRGServiceImpl impl = (MRGServiceImpl) MRGService.getInstance();
            final String idfa = DeviceUtils.getAdvertisingId();
            final String idfv = DeviceUtils.getVendorId();
            final String appsflyerId = impl.getAppsFlyerId();
            final List<MetricEvent> enriched = new ArrayList<>();
            for (MetricEvent evt : events) {
                final MetricEvent.Builder b = evt.newBuilder()
                    .putOpt(KEY_DEVICE_ID, deviceId)
                    .putOpt(KEY_IDFA, idfa)
                    .putOpt(KEY_IDFV, idfv);
                if (MRGSStringUtils.isNotEmpty(appsflyerId)) {
                    b.putOpt("appsflyerId", appsflyerId);
                }
                // Rebuilding keeps the eventTime of the event as it was added.
                enriched.add(b.build());
            }
            consumer.accept(enriched);
        });
    }
}
