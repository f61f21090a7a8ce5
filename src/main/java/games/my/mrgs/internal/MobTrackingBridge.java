package games.my.mrgs.internal;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Implemented by a module that forwards metrics, purchases and the user id to a mobile tracker
 * (see MRGSMobTrackingDispatcher).
 */
public interface MobTrackingBridge {

    void onNewMetricEvent(int eventCode, int group, int source, int target);

    void onNewMetricEvent(String tag, int value, int tag1, int tag2);

    void onNewMetricPurchase(String orderId, String receipt, String signature);

    void onNewUserId(String userId);

    void onBroadcastReceiverResult(Context context, Intent intent);

    void onPurchaseUpdated(int responseCode, List<Object> purchases);
}
