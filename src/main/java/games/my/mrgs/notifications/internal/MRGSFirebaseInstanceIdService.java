/*
 * Firebase messaging service that only logs a token refresh; the new token is passed to the base
 * class and is not stored or forwarded here.
 */
package games.my.mrgs.notifications.internal;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;

import games.my.mrgs.MRGSLog;

@Deprecated
public class MRGSFirebaseInstanceIdService extends FirebaseMessagingService {

    private final static String TAG = "[MRGSFirebaseInstanceIdService]";

    public MRGSFirebaseInstanceIdService() {
        super();
    }

    @Override
    public void onNewToken(@NonNull String refreshedToken) {
        super.onNewToken(refreshedToken);
        MRGSLog.d(TAG + "onTokenRefresh()");
    }
}
