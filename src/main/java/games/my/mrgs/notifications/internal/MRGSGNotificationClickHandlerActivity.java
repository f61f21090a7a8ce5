/*
 * Activity opened when a notification is tapped. processIntent copies and then clears any stored
 * group for the tapped notification, and brings the game's launch activity to the front. The
 * delegate callbacks run later, when this activity stops, and read the intent that processIntent
 * saved. mIds and mPayloads carry the group copy between those two steps. Only remote clicks go to
 * the click tracker.
 */
package games.my.mrgs.notifications.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.notifications.internal.utils.Utils;
import games.my.mrgs.utils.MRGSJson;

import java.util.ArrayList;
import java.util.List;

public class MRGSGNotificationClickHandlerActivity extends Activity {

    /**
     * Copies of the tapped group's notification ids and payloads, taken before the group is
     * removed; they stay null when no intent has carried a positive group id.
     */
    private List<Integer> mIds;
    private List<MRGSMap> mPayloads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes this activity the SDK app context before the grouping store and notification
        // center are used.
        MRGServiceImpl.setAppContext(this);

        MRGSLog.d("MRGSGCMActivity onCreate");

        processIntent(this.getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        MRGSLog.d("MRGSGCMActivity onNewIntent");

        processIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();

        MRGSLog.d("MRGSGCMActivity onStop");

        // Delegates run on stop, after the launched game activity has covered this one, not in
        // onCreate.
        processDelegate();
    }

    private void processIntent(Intent intent) {
        // Saves the intent so that processDelegate, which reads getIntent(), sees the newest click
        // when onNewIntent delivers another one.
        setIntent(intent);
        MRGSLog.d("MRGSGCMActivity processIntent");

        //- retrieve group key and remove from list
        Bundle extras = intent.getExtras();
        if(extras != null)
        {
            // getInt returns 0 when the key is absent, so only positive ids select a group.
            int id = extras.getInt("MRGSNotificationGroupId");
            if(id > 0)
            {
                // Copies are taken because remove() below drops the grouping's own lists, which
                // the getters return directly.
                mIds = new ArrayList<Integer>(MRGSPushNotificationGrouping.instance(this.getApplicationContext()).getGroupIds(id));
                mPayloads = new ArrayList<MRGSMap>(MRGSPushNotificationGrouping.instance(this.getApplicationContext()).getGroupPayloads(id));
                MRGSPushNotificationGrouping.instance(this.getApplicationContext()).remove(id);
            }
        }

        //- launch game
        final String packageName = this.getPackageName();
        final PackageManager packageManager = this.getPackageManager();
        // The game is not relaunched here, but the group has already been removed.
        if (packageManager == null) {
            return;
        }

        final Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            // CLEAR_TOP with SINGLE_TOP brings an existing game activity to the front and hands it
            // the intent instead of stacking a new instance.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(launchIntent);
        }
    }

    private void processDelegate()
    {
        //- call delegate
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            String title = extras.getString("MRGSNotificationTitle");
            String msg = extras.getString("MRGSNotificationMessage");
            int notifyId = extras.getInt("MRGSNotificationId");
            int group_id = extras.getInt("MRGSNotificationGroupId");
            MRGSMap developerPayload = new MRGSMap();
            String developerPayloadString = extras.getString("MRGSNotificationDeveloperPayload");
            if (developerPayloadString != null) {
                // Extra quotes are stripped before JSON parsing; with no payload string the
                // delegate gets an empty map.
                developerPayload = MRGSJson.mapWithString(Utils.removeJsonExtraQuotes(developerPayloadString));
            }
            boolean isLocal = extras.getBoolean("MRGSNotificationIsLocal", false);
            MRGSLog.vp("title = " + title);
            MRGSLog.vp("msg = " + msg);
            MRGSLog.vp("notifyId = " + notifyId);

            MRGSNotificationCenter center = MRGSNotificationCenter.getInstance();
            // The group delegate runs only for a positive group whose ids were copied in
            // processIntent, and only if a local group delegate is set; the last argument is
            // always true.
            if(group_id > 0 && mIds != null && mIds.size() > 0 && center.getLocalGroupDelegate() != null)
                center.getLocalGroupDelegate().clickOnNotificationGroup(group_id, mIds, mPayloads, true);

            MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate;
            // Local notifications go to the notification center's local delegate; remote ones go
            // to the push handler's static delegate.
            if(isLocal) {
                delegate = center.getLocalDelegate();
            } else {
                delegate = MRGSPushNotificationHandler.getDelegate();
            }

            if (!isLocal) {
                NotificationTracker.trackClick(notifyId);
            }

            if (delegate != null) {
                delegate.clickOnNotification(notifyId, title, msg, developerPayload, isLocal);
            }

            // Reached only when the intent has extras; with no extras the activity is not finished
            // here.
            finish();
        }
    }
}
