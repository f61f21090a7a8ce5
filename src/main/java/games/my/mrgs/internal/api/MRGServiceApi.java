/*
 * Declares the requests. config takes a flag, metrics and events send lists, and the two purchase
 * calls pass the revenue or history purchase along with the user, device and ad ids and the
 * country.
 */
package games.my.mrgs.internal.api;

import games.my.mrgs.MRGSRevenue;
import games.my.mrgs.internal.payautotracker.InAppHistoryPurchase;
import games.my.mrgs.metrics.MetricEvent;

import java.util.List;

import org.json.JSONObject;

/**
 * The REST requests of the library; each is queued on TransferManager.
 */
public interface MRGServiceApi {
    void config(boolean isMobTrackingEnabled);

    void metrics(List<MetricEvent> events);

    void events(String endpoint, List<JSONObject> events);

    void customPurchaseEvent(MRGSRevenue revenue, String userId, String deviceId, String country, String idfa, String idfv, String appsflyerId);

    void historyPurchaseEvent(InAppHistoryPurchase purchase, String userId, String deviceId, String country, String idfa, String idfv, String appsflyerId);
}
