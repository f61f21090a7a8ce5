package games.my.mrgs;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.MRGSAppsflyerMetricsDispatcher;
import games.my.mrgs.internal.MRGSMobTrackingDispatcher;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.integration.CoreDiagnostic;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.metrics.MetricEvent;
import games.my.mrgs.metrics.MetricsCenter;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.util.Locale;

/**
 * Class for metrics management and in-game purchases
 */
@SuppressWarnings({"JavadocReference", "unused"})
public final class MRGSMetrics {

    /** Default Metric int code */
    public static final int APP_RUN = -1;
    public static final int APP_RUN_REG_OBJECT = 1;             // Регистрация объекта
    public static final int APP_RUN_RESUME_OBJECT = 2;          // Объект вернулся из фона
    public static final int APP_RUN_CLEAN_START_OBJECT = 3;     // Объект запущен впервые (чистая установка)
    public static final int NOTIFICATION_SHOW = -6;
    public static final int NOTIFICATION_CLICK = -7;
    private static final String LOG_TAG = "[METRICS] ";

    /**
     * Added to the metric buffer in {@link MetricsCenter} a one event, related to the metric {@code metricCode}
     * @param metricCode Metric int code
     */
    public static void addMetric(int metricCode) {
        // Defaults are value 1, level 0 and objectId 0.
        addMetric(metricCode, 1, 0, 0);
    }

    /**
     * Added to the metric buffer in {@link MetricsCenter} a one event, related to the metric {@code metricName}
     * @param metricName Metric name
     */
    public static void addMetric(String metricName) {
        addMetric(metricName, 1, 0, 0);
    }

    /**
     * Added to the metric buffer in {@link MetricsCenter} a event, related to the metric {@code metricCode}.
     * @param metricCode Metric int code
     * @param value      Metric of game processes, for example arrows spent
     */
    public static void addMetric(int metricCode, int value) {
        addMetric(metricCode, value, 0, 0);
    }

    /**
     * Added to the metric buffer in {@link MetricsCenter} a event, related to the metric {@code metricName}.
     * @param metricName Metric name
     * @param value      Metric of game processes, for example arrows spent
     */
    public static void addMetric(String metricName, int value) {
        addMetric(metricName, value, 0, 0);
    }

    /**
     * Added to the metric buffer in {@link MetricsCenter} a event, related to the metric {@code metricCode}.
     * @param metricCode Metric int code
     * @param value      Metric of game processes, for example arrows spent
     * @param level      Game level
     */
    public static void addMetric(int metricCode, int value, int level) {
        addMetric(metricCode, value, level, 0);
    }

    /**
     * Added to the metric buffer in {@link MetricsCenter} a event, related to the metric {@code metricName}.
     * @param metricName Metric name
     * @param value      Metric of game processes, for example arrows spent
     * @param level      Game level
     */
    public static void addMetric(String metricName, int value, int level) {
        addMetric(metricName, value, level, 0);
    }

    /**
     * Added to the metric buffer in {@link MetricsCenter} a event, related to the metric {@code metricCode}.
     * @param metricCode Metric int code
     * @param value      Metric of game processes, for example arrows spent
     * @param level      Game level
     * @param objectId   outer target object ID, for example unit ID
     */
    public static void addMetric(int metricCode, int value, int level, int objectId) {
        // The int-code variant queues its work on a background thread and returns immediately. The
        // string variant runs on the caller's thread, so events sent through the two variants may
        // reach the buffer in a different order than they were added.
        MRGSThreadUtil.invokeInBackground(() -> {
            // Formatting uses Locale.US, so digits in the log stay ASCII regardless of the device
            // locale.
            MRGSLog.v(LOG_TAG + String.format(Locale.US, "addMetric(%d, %d, %d, %d)", metricCode, value, level, objectId));
            MetricEvent event = MetricEvent.newEvent(metricCode)
                    .setValue(value)
                    .setLevel(level)
                    .setObjectId(objectId)
                    .build();

            // Добавляем события в буфер для отправки на сервер статистики
            MetricsCenter.getInstance().addEvent(event);

            // Отсылаем событие в Mobile Tracking и AppsFlyer.
            MRGSMobTrackingDispatcher.dispatchMetricEvent(metricCode, value, level, objectId);
            // The same event goes to three places: the MetricsCenter buffer and both dispatchers.
            MRGSAppsflyerMetricsDispatcher.dispatchMetricEvent(metricCode, value, level, objectId);
        });
    }

    /**
     * Added to the metric buffer in {@link MetricsCenter} a event, related to the metric {@code metricName}.
     * @param metricName Metric name
     * @param value      Metric of game processes, for example arrows spent
     * @param level      Game level
     * @param objectId   outer target object ID, for example unit ID
     */
    public static void addMetric(String metricName, int value, int level, int objectId) {
        // Unlike the int variant, this runs synchronously on the calling thread.
        MRGSLog.v(LOG_TAG + String.format(Locale.US, "addMetric(%s, %d, %d, %d)", metricName, value, level, objectId));
        MetricEvent event = MetricEvent.newEvent(metricName)
                .setValue(value)
                .setLevel(level)
                .setObjectId(objectId)
                .build();

        // Добавляем события в буфер для отправки на сервер статистики
        MetricsCenter.getInstance().addEvent(event);

        // Отсылаем событие в Mobile Tracking и AppsFlyer.
        MRGSMobTrackingDispatcher.dispatchMetricEvent(metricName, value, level, objectId);
        MRGSAppsflyerMetricsDispatcher.dispatchMetricEvent(metricName, value, level, objectId);
    }

    /**
     * Registers a purchase event.
     */
    public static void addPurchase(@NonNull MRGSPurchaseEvent purchase) {
        MRGSLog.function();
        try {
            if (purchase instanceof MRGSPurchaseEvent.GooglePurchaseEvent) {
                MRGSPurchaseEvent.GooglePurchaseEvent gp = (MRGSPurchaseEvent.GooglePurchaseEvent) purchase;
                // Google purchases are additionally dispatched with their raw purchase data and
                // signature. They then fall through to the transfer buffer below.
                MRGSMobTrackingDispatcher.dispatchPurchase(gp.skuDetails, gp.purchaseData, gp.dataSignature);
            }

            // Custom purchases only record revenue in MetricsCenter. Every other purchase type is
            // sent as a request instead.
            if (purchase instanceof MRGSPurchaseEvent.CustomPurchaseEvent) {
                MRGSPurchaseEvent.CustomPurchaseEvent customPurchaseEvent = (MRGSPurchaseEvent.CustomPurchaseEvent) purchase;
                MetricsCenter.getInstance().addPurchaseEvent(customPurchaseEvent.getRevenue());
            } else {
                MRGSTransferManager.addToSendingBuffer(purchase.toRequest());
            }

            // Counted only if the dispatch above did not throw.
            MRGSIntegrationCheck.getDiagnosticInfo(CoreDiagnostic.class).addPurchase();
        } catch (Throwable e) {
            MRGSLog.error("MRGSMetrics.addPurchase(), exception: " + e);
        }
    }
}
