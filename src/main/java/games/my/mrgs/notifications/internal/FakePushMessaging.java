/*
 * Stands in as the push backend when no real one could be created: initialization only logs a
 * failure, and a token request logs it and gives the callback null.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.optional.Consumer;

public class FakePushMessaging implements PushMessaging {

    private static final String TAG = FakePushMessaging.class.getSimpleName();

    @Override
    public void initialize(@NonNull Context context) {
        MRGSLog.d(TAG + " initialize(context), failed: push notification was not installed");
    }

    @Override
    public void getToken(@NonNull Consumer<PushTokenInfo> callback) {
        MRGSLog.function();
        MRGSLog.d(TAG + " getToken(), failed: push notification was not installed");
        // Callers must handle a null token info, which arrives at once on the caller's thread.
        callback.accept(null);
    }
}
