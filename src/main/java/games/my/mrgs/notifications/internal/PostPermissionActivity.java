/*
 * A bare Activity whose only job is to request the POST_NOTIFICATIONS runtime permission and
 * deliver the answer through a ResultReceiver passed in by start(). The receiver travels in the
 * launch intent's extras and is written back in onSaveInstanceState, so a recreated activity finds
 * it again and waits for the pending result instead of asking twice. On a result it sends a Bundle
 * with the granted flag and finishes. If no receiver or no data is found, it finishes at once and
 * resets a stored "requested on start" user-default flag.
 */
package games.my.mrgs.notifications.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.core.app.ActivityCompat;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;

public class PostPermissionActivity extends Activity {
    /**
     * Lets onRequestPermissionsResult recognise its own request. Results with another code send
     * nothing but still finish the activity.
     */
    private static final int REQUEST_POST_PERMISSION = 1005;
    private static final String POST_RESULT_RECEIVER_KEY = "post_notifications_result_receiver";
    /**
     * This flag and the next one feed only the onStop log line; no decision reads them.
     */
    private boolean isPermissionWasRequested = false;
    private boolean isPermissionHasResult = false;
    private ResultReceiver resultReceiver;
    public static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    /**
     * The receiver is Parcelable, which is how it crosses into the new activity through the intent
     * bundle.
     */
    public static void start(Context context, PostPermissionResultReceiver resultReceiver) {
        Bundle starterData = new Bundle();
        starterData.putParcelable(POST_RESULT_RECEIVER_KEY, resultReceiver);

        Intent starter = new Intent(context, PostPermissionActivity.class);
        starter.putExtras(starterData);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data;
        // On recreation the receiver comes from the saved state, and the pending request's result
        // is awaited instead of requesting again.
        if (savedInstanceState == null) {
            data = getIntent().getExtras();
        } else {
            data = savedInstanceState;
        }

        if (data != null) {
            // The same key is used in the launch extras and in the saved state, so one lookup
            // covers both paths.
            resultReceiver = data.getParcelable(POST_RESULT_RECEIVER_KEY);
            if (resultReceiver == null) {
                finishPostPermissionActivity("Post permission activity can,t send results, " +
                        "result receiver is null");
                return;
            }

            // Requesting only on first creation prevents a second system dialog after recreation,
            // since the first request's result is still delivered.
            if (savedInstanceState == null) {
                requestPostPermission();
            }
        } else {
            finishPostPermissionActivity("Post permission activity can,t send results, " +
                    "data is null");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(POST_RESULT_RECEIVER_KEY, resultReceiver);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_POST_PERMISSION) {

            Bundle grantedResult = new Bundle();
            // Counts as granted only if at least one result came back and the first is
            // PERMISSION_GRANTED. An empty array, which Android returns when the request is
            // interrupted, counts as denied.
            grantedResult.putBoolean(PostPermissionResultReceiver.POST_PERMISSION_GRANTED_KEY,
                    grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);

            if (resultReceiver != null) {
                resultReceiver.send(RESULT_OK, grantedResult);
            }

            isPermissionHasResult = true;
        }
        // finish() runs for every request code, so the activity never lingers after the system
        // dialog closes.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MRGSLog.d("PostPermission was requested: " + isPermissionWasRequested +
                ", has result: " + isPermissionHasResult);
    }

    private void requestPostPermission() {
        isPermissionWasRequested = true;
        ActivityCompat.requestPermissions(this,
                new String[]{POST_NOTIFICATIONS}, REQUEST_POST_PERMISSION);
    }

    private void finishPostPermissionActivity(String logMessage) {
        MRGSLog.d(logMessage);
        // The flag is written back only when it is currently true, and it is always reset to
        // false.
        final boolean postPermissionWasRequestOnStart = MRGS.getUserDefaults(
                "games.my.mrgs.notifications.post_permission_was_requested_on_start", false);

        if (postPermissionWasRequestOnStart) {
            MRGS.setUserDefaults(
                    "games.my.mrgs.notifications.post_permission_was_requested_on_start", false);
        }
        finish();
    }
}
