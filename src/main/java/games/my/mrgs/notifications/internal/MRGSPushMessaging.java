/*
 * Static holder for the app's push backend, which it wraps and calls through. One init picks
 * Huawei, Facebook Cloud or Google by platform and falls back to FakePushMessaging if creating the
 * backend throws; the other init takes a given backend. getInstance returns null until an init has
 * run. Every call goes unchanged to the wrapped backend.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.notifications.internal.facebook.FacebookPushMessaging;
import games.my.mrgs.notifications.internal.google.GooglePushMessaging;
import games.my.mrgs.notifications.internal.huawei.HuaweiPushMessaging;
import games.my.mrgs.utils.optional.Consumer;

public class MRGSPushMessaging implements PushMessaging {

    private static final String TAG = MRGSPushMessaging.class.getSimpleName();
    /**
     * Each init call replaces it with a new wrapper.
     */
    private static MRGSPushMessaging instance;

    private final PushMessaging pushMessaging;

    private MRGSPushMessaging(PushMessaging pushMessaging) {
        this.pushMessaging = pushMessaging;
    }

    public static PushMessaging getInstance() {
        return instance;
    }

    public static void init(MRGSPlatform platform) {
        MRGSLog.function();
        instance = new MRGSPushMessaging(createInstance(platform));
    }

    public static void init(PushMessaging pushMessaging) {
        MRGSLog.function();
        instance = new MRGSPushMessaging(pushMessaging);
    }

    static private PushMessaging createInstance(MRGSPlatform platform){
        // Catching Throwable also covers errors such as NoClassDefFoundError raised while creating
        // a backend.
        try {
            if(platform == MRGSPlatform.HUAWEI) {
                return new HuaweiPushMessaging();
            }
            else if(platform == MRGSPlatform.FACEBOOK_CLOUD) {
                return new FacebookPushMessaging();
            }
            else {
                // Any other platform, null included, gets the Google backend.
                return new GooglePushMessaging();
            }
        } catch (final Throwable e) {
            MRGSLog.vp(TAG + " createInstance, failed: " + e);
            return new FakePushMessaging();
        }
    }

    @Override
    public void initialize(@NonNull Context context) {
        pushMessaging.initialize(context);
    }

    @Override
    public void getToken(@NonNull Consumer<PushTokenInfo> callback) {
        pushMessaging.getToken(callback);
    }
}
