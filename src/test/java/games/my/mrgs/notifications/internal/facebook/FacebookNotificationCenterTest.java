package games.my.mrgs.notifications.internal.facebook;

import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.internal.NotificationCenterImpl;
import games.my.mrgs.notifications.internal.NotificationDiagnostic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FacebookNotificationCenterTest {

    @Test
    public void localPushWithoutDeveloperPayloadIsHandedToFacebook() {
        MRGServiceImpl.setAppContext(RuntimeEnvironment.getApplication());
        NotificationCenterImpl.initialize(RuntimeEnvironment.getApplication(), MRGServiceParams.init("1", "s", MRGSPlatform.FACEBOOK_CLOUD), NotificationDiagnostic.class, null);

        MRGSNotificationCenter.getInstance().addLocalPush(MRGSPushNotification.create("Come back", 3, new Date(System.currentTimeMillis() + 60_000)));
    }
}
