/*
 * Tests how OpenUDID settles on an identifier under Robolectric. With no advertising or vendor
 * clients it answers null and stores nothing. Once both wrappers are initialised, it answers with
 * the vendor id and stores it. A stored id wins unless it is an entry of IdClient.INVALID_IDS, and
 * a service of another package, bound through the shadow package manager, supplies the shared
 * udid. The first two tests read results through retrieve, which drives the main looper until the
 * callback fires. The last test sends a Messenger request straight to MRGSOpenUDIDService and
 * expects the stored udid back.
 */
package games.my.mrgs.internal.identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.internal.MRGServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class OpenUDIDTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // MRGServiceImpl gets the Robolectric application before any test builds an OpenUDID or
        // OpenUDIDStorage.
        MRGServiceImpl.setAppContext(app);
    }

    /** Runs the main looper until the callback has answered (it may answer null). */
    static String retrieve(Context context, OpenUDID openUDID) throws InterruptedException {
        // The string "none" marks "no answer yet", so a null answer can be told apart from a
        // missing one; the loop stops as soon as the callback sets anything else, null included.
        AtomicReference<String> result = new AtomicReference<>("none");
        openUDID.retrieveOpenUDID(context, result::set);
        // Waits at most 60 seconds: each pass idles the main looper so posted callbacks run, then
        // sleeps 20 ms so work on other threads can post. Past the deadline "none" is returned,
        // and the test's assertions then fail.
        long end = System.currentTimeMillis() + 60_000;
        while ("none".equals(result.get()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }

    @Test
    public void chainFallsThroughToTheVendorIdOnceTheWrappersAreInitialized() throws Exception {
        // Before the service's start has set up the advertising and vendor clients: null, nothing kept.
        assertNull(retrieve(app, new OpenUDID(new OpenUDIDStorage())));
        // A fresh storage instance reading null shows the failed lookup stored nothing.
        assertNull(new OpenUDIDStorage().getOpenUDID());

        // No Play Store here: the advertising id falls through to the vendor (app set) id.
        AdvertisingIdClientWrapper.init(MRGSPlatform.ANDROID, false);
        // Both wrappers get the same arguments; the expected id is then read back from
        // VendorIdClientWrapper.getClient().
        VendorIdClientWrapper.init(MRGSPlatform.ANDROID, false);
        String vendorId = retrieve(app, new OpenUDID(new OpenUDIDStorage()));
        assertNotNull(vendorId);
        assertEquals(VendorIdClientWrapper.getClient().getId(), vendorId);
        // The found id is persisted, since a new storage instance reads it back.
        assertEquals(vendorId, new OpenUDIDStorage().getOpenUDID());

        // A stored id is taken first; the placeholder id is not.
        new OpenUDIDStorage().setOpenUDID("stored-udid");
        assertEquals("stored-udid", retrieve(app, new OpenUDID(new OpenUDIDStorage())));
        // The first entry of INVALID_IDS is stored; the lookup ignores it and answers the vendor
        // id again.
        new OpenUDIDStorage().setOpenUDID(IdClient.INVALID_IDS.iterator().next());
        assertEquals(vendorId, retrieve(app, new OpenUDID(new OpenUDIDStorage())));
    }

    @Test
    public void anotherAppsServiceGivesTheSharedUdid() throws Exception {
        ComponentName other = new ComponentName("com.other.game", MRGSOpenUDIDService.class.getName());
        // Registers MRGSOpenUDIDService under another package and gives it the OPEN_UDID action
        // filter, so a query for that action finds it.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(other);
        shadowOf(app.getPackageManager()).addIntentFilterForService(other,
                new IntentFilter("games.my.mrgs.intent.action.OPEN_UDID"));
        // The permission granted is this package's name followed by ".permission.OPEN_UDID".
        shadowOf(app).grantPermissions(app.getPackageName() + ".permission.OPEN_UDID");
        // The other app's Messenger answers any message with one of the same what code, carrying
        // "udid" in its data, sent to msg.replyTo; a failed send fails the test.
        Messenger otherApp = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message reply = Message.obtain(null, msg.what);
                Bundle data = new Bundle();
                data.putString("udid", "udid-of-other-app");
                reply.setData(data);
                try {
                    msg.replyTo.send(reply);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        // Binding with an explicit intent for that component hands back this Messenger's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(other), other, otherApp.getBinder());

        assertEquals("udid-of-other-app", retrieve(app, new OpenUDID(new OpenUDIDStorage())));
        // The udid from the other app is also stored locally.
        assertEquals("udid-of-other-app", new OpenUDIDStorage().getOpenUDID());
    }

    @Test
    public void serviceAnswersARequestWithTheStoredUdid() throws Exception {
        new OpenUDIDStorage().setOpenUDID("my-udid");
        // setupService creates the service; onBind with the action intent returns its binder,
        // wrapped as a Messenger to send to.
        Messenger service = new Messenger(Robolectric.setupService(MRGSOpenUDIDService.class)
                .onBind(new Intent("games.my.mrgs.intent.action.OPEN_UDID")));
        AtomicReference<String> answer = new AtomicReference<>();
        Message request = Message.obtain(null, MRGSOpenUdidClient.WHAT_OPEN_UDID);
        // The reply handler runs on the main looper, so answer stays null until the looper is
        // idled.
        request.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer.set(msg.getData().getString("udid"));
            }
        });

        service.send(request);
        // Idling lets the queued request and reply be handled before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("my-udid", answer.get());
    }
}
