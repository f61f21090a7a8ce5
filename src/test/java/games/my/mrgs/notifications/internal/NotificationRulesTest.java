/*
 * Tests notification rules against a NotificationCenterImpl set up fresh in each setUp, with a
 * push backend that never has a token, notifications enabled with 1 and a recorder as remote
 * delegate. Remote pushes go through FirebaseMessagingService.deliver as maps built by push, and
 * results are read from received and the shadow NotificationManager. Further tests cover the
 * switch kept across starts, the delegate wrapper's queue of events kept in a file, and a token
 * stored early being sent once and cleared.
 */
package games.my.mrgs.notifications.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.utils.optional.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationRulesTest {

    private Application app;
    /**
     * Each entry holds id, title, msg, payload and isLocal in that order; tests read them by
     * index.
     */
    private final List<Object[]> received = new ArrayList<>();

    private final MRGSPushNotificationHandler.MRGSPushNotificationDelegate recorder = new MRGSPushNotificationHandler.MRGSPushNotificationDelegate() {
        @Override
        public void clickOnNotification(int id, String title, String msg, MRGSMap payload, boolean isLocal) {
        }

        @Override
        public void receivedNotification(int id, String title, String msg, MRGSMap payload, boolean isLocal) {
            received.add(new Object[]{id, title, msg, payload, isLocal});
        }
    };

    /** A push backend that has no token, as when the provider is not ready. */
    private static final PushMessaging NO_TOKEN = new PushMessaging() {
        @Override
        public void initialize(Context context) {
        }

        @Override
        public void getToken(Consumer<PushTokenInfo> callback) {
            // Answers null, the "no token" case.
            callback.accept(null);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MRGServiceImpl.setAppContext(app);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MRGServiceParams params = MRGServiceParams.init("1", "secret", MRGSPlatform.ANDROID);
        // initialize must report success, or the tests would run with no center.
        assertTrue(NotificationCenterImpl.initialize(app, params, NotificationDiagnostic.class, NO_TOKEN));
        MRGSNotificationCenter.getInstance().enableNotifications(1);
        MRGSNotificationCenter.getInstance().setRemoteDelegate(recorder);
    }

    /**
     * ref and aps are always put; params only when non-null, so a push without params has no
     * "params" key.
     */
    private static Map<String, String> push(String ref, String aps, String params) {
        Map<String, String> data = new HashMap<>();
        data.put("ref", ref);
        data.put("aps", aps);
        if (params != null) {
            data.put("params", params);
        }
        return data;
    }

    @Test
    public void remotePushReachesDelegateAndTrayWithApsAndParams() {
        // aps carries title, alert, channelid and badge; params carries gift and vibrate.
        assertTrue(FirebaseMessagingService.deliver(app, push("42",
                "{\"title\":\"Gift\",\"alert\":\"Come back\",\"channelid\":\"news\",\"badge\":3}",
                "{\"gift\":\"gold\",\"vibrate\":false}")));

        assertEquals(1, received.size());
        Object[] call = received.get(0);
        assertEquals(42, call[0]);
        assertEquals("Gift", call[1]);
        assertEquals("Come back", call[2]);
        assertEquals("gold", ((MRGSMap) call[3]).get("gift"));
        assertEquals(false, call[4]);

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Shown under tag mrgs.notification.remote with id 42 from ref; channelid becomes the
        // channel and badge the number.
        Notification shown = shadowOf(nm).getNotification("mrgs.notification.remote", 42);
        assertEquals("news", shown.getChannelId());
        assertEquals("Gift", shadowOf(shown).getContentTitle().toString());
        assertEquals("Come back", shadowOf(shown).getContentText().toString());
        assertEquals(3, shown.number);
    }

    @Test
    public void remotePushWithoutParseableApsIsDropped() {
        // aps that is not JSON: no delegate call and nothing in the tray.
        FirebaseMessagingService.deliver(app, push("5", "not json", null));

        assertTrue(received.isEmpty());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void remoteSwitchOffDropsPushesAndLeavesLocalOn() {
        MRGSNotificationCenter center = MRGSNotificationCenter.getInstance();
        // After disabling 3, type 2 stays enabled while 1 reads disabled.
        center.disableNotifications(3);

        FirebaseMessagingService.deliver(app, push("6", "{\"alert\":\"x\"}", null));

        assertTrue(received.isEmpty());
        assertTrue(center.isNotificationsEnabled(2));
        assertFalse(center.isNotificationsEnabled(1));
        // The switch is kept for the next start.
        NotificationCenterState restored = new NotificationCenterState();
        // A new state object restored with true reads back the saved switches.
        restored.restoreState(true);
        assertFalse(restored.isNotificationsEnabled(3));
        assertTrue(restored.isNotificationsEnabled(2));
    }

    @Test
    public void eventsQueuedWithoutDelegateAreKeptAcrossStartsAndReplayedOnce() {
        MRGSMap payload = new MRGSMap();
        payload.put("k", "v");
        // No delegate is set, so the event is queued under the name QueueTest.
        new MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter("QueueTest")
                .receivedNotification(7, "t", "m", payload, true);

        // The next start reads the queue from its file and hands it to the delegate.
        MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter next =
                new MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter("QueueTest");
        // Setting the delegate replays the queued event from its file.
        next.setDelegate(recorder);
        assertEquals(1, received.size());
        assertEquals(7, received.get(0)[0]);
        assertEquals("v", ((MRGSMap) received.get(0)[3]).get("k"));
        assertEquals(true, received.get(0)[4]);

        // A third wrapper finds the queue empty, so received stays at one: the replay consumed it.
        new MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter("QueueTest").setDelegate(recorder);
        assertEquals(1, received.size());
    }

    /** Counts the tokens reported as sent. */
    static final class SentTokens extends NotificationDiagnosticInfo {
        /**
         * Volatile because the test thread polls it while sendPushTokenToServer increments it;
         * getDiagnosticInfo(SentTokens.class) supplies the instance.
         */
        volatile int sent;

        private SentTokens() {
        }

        @Override
        public void initialized() {
        }

        @Override
        public void sendPushTokenToServer() {
            sent++;
        }

        @Override
        public String getIntegrationResult() {
            return "";
        }
    }

    @Test
    public void tokenStoredWhileServiceNotReadyIsSentWhenProviderHasNone() throws Exception {
        // The token is stored before the service runs.
        NotificationHandler.INSTANCE.onNewToken(app, new PushTokenInfo("google", "early-token"), SentTokens.class);
        assertEquals("early-token", NotificationTokenStore.getPushToken().getToken());

        SentTokens diagnostic = games.my.mrgs.internal.integration.MRGSIntegrationCheck.getDiagnosticInfo(SentTokens.class);
        int before = diagnostic.sent;
        // runService returns before sending, so the test polls up to 100 times 50 ms, 5 s, for the
        // counter to change.
        NotificationHandler.runService(SentTokens.class);
        for (int i = 0; i < 100 && diagnostic.sent == before; i++) {
            Thread.sleep(50);
        }

        assertEquals(before + 1, diagnostic.sent);
        // After sending, the stored token is cleared.
        assertNull(NotificationTokenStore.getPushToken());
    }
}
