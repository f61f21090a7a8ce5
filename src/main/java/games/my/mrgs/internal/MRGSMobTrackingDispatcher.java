/*
 * Forwards tracking events (metric events, purchases, user ids, broadcast results and purchase
 * updates) to the tracking bridge held by the service. Each dispatch method looks the bridge up
 * again at call time. When the service has no bridge, for instance because no module provided one,
 * the event is dropped without any error.
 */
package games.my.mrgs.internal;

import android.content.Context;
import android.content.Intent;

import games.my.mrgs.MRGService;

import java.util.List;

public class MRGSMobTrackingDispatcher {

    public static MobTrackingBridge getMobTrackingBridge() {
        // The service instance is cast to MRGServiceImpl, which is where the bridge found during
        // module initialisation is held.
        return ((MRGServiceImpl) MRGService.getInstance()).getMobTrackingBridge();
    }

    public static void dispatchMetricEvent(int eventCode, int group, int source, int target) {
        MobTrackingBridge bridge = getMobTrackingBridge();
        if (bridge != null) {
            bridge.onNewMetricEvent(eventCode, group, source, target);
        }
    }

    /**
     * This overload takes a string tag in place of the numeric event code, and the bridge receives
     * the same four values unchanged.
     */
    public static void dispatchMetricEvent(String tag, int value, int tag1, int tag2) {
        MobTrackingBridge bridge = getMobTrackingBridge();
        if (bridge != null) {
            bridge.onNewMetricEvent(tag, value, tag1, tag2);
        }
    }

    public static void dispatchPurchase(String orderId, String receipt, String signature) {
        MobTrackingBridge bridge = getMobTrackingBridge();
        if (bridge != null) {
            bridge.onNewMetricPurchase(orderId, receipt, signature);
        }
    }

    public static void dispatchUserId(String userId) {
        MobTrackingBridge bridge = getMobTrackingBridge();
        if (bridge != null) {
            bridge.onNewUserId(userId);
        }
    }

    public static void dispatchBroadcastReceiverResult(Context context, Intent intent) {
        MobTrackingBridge bridge = getMobTrackingBridge();
        if (bridge != null) {
            bridge.onBroadcastReceiverResult(context, intent);
        }
    }

    /**
     * The purchases list is passed through as untyped objects, leaving their interpretation to the
     * bridge.
     */
    public static void dispatchPurchaseUpdated(int responseCode, List<Object> purchases) {
        MobTrackingBridge bridge = getMobTrackingBridge();
        if (bridge != null) {
            bridge.onPurchaseUpdated(responseCode, purchases);
        }
    }
}
