/*
 * Static entry points that forward metric events and ad revenue to the AppsFlyer provider held by
 * the running service. Each call fetches the provider again from MRGService.getInstance(), which
 * this class casts to MRGServiceImpl, and when no provider is available the call does nothing.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGService;
import games.my.mrgs.internal.appsflyer.AppsFlyerProvider;

import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class MRGSAppsflyerMetricsDispatcher {

    /**
     * Looked up on every call rather than cached, so a provider that appears or changes later is
     * picked up.
     */
    private static AppsFlyerProvider getAppsflyerProvider() {
        MRGServiceImpl service = (MRGServiceImpl) MRGService.getInstance();
        return service.getAppsFlyerProvider();
    }

    public static void dispatchMetricEvent(int metricId, int value, int level, int objectId) {
        AppsFlyerProvider provider = getAppsflyerProvider();
        if (provider != null) {
            provider.dispatchMetricEvent(metricId, value, level, objectId);
        }
    }

    public static void dispatchMetricEvent(String metricCode, int value, int level, int objectId) {
        AppsFlyerProvider provider = getAppsflyerProvider();
        if (provider != null) {
            provider.dispatchMetricEvent(metricCode, value, level, objectId);
        }
    }

    /**
     * The revenue and its currency code are passed through unchanged, together with the optional
     * custom parameters.
     */
    public static void dispatchAdRevenue(String monetizationNetwork, String mediationNetwork,
                                         String currencyCode, double revenue,
                                         Map<String, String> customParameters) {
        AppsFlyerProvider provider = getAppsflyerProvider();
        if (provider != null) {
            provider.logAdRevenue(monetizationNetwork, mediationNetwork, currencyCode,
                    revenue, customParameters);
        }
    }
}
