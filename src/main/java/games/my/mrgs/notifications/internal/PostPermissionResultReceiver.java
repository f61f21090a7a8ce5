/*
 * Receives the answer that PostPermissionActivity sends, records in user defaults that the
 * permission request was shown, and reports granted or denied to the listener. Any result code
 * other than RESULT_OK counts as denied. The callback is invoked unconditionally, so it must be
 * non-null.
 */
package games.my.mrgs.notifications.internal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.notifications.MRGSNotificationPermissionListener;

public class PostPermissionResultReceiver extends ResultReceiver {
    public static final String POST_PERMISSION_GRANTED_KEY = "mrgs_notifications_granted_key";
    public static final String PERMISSION_REQUEST_KEY = "post_notification_request_was_show";
    private final MRGSNotificationPermissionListener callback;

    public PostPermissionResultReceiver(MRGSNotificationPermissionListener callback) {
        // With a main-looper Handler, onReceiveResult runs on the main thread whatever thread
        // called send().
        super(new Handler(Looper.getMainLooper()));
        this.callback = callback;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        boolean isGranted = false;
        if (resultCode == Activity.RESULT_OK) {
            // With RESULT_OK, resultData is read without a null check, so the sender must always
            // include the bundle.
            isGranted = resultData.getBoolean(POST_PERMISSION_GRANTED_KEY);
        }
        // Stored before the callback, and for both granted and denied results.
        MRGS.setUserDefaults(PERMISSION_REQUEST_KEY, true);
        MRGSLog.d("PostPermission result, is permission granted: " + isGranted);
        callback.onGrandNotificationsResult(isGranted);
    }
}
