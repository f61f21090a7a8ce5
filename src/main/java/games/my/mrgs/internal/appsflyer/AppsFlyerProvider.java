package games.my.mrgs.internal.appsflyer;

import java.util.Map;

/**
 * Implemented by the module that drives AppsFlyer; the core sends it metrics, ad revenue and the
 * user id.
 */
public interface AppsFlyerProvider {

    void dispatchMetricEvent(int metricId, int value, int level, int objectId);

    void dispatchMetricEvent(String metricCode, int value, int level, int objectId);

    void logAdRevenue(String monetizationNetwork, String mediationNetwork, String currencyCode,
                      double revenue, Map<String, String> customParameters);

    void setCustomerUserId(String id);

    String getAppsFlyerId();
}
