/*
 * Provides a push token based on the Facebook Gaming login. initialize retries cloud-game login
 * setup up to three times, each time with a longer timeout. getToken then turns the current access
 * token's user id into a PushTokenInfo tagged "facebook.gaming". It passes null to the callback
 * when there is no usable token.
 */
package games.my.mrgs.notifications.internal.facebook;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.gamingservices.cloudgaming.CloudGameLoginHandler;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.notifications.internal.PushMessaging;
import games.my.mrgs.notifications.internal.PushTokenInfo;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Consumer;

public class FacebookPushMessaging implements PushMessaging {
    private static final String TAG = FacebookPushMessaging.class.getSimpleName();

    private static final int MAX_TRIES = 3;
    private static final int DEFAULT_TIMEOUT_IN_SEC = 60;

    /**
     * Counts failed init attempts so far. It is only touched inside the synchronized initialize,
     * and it is reset to 0 after the last failure so a later call gets three fresh tries.
     */
    private int currentTry = 0;

    @Override
    public synchronized void initialize(Context context) {
        MRGSLog.function();
        // The loop ends once isRunningInCloud reports true, or after the third failed attempt
        // breaks out.
        while (!CloudGameLoginHandler.isRunningInCloud() && currentTry < MAX_TRIES) {
            try {
                // Each retry waits one more default timeout than the previous one
                int timeoutInSec = DEFAULT_TIMEOUT_IN_SEC + currentTry * DEFAULT_TIMEOUT_IN_SEC;
                // For attempts 0, 1 and 2 the timeouts passed are 60, 120 and 180 seconds.
                CloudGameLoginHandler.init(context, timeoutInSec);
            } catch (FacebookException e) {
                // The pre-increment counts this failure before the check, so the third
                // FacebookException ends the loop.
                if (++currentTry >= MAX_TRIES) {
                    MRGSLog.d(TAG + " initialize failed: " + e);
                    currentTry = 0;
                    break;
                }
            }
        }
    }

    @Override
    public void getToken(Consumer<PushTokenInfo> callback) {
        MRGSLog.function();
        PushTokenInfo tokenInfo = null;
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // All three checks must pass, and the user id itself is used as the token value.
            if (accessToken != null && !accessToken.isExpired() && MRGSStringUtils.isNotEmpty(accessToken.getUserId())) {
                tokenInfo = new PushTokenInfo("facebook.gaming", accessToken.getUserId());
            } else {
                MRGSLog.d(TAG + " getToken(), failed: token is null or expired");
            }
        } catch (Throwable e) {
            MRGSLog.d(TAG + " getToken(), failed: " + e);
        }
        // Runs once, synchronously, on the caller's thread. It receives null for a missing,
        // expired or id-less token, and for any Throwable raised while reading it.
        callback.accept(tokenInfo);
    }
}
