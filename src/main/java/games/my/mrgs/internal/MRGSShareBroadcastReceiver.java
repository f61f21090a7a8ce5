/*
 * Creates a broadcast IntentSender that a share chooser can fire when the user picks a target, and
 * handles that broadcast by reporting the chosen component to one static listener. The listener
 * must be set before the broadcast arrives; it is called once and then cleared, so later
 * broadcasts are only logged.
 */
package games.my.mrgs.internal;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSShareResult;
import games.my.mrgs.utils.optional.BiConsumer;

public class MRGSShareBroadcastReceiver extends BroadcastReceiver {
    /**
     * A fixed request code with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent
     * and refresh its contents.
     */
    private static final int REQUEST_CODE = 5743;

    /**
     * Shared by every receiver instance; it is called at most once per assignment.
     */
    static BiConsumer<MRGSShareResult, MRGSError> shareResultListener;

    public static IntentSender newIntentSender(Context context) {
        Intent intent = new Intent(context, MRGSShareBroadcastReceiver.class);
        intent.setAction(Intent.ACTION_SEND);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android 12 a PendingIntent must declare mutability, and a mutable one lets the
        // chooser add EXTRA_CHOSEN_COMPONENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, flags);
        return pendingIntent.getIntentSender();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener, the broadcast is dropped after logging.
        if (shareResultListener == null) {
            MRGSLog.d("MRGSShareBroadcastReceiver, shareResultListener is null.");
            return;
        }

        String targetApp = null;
        ComponentName componentName = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        if (componentName != null) {
            // Gives the "package/class" form of the chosen component.
            targetApp = componentName.flattenToString();
        }
        MRGSLog.d("MRGSShareBroadcastReceiver, target app result: " + targetApp);
        // Status is always SHARED with a null error; targetApp stays null when the chooser sent no
        // component.
        shareResultListener.accept(new ShareResultImpl(MRGSShareResult.Status.SHARED, targetApp), null);
        // Clearing it ensures one share reports only once.
        shareResultListener = null;
    }
}
