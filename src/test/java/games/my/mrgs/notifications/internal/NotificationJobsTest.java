/*
 * Exercises the notification center after a full library start with deferred push start, one
 * started library shared by every test. The first setUp starts it, installs the permission
 * listener and the recording delegates, enables notifications with 1 and keeps the activity the
 * start launched for the permission request. Each later setUp only reads the library's context and
 * center and clears calls. The tests cover token registration with the backend, a tapped remote
 * push, a local push fired through AlarmManager, the local switch, channel management and the
 * permission result.
 */
package games.my.mrgs.notifications.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import games.my.mrgs.LibraryTestSupport;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSNotificationChannel;
import games.my.mrgs.notifications.MRGSNotificationChannelGroup;
import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;

/** The notification jobs, from MRGService.service with s4eVSE.onCreate's params (deferred push start). */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /**
     * Static because the library start and the listeners registered on it outlive each test
     * instance; the delegates and listener append here.
     */
    private static final List<String> calls = new ArrayList<>();
    private static final List<Boolean> permissionResults = new ArrayList<>();
    private static Intent permissionRequest;

    /**
     * Each delegate call becomes one string so a test can compare exact order: a click records id,
     * title, the payload's "gift" and isLocal; a receipt records id, msg and isLocal.
     */
    private static final MRGSPushNotificationHandler.MRGSPushNotificationDelegate recorder = new MRGSPushNotificationHandler.MRGSPushNotificationDelegate() {
        @Override
        public void clickOnNotification(int id, String title, String msg, MRGSMap payload, boolean isLocal) {
            calls.add("click " + id + " " + title + " " + payload.get("gift") + " " + isLocal);
        }

        @Override
        public void receivedNotification(int id, String title, String msg, MRGSMap payload, boolean isLocal) {
            calls.add("received " + id + " " + msg + " " + isLocal);
        }
    };

    private Application app;
    private MRGSNotificationCenter center;

    @Before
    public void setUp() {
        // A null server means the library is not started yet in this run, so the start happens
        // once and later tests reuse it.
        if (LibraryTestSupport.server() == null) {
            LibraryTestSupport.start(p -> p.setDeferredPushStart(true), null);
            MRGSNotificationCenter center = MRGSNotificationCenter.getInstance();
            // What s4eVSE.onCreate does after the start, with this test's listeners.
            center.setNotificationPermissionListener(permissionResults::add);
            center.setRemoteDelegate(recorder);
            center.setLocalDelegate(recorder);
            center.enableNotifications(1);
            // The next started activity is the permission request, which
            // permissionRequestResultReachesListenerAndSettings drives later.
            permissionRequest = shadowOf(LibraryTestSupport.controller().get()).getNextStartedActivity();
        }
        // The library keeps the context of the test that started it.
        app = (Application) MRGService.getAppContext();
        center = MRGSNotificationCenter.getInstance();
        // Cleared so each test sees only its own delegate calls.
        calls.clear();
    }

    @Test
    public void pushTokenIsRegisteredWithTheBackend() throws Exception {
        // Waits up to 10 s for a backend request named deviceToken.
        BackendServer.Received r = LibraryTestSupport.await("deviceToken", 10000);

        assertNotNull(r);
        // The token posted must match the one FirebaseMessaging reports.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), r.post.get("deviceToken"));
    }

    @Test
    public void tapOnRemotePushReachesClickWithPayload() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The should-show listener answers true, so the push is displayed whatever the default is.
        center.setOnShouldShowListener((notification, defaultValue) -> true);
        Map<String, String> data = new HashMap<>();
        data.put("ref", "77");
        // aps supplies title and alert; params becomes the payload whose "gift" entry the click
        // record shows.
        data.put("aps", "{\"title\":\"Gift\",\"alert\":\"Open me\"}");
        data.put("params", "{\"gift\":\"gold\"}");
        FirebaseMessagingService.deliver(app, data);
        // The push is shown under tag mrgs.notification.remote with its ref, 77, as id.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification("mrgs.notification.remote", 77);

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // Running the click-handler activity with the notification's saved content intent through
        // setup, pause and stop acts as the tap; idle lets delivery finish.
        Robolectric.buildActivity(MRGSGNotificationClickHandlerActivity.class, tap).setup().pause().stop();
        LibraryTestSupport.idle();

        // The receipt is reported on delivery, before the click, both with isLocal false.
        assertEquals(List.of("received 77 Open me false", "click 77 Gift gold false"), calls);
    }

    @Test
    public void localPushFiresAtItsTimeAndReachesTrayAndDelegate() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // One minute ahead, so the alarm is scheduled rather than due.
        long at = System.currentTimeMillis() + 60_000;
        center.addLocalPush(MRGSPushNotification.create("Lunch", 5, new Date(at)));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Scheduling may happen off the test thread, so this polls up to 5 s.
        assertTrue(LibraryTestSupport.waitFor(() -> alarms.peekNextScheduledAlarm() != null, 5000));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The trigger time equals the Date given to create.
        assertEquals(at, alarm.triggerAtTime);
        // Broadcasting the alarm's saved intent fires the push now without moving the clock.
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        LibraryTestSupport.idle();

        assertEquals(List.of("received 5 Lunch true"), calls);
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification("mrgs.notification.local", 5));
        // A fired local push is dropped from the stored list.
        assertEquals(0, center.getAllLocalPushes().size());
    }

    @Test
    public void localPushIsNotScheduledWhileLocalTypeIsOff() throws Exception {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        int before = alarms.getScheduledAlarms().size();
        // Type 2 is switched off while 3 stays on, as the next assertion checks.
        center.disableNotifications(2);
        assertTrue(center.isNotificationsEnabled(3));
        center.addLocalPush(MRGSPushNotification.create("Off", 6, new Date(System.currentTimeMillis() + 60_000)));
        // A refused push gives no signal to wait on, so the test sleeps 500 ms before checking
        // nothing was scheduled.
        Thread.sleep(500);

        assertEquals(before, alarms.getScheduledAlarms().size());
        assertEquals(null, center.getLocalPush(6));
        // Type 2 is switched back on because the library is shared with the other tests.
        center.enableNotifications(2);
    }

    @Test
    public void channelsAndGroupsAreCreatedListedAndDeleted() {
        center.createNotificationChannelGroup(app, new MRGSNotificationChannelGroup("g1", "Events"));
        MRGSNotificationChannel channel = new MRGSNotificationChannel("c1", "Gifts", NotificationManager.IMPORTANCE_HIGH);
        // The channel is tied to group g1, which must exist first.
        channel.setGroup("g1");
        center.createNotificationChannel(app, channel);

        assertTrue(center.isNotificationGroupExists(app, "g1"));
        assertTrue(center.isNotificationChannelExists(app, "c1"));
        // Picks c1 out of all channels to check its group and importance came through.
        MRGSNotificationChannel listed = center.getNotificationChannels(app).stream().filter(c -> c.getId().equals("c1")).findFirst().get();
        assertEquals("g1", listed.getGroup());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, listed.getImportance());

        // The channel is deleted before its group.
        center.deleteNotificationChannel(app, "c1");
        center.deleteNotificationChannelGroup(app, "g1");
        assertFalse(center.isNotificationChannelExists(app, "c1"));
        assertFalse(center.isNotificationGroupExists(app, "g1"));
    }

    @Test
    public void permissionRequestResultReachesListenerAndSettings() {
        // With the permission denied and no result yet, the status reads NOT_DETERMINED.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(MRGSNotificationSettings.AuthorizationStatus.NOT_DETERMINED, center.getNotificationSettings().getAuthorizationStatus());
        assertEquals(PostPermissionActivity.class.getName(), permissionRequest.getComponent().getClassName());

        PostPermissionActivity activity = Robolectric.buildActivity(PostPermissionActivity.class, permissionRequest).setup().get();
        // Hands a denied POST_NOTIFICATIONS result straight to the activity, as the system would
        // after its dialog.
        activity.onRequestPermissionsResult(1005, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        LibraryTestSupport.idle();

        // The listener got exactly one false, and the settings now read DENIED.
        assertEquals(List.of(false), permissionResults);
        assertEquals(MRGSNotificationSettings.AuthorizationStatus.DENIED, center.getNotificationSettings().getAuthorizationStatus());
    }
}
