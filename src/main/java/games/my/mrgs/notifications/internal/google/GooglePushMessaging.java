/*
 * Supplies the Firebase Cloud Messaging registration token as a PushTokenInfo tagged "google".
 * initialize must set up the default Firebase app before getToken asks FirebaseMessaging for the
 * token. The result reaches the callback asynchronously, from the task's completion listener, so
 * getToken returns before the callback runs.
 */
package games.my.mrgs.notifications.internal.google;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.notifications.internal.PushMessaging;
import games.my.mrgs.notifications.internal.PushTokenInfo;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Consumer;

public class GooglePushMessaging implements PushMessaging {
    private static final String TAG = GooglePushMessaging.class.getSimpleName();


    @Override
    public void initialize(Context context) {
        MRGSLog.function();
        FirebaseApp.initializeApp(context);
    }

    @Override
    public void getToken(Consumer<PushTokenInfo> callback) {
        MRGSLog.function();
        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        firebaseMessaging.getToken().addOnCompleteListener(task -> {
            // A failed task reports null to the callback rather than throwing, and the exception
            // is only logged.
            if (!task.isSuccessful()) {
                Exception e = task.getException();
                MRGSLog.d(TAG + " getToken() failed, cause: " + e);
                callback.accept(null);
                return;
            }

            String token = task.getResult();
            MRGSLog.d(TAG + " getToken(), " + token);

            PushTokenInfo tokenInfo = null;
            // A successful task with a null or empty token still yields null, not a token info.
            if (MRGSStringUtils.isNotEmpty(token)) {
                tokenInfo = new PushTokenInfo("google", token);
            }
            callback.accept(tokenInfo);
        });
    }
}
