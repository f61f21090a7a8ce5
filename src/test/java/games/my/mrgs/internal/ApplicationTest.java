/*
 * Robolectric tests for MRGSApplication's registration times and its share flow. The share helper
 * starts a share from a bare activity, takes the intent the library started, and builds
 * MRGSShareActivityProxy from it; the proxy then starts a chooser for result. Share callbacks are
 * collected into results as "status targetApp" strings, with the error code appended when an error
 * is present. The outcome can arrive through the share broadcast receiver, which reports the
 * chosen component, or through the proxy's activity result. A last test checks that files are
 * attached as FileProvider content URIs with a read grant.
 */
package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSShareOptions;
import games.my.mrgs.MRGSShareResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    private Application app;
    /**
     * Filled by collect in callback order, so asserts compare whole sequences.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Gives the library the Robolectric application before each test.
        MRGServiceImpl.setAppContext(app);
    }

    private void collect(MRGSShareResult result, MRGSError error) {
        // A null target app prints as "null", and the error part is left out when no error is
        // given.
        results.add(result.getStatus() + " " + result.getTargetApp() + (error != null ? " error " + error.getErrorCode() : ""));
    }

    /** share() from an activity: returns the proxy activity, which has opened the chooser. */
    private MRGSShareActivityProxy share(MRGSShareOptions options) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MRGSApplication.getInstance().share(activity, options, this::collect);
        // Takes the started intent off the shadow's queue, so each call sees only its own share.
        Intent proxy = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(MRGSShareActivityProxy.class, proxy).setup().get();
    }

    @Test
    public void installTimeIsTheFirstRegistrationAndUpdatedIsSent() {
        MRGSApplicationImpl application = (MRGSApplicationImpl) MRGSApplication.getInstance();
        // -1 means the application has not been registered yet.
        assertEquals(-1, application.getInstallTime());

        // Only the first registration returns true and sets the install time.
        assertTrue(application.registerApplication());
        long installed = application.getInstallTime();
        // The install time must lie within 5000 ms of the current clock.
        assertTrue(Math.abs(installed - System.currentTimeMillis()) < 5_000);
        assertFalse(application.registerApplication());
        assertEquals(installed, application.getInstallTime());

        application.markAsUpdated(new Date(1_700_000_000_000L));
        // The date is stored in seconds: 1_700_000_000_000 ms / 1000 = 1_700_000_000.
        assertEquals(1_700_000_000L, ((Number) application.getDictionary().get("updated")).longValue());
    }

    @Test
    public void chooserResultAndTheChosenAppReachTheCallback() {
        MRGSShareOptions options = MRGSShareOptions.newBuilder().setTitle("t").setText("hello").build();
        MRGSShareActivityProxy proxy = share(options);
        ShadowActivity.IntentForResult chooser = shadowOf(proxy).getNextStartedActivityForResult();
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent target = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello", target.getStringExtra(Intent.EXTRA_TEXT));

        // A second share while the dialog runs is refused.
        MRGSApplication.getInstance().share(app, options, this::collect);
        // The refusal callback is posted to the main looper, so the looper is idled before results
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The chooser tells the share receiver which app was picked.
        ComponentName picked = new ComponentName("com.chat", "com.chat.Share");
        // The chosen component reaches the callback in flattened "package/class" form.
        new MRGSShareBroadcastReceiver().onReceive(app, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, picked));
        // The refusal is recorded first and the share second, matching the order of the calls.
        assertEquals(List.of("NOT_SHARED null error -1", "SHARED com.chat/com.chat.Share"), results);

        // Then the chooser's own result, for the next share, comes through the proxy.
        results.clear();
        proxy = share(options);
        // A cancelled chooser result is reported as NOT_SHARED with no error, and the proxy
        // finishes.
        shadowOf(proxy).receiveResult(shadowOf(proxy).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("NOT_SHARED null"), results);
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void filesAreSharedThroughTheFileProvider() throws Exception {
        // Placed under filesDir, which the expected content URI maps to the files/ path.
        File shot = new File(app.getFilesDir(), "shot.png");
        assertTrue(shot.createNewFile());
        MRGSShareOptions options = MRGSShareOptions.newBuilder().setFiles(List.of(shot.getPath())).build();

        MRGSShareActivityProxy proxy = share(options);
        Intent chooser = shadowOf(proxy).getNextStartedActivityForResult().intent;
        shadowOf(proxy).receiveResult(chooser, Activity.RESULT_OK, null);

        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, target.getAction());
        // The MIME type follows from the .png extension.
        assertEquals("image/png", target.getType());
        assertEquals(Uri.parse("content://com.jalrorel.game.lod.mrgsfileprovider/files/shot.png"),
                target.getParcelableExtra(Intent.EXTRA_STREAM));
        // The receiving app can only read the content URI if this grant flag is set.
        assertTrue((target.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
