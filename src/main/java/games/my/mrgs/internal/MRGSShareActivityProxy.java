/*
 * Opens the system share chooser from its own activity and reports the outcome through a
 * ResultReceiver. start packs the share options and receiver into one bundle and launches the
 * activity. onCreate builds the share intent and chooser. onActivityResult sends the result code
 * to the receiver and closes the activity.
 */
package games.my.mrgs.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.ResultReceiver;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSShareOptions;
import games.my.mrgs.internal.utils.ShareUtils;

public class MRGSShareActivityProxy extends Activity
{
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_OPTIONS = "options";
    private static final String EXTRA_RESULT_RECEIVER = "resultReceiver";

    /**
     * Links the chooser launch to its result; onActivityResult ignores any other code.
     */
    private static final int REQUEST_CODE = 4342;

    private ResultReceiver resultReceiver;

    public static void start(final Context context, final MRGSShareOptions options, final ResultReceiver resultReceiver)
    {
        final Bundle data = new Bundle();
        data.putParcelable(EXTRA_OPTIONS, options);
        data.putParcelable(EXTRA_RESULT_RECEIVER, resultReceiver);

        final Intent starter = new Intent(context, MRGSShareActivityProxy.class);
        starter.putExtra(EXTRA_DATA, data);
        // NEW_TASK lets start be called with a non-Activity context such as the application
        // context.
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        final Bundle data = intent.getBundleExtra(EXTRA_DATA);
        // Missing data or options finish the activity without notifying any receiver.
        if (data == null) {
            MRGSLog.error("MRGSShareActivityProxy data cannot be null.");
            finish();
            return;
        }

        final MRGSShareOptions options = data.getParcelable(EXTRA_OPTIONS);
        if (options == null) {
            MRGSLog.error("MRGSShareActivityProxy share options cannot be null.");
            finish();
            return;
        }

        resultReceiver = data.getParcelable(EXTRA_RESULT_RECEIVER);

        try {
            final Intent shareIntent = ShareUtils.CreateShareIntent(this, options);
            final IntentSender sender = MRGSShareBroadcastReceiver.newIntentSender(this);
            final Intent chooserIntent = Intent.createChooser(shareIntent,
                    options.getTitle(), sender);
            startActivityForResult(chooserIntent, REQUEST_CODE);
        } catch (Exception e) {
            MRGSLog.error("MRGSShareActivityProxy, share failed, cause: " + e);
            // On failure the normal result path runs with code 0 (RESULT_CANCELED) and null data,
            // so the receiver still hears back and the activity finishes.
            onActivityResult(REQUEST_CODE, 0, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE) {
            return;
        }

        MRGSLog.d("MRGSShareActivityProxy, share result: " + resultCode);

        // The receiver is optional; when present it gets only the code, with no bundle.
        if (resultReceiver != null)
            resultReceiver.send(resultCode, null);

        // Skips finish when the activity is already finishing.
        if (!isFinishing())
            finish();
    }
}
