/*
 * Clears the stored state of one notification group when that notification is deleted, using the
 * group id from the intent's "group_id" extra.
 */
package games.my.mrgs.notifications.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;

public class MRGSDeleteNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Sets the SDK app context here if it is still missing when this receiver runs.
        if(MRGService.getAppContext() == null)
            MRGServiceImpl.setAppContext(context);

        int group_id = intent.getIntExtra("group_id", -1);

        // A missing extra gives -1 and is skipped.
        if (group_id >= 0) {
            MRGSPushNotificationGrouping.instance(context).remove(group_id);
        }
    }
}
