/*
 * Supplies the Huawei Mobile Services push token as a PushTokenInfo tagged "huawei". initialize
 * enables HMS auto-init and keeps the context that getToken later needs, so initialize has to run
 * first.
 */
package games.my.mrgs.notifications.internal.huawei;

import android.content.Context;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.HmsMessaging;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.notifications.internal.PushMessaging;
import games.my.mrgs.notifications.internal.PushTokenInfo;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Consumer;

public class HuaweiPushMessaging implements PushMessaging {
    private static final String TAG = HuaweiPushMessaging.class.getSimpleName();

    /**
     * Set only by initialize, and getToken uses it to reach the HmsInstanceId instance.
     */
    private Context context;


    @Override
    public void initialize(Context context) {
        MRGSLog.function();
        this.context = context;
        HmsMessaging.getInstance(context).setAutoInitEnabled(true);
    }

    @Override
    public void getToken(Consumer<PushTokenInfo> callback) {
        MRGSLog.function();
        // The token is fetched by a direct call on the caller's thread, so the callback runs
        // before getToken returns unless this call throws.
        String token = HmsInstanceId.getInstance(context).getToken();
        MRGSLog.d(TAG + " getToken(), " + token);

        PushTokenInfo tokenInfo = null;
        // An empty token gives the callback null.
        if (MRGSStringUtils.isNotEmpty(token)) {
            tokenInfo = new PushTokenInfo("huawei", token);
        }
        callback.accept(tokenInfo);
    }
}
