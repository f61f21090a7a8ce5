/*
 * Turns SDK data into JSON POST requests aimed at endpoints that host derives from one application
 * id, and passes them to TransferManager instead of sending them directly. config waits for the
 * device id callback before it builds its payload. Metric and custom event batches are marked
 * persistent and queued with addRequestFirst. Config and the two purchase reports go through
 * addRequestToBuffer, and the purchase reports are also marked persistent. JSON failures are
 * caught: they are logged or printed, and either the request is dropped or it is built without the
 * failing item.
 */
package games.my.mrgs.internal.api;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSRevenue;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.internal.TransferManager;
import games.my.mrgs.internal.payautotracker.InAppHistoryPurchase;
import games.my.mrgs.metrics.MetricEvent;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MRGServiceApiImpl implements MRGServiceApi {
    final String appId;
    final MRGSHost host;

    public MRGServiceApiImpl(String appId, MRGSHost host) {
        this.appId = appId;
        this.host = host;
    }

    public void config(final boolean isMobTrackingEnabled) {
        // The payload is built inside the callback, so the request is queued only once the device
        // id is delivered, on whatever thread runs the callback.
        MRGSDevice.getInstance().getOpenUDID(openUDID -> {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("deviceId", openUDID);
                // The flag is sent as 1 or 0 rather than as a JSON boolean.
                jsonObject.put("mobTrackingEnabled", isMobTrackingEnabled ? 1 : 0);
                jsonObject.put("appBuild", MRGSApplication.getInstance().getApplicationBuild());
                jsonObject.put("appVersion", MRGSApplication.getInstance().getApplicationVersion());
                jsonObject.put("libVersion", "6.25.1:11420");
                // putOpt leaves the key out when there is no current user id instead of writing
                // null.
                jsonObject.putOpt("userId", MRGSUsers.getInstance().getCurrentUserId());

                HttpRequest request = new HttpRequest
                        .Builder()
                        .url(host.getConfig(appId))
                        .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, jsonObject.toString()))
                        .build();

                TransferManager.addRequestToBuffer(request);
            } catch (Exception e) {
                MRGSLog.error("MRGServiceApi#config, exception: " + e);
            }
        });
    }

    public void metrics(final List<MetricEvent> events) {
        JSONArray array = new JSONArray();
        for (MetricEvent event : events) {
            // A failing event is logged and skipped while the rest of the batch is still sent:
            // three events with one failure send a two-element array.
            try {
                array.put(event.toJson());
            } catch (JSONException e) {
                MRGSLog.error("MRGServiceApi#metrics, exception: " + e);
            }
        }

        // An empty array, whether it comes from an empty list or from every event failing, sends
        // nothing.
        if (array.length() > 0) {
            HttpRequest request = new HttpRequest
                    .Builder()
                    .url(host.getMetrics(appId))
                    .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, array.toString()))
                    .persistent(true)
                    .build();
            TransferManager.addRequestFirst(request);
        } else {
            MRGSLog.error("MRGServiceApi#metrics, wasn't sent, because events size is 0: ");
        }
    }

    @Override
    public void events(final String endpoint, final List<JSONObject> events) {
        JSONArray array = new JSONArray();
        for (JSONObject event : events) {
            // Null entries are dropped; if every entry is null, the batch counts as empty and
            // nothing is queued.
            if (event != null) {
                array.put(event);
            }
        }
        if (array.length() == 0) {
            MRGSLog.error("MRGServiceApi#customLogs, wasn't sent, because events size is 0: ");
            return;
        }

        HttpRequest request = new HttpRequest
                .Builder()
                .url(host.makeEndpoint(appId, endpoint))
                .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, array.toString()))
                .persistent(true)
                .build();
        TransferManager.addRequestFirst(request);
    }

    @Override
    public void customPurchaseEvent(MRGSRevenue revenue, String userId, String deviceId, String country, String idfa, String idfv, String appsflyerId) {
        try {
            JSONObject dataSend = new JSONObject();
            dataSend.put("transactionId", revenue.getTransactionId());
            // Optional ids are added only when non-empty, so the server sees no key rather than an
            // empty string.
            if (MRGSStringUtils.isNotEmpty(appsflyerId)) dataSend.put("appsflyerId", appsflyerId);

            JSONObject productParams = new JSONObject();
            productParams.put("sku", revenue.getProductId());
            productParams.put("price", revenue.getPrice());
            productParams.put("currency", revenue.getPriceCurrency());
            productParams.put("title", revenue.getTitle());
            productParams.put("description", revenue.getDescription());
            dataSend.put("productParams", productParams);

            JSONObject deviceParams = new JSONObject();
            // org.json's put removes the key when the value is null, so a null device id or
            // country is left out of the device object.
            deviceParams.put("deviceId", deviceId);
            deviceParams.put("country", country);
            if (MRGSStringUtils.isNotEmpty(idfa)) {
                deviceParams.put("idfa", idfa);
            }
            if (MRGSStringUtils.isNotEmpty(idfv)) {
                deviceParams.put("idfv", idfv);
            }
            dataSend.put("device", deviceParams);

            // The user object is attached only for a non-empty user id, whereas the history report
            // below always sends one.
            if (MRGSStringUtils.isNotEmpty(userId)) {
                JSONObject userJson = new JSONObject();
                userJson.put("userId", userId);
                dataSend.put("user", userJson);
            }

            HttpRequest request = new HttpRequest.Builder()
                    .url(host.paymentsNotify(appId))
                    .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, dataSend.toString()))
                    .persistent(true)
                    .build();

            TransferManager.addRequestToBuffer(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void historyPurchaseEvent(InAppHistoryPurchase purchase, String userId, String deviceId, String country, String idfa, String idfv, String appsflyerId) {
        try {
            JSONObject dataSend = new JSONObject();
            if (MRGSStringUtils.isNotEmpty(appsflyerId)) dataSend.put("appsflyerId", appsflyerId);

            JSONArray productsParams = new JSONArray();
            // Each product id becomes an object that holds only its sku, unlike the custom report,
            // which sends price, currency, title and description for a single product.
            for (String sku : purchase.getProductIds()) {
                JSONObject productParams = new JSONObject();
                productParams.put("sku", sku);
                productsParams.put(productParams);
            }
            dataSend.put("productParams", productsParams);

            JSONObject deviceParams = new JSONObject();
            deviceParams.put("deviceId", deviceId);
            deviceParams.put("country", country);
            if (MRGSStringUtils.isNotEmpty(idfa)) {
                deviceParams.put("idfa", idfa);
            }
            if (MRGSStringUtils.isNotEmpty(idfv)) {
                deviceParams.put("idfv", idfv);
            }
            dataSend.put("device", deviceParams);

            JSONObject receipt = new JSONObject();
            receipt.put("signature", purchase.getSignature());
            receipt.put("data", purchase.getOriginalJson());
            // The receipt is serialized to a string before it is put, so transactionReceipt holds
            // JSON text rather than a nested object.
            dataSend.put("transactionReceipt", receipt.toString());
            // Only a purchase type equal to "subs" is reported as a subscription; any other value
            // gives false.
            dataSend.put("isSubscription", purchase.getPurchaseType().equals("subs"));
            dataSend.put("developerPayload", purchase.getDeveloperPayload());

            JSONObject userJson = new JSONObject();
            userJson.put("userId", userId);
            dataSend.put("user", userJson);
            // Integer division drops the last three digits, so a purchase time of 1234567 is sent
            // as 1234.
            dataSend.put("createTime", purchase.getPurchaseTime() / 1000);

            HttpRequest request = new HttpRequest.Builder()
                    .url(host.paymentsGoogle(appId))
                    .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, dataSend.toString()))
                    .persistent(true)
                    .build();
            TransferManager.addRequestToBuffer(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
