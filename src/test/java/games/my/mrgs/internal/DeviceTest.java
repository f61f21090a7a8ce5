/*
 * Robolectric tests for MRGSDevice: the account picker result, the geo IP lookup against a local
 * BackendServer, an advertising id failure, the time zone format, the root check and the settings
 * intent. Asynchronous results are captured in AtomicReferences and read through the await helper.
 * That helper keeps running the main looper until a value arrives or 30 s pass. The account test
 * sends activity results through MRGService.onActivityResult and checks that only the picker's
 * request code counts, and only once per request.
 */
package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSGeoIpInfo;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.identifier.AdvertisingIdClientWrapper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Before
    public void setUp() {
        // The app context is set only; the library is not started here.
        MRGServiceImpl.setAppContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Polls every 20 ms, idling the main looper each time so posted callbacks run, and returns
     * null if nothing arrives within 30 s.
     */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return value.get();
    }

    @Test
    public void googleAccountComesBackThroughOnActivityResultOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> emails = new ArrayList<>();

        MRGSDevice.getInstance().getGoogleAccountAsync(activity, emails::add);

        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is started for result with request code 10012, which later results must
        // match.
        assertEquals(10012, chooser.requestCode);
        // A result for another request code is ignored.
        MRGService.onActivityResult(activity, 77, Activity.RESULT_OK, new Intent());
        Intent picked = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com");
        MRGService.onActivityResult(activity, 10012, Activity.RESULT_OK, picked);
        // A second result after the email has been delivered adds nothing, so the callback fires
        // once per request.
        MRGService.onActivityResult(activity, 10012, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("player@example.com"), emails);

        MRGSDevice.getInstance().getGoogleAccountAsync(activity, emails::add);
        MRGService.onActivityResult(activity, 10012, Activity.RESULT_CANCELED, null);
        // A cancelled pick yields an empty string rather than no callback.
        assertEquals(List.of("player@example.com", ""), emails);
    }

    @Test
    public void geoIpInfoComesFromTheBackend() throws Exception {
        // This test starts its own backend and stops it in finally, so the port does not stay open
        // after a failure.
        BackendServer server = new BackendServer("app", "secret").start();
        try {
            // Geo data is keyed by the loopback address the request comes from.
            server.setGeo("127.0.0.1", "RU", "MOW", "Moscow");
            MRGService.getInstance().setHost(server.getUrl());
            AtomicReference<MRGSGeoIpInfo> info = new AtomicReference<>();
            AtomicReference<MRGSError> error = new AtomicReference<>();

            MRGSDevice.getInstance().getGeoIpInfo((i, e) -> {
                info.set(i);
                error.set(e);
            });

            assertNotNull(await(info::get));
            assertNull(error.get());
            assertEquals("RU", info.get().getCountry());
            assertEquals("MOW", info.get().getRegion());
            assertEquals("Moscow", info.get().getCity());
            // The lookup is the first request the fresh server sees.
            assertEquals("geo", server.received().get(0).action);
        } finally {
            server.stop();
        }
    }

    @Test
    public void advertisingIdFailureReachesTheCallbackWhenPlayServicesDontAnswer() throws Exception {
        // Sets up the advertising id client for the Android platform before the call.
        AdvertisingIdClientWrapper.init(MRGSPlatform.ANDROID, false);
        AtomicReference<Exception> failure = new AtomicReference<>();

        MRGSDevice.getInstance().getAdvertisingId(RuntimeEnvironment.getApplication(), new MRGSDevice.AdvertisingIdCallback() {
            @Override
            public void onSuccess(String advertisingId) {
                // An unexpected success is turned into a failure value, so the instanceof assert
                // below fails.
                failure.set(new IllegalStateException("unexpected id " + advertisingId));
            }

            @Override
            public void onFailure(Exception e) {
                failure.set(e);
            }
        });

        // Under the test runtime, Play services are unavailable, and that exception must reach
        // onFailure.
        assertTrue(await(failure::get) instanceof GooglePlayServicesNotAvailableException);
        // A failed lookup must not mark the advertising id as set.
        assertFalse(MRGSDevice.getInstance().isAdvertisingIdSet());
    }

    @Test
    public void timeZoneIsSignedHoursAndMinutes() {
        TimeZone before = TimeZone.getDefault();
        try {
            // Offsets are formatted as a sign plus two-digit hours and minutes: GMT-03:30 gives
            // "-0330".
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
            assertEquals("-0330", MRGSDevice.getInstance().getTimeZone());
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
            assertEquals("+0530", MRGSDevice.getInstance().getTimeZone());
        } finally {
            // Restores the JVM-wide default so other tests keep their time zone.
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void rootCheckLooksForSuOnThePathAndTheSystemFolders() throws Exception {
        boolean su = false;
        // The expected answer is computed by looking for an su file in every PATH entry and the
        // listed system folders.
        List<String> dirs = new ArrayList<>(List.of(System.getenv("PATH").split(":")));
        dirs.addAll(List.of("/sbin", "/system/bin", "/system/xbin", "/data/local/xbin", "/data/local/bin",
                "/system/sd/xbin", "/system/bin/failsafe", "/data/local"));
        for (String dir : dirs) {
            // Any single hit makes the expected result true.
            su |= new File(dir, "su").exists();
        }
        AtomicReference<Boolean> rooted = new AtomicReference<>();

        MRGSDevice.getInstance().isRootedAsync(rooted::set);

        assertEquals(su, await(rooted::get));
    }

    @Test
    public void applicationDetailsSettingsOpenForThisPackage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        MRGSDevice.getInstance().openApplicationDetailsSettings(activity);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The settings screen is opened for this package through a "package:" data URI.
        assertEquals("package:" + activity.getPackageName(), started.getDataString());
        // The intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertFalse((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0);
    }
}
