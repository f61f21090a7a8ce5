/*
 * Process-wide IdClient for the advertising id that forwards each call to a delegate chosen by
 * init from the platform and the anonymization flag. getClient creates the wrapper with no
 * delegate. Until init runs, the query methods report the client as unavailable with no id, and
 * isInitialized stays false; OpenUDID checks that flag before it asks for an advertising id. init
 * also starts a background getInfo call whose result is discarded and whose errors are only
 * logged.
 */
package games.my.mrgs.internal.identifier;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.identifier.advertising.GoogleAdvertisingIdClient;
import games.my.mrgs.internal.identifier.advertising.HuaweiAdvertisingIdClient;
import games.my.mrgs.internal.utils.ThreadUtils;

public final class AdvertisingIdClientWrapper implements IdClient {

    private static final String TAG = AdvertisingIdClientWrapper.class.getSimpleName();

    @Nullable
    private static volatile AdvertisingIdClientWrapper instance;

    /**
     * Null until init; every init call replaces it, so a later call can switch the delegate.
     */
    @Nullable
    private IdClient advertisingIdClient;

    AdvertisingIdClientWrapper() {
    }

    /**
     * Package-private constructor that starts with the given delegate instead of none.
     */
    AdvertisingIdClientWrapper(IdClient advertisingIdClient) {
        this.advertisingIdClient = advertisingIdClient;
    }

    @NonNull
    public static IdClient getClient() {
        IdClient singleton = instance;
        if (singleton == null) {
            synchronized (AdvertisingIdClientWrapper.class) {
                singleton = instance;
                if (singleton == null) {
                    singleton = instance = new AdvertisingIdClientWrapper();
                }
            }
        }
        return singleton;
    }

    @VisibleForTesting
    public static boolean isInitialized() {
        // The cast holds because getClient only ever creates this class.
        AdvertisingIdClientWrapper client = (AdvertisingIdClientWrapper) getClient();
        return client.advertisingIdClient != null;
    }

    public static void init(@NonNull MRGSPlatform platform, boolean withAnonymization) {
        MRGSLog.function();
        AdvertisingIdClientWrapper client = (AdvertisingIdClientWrapper) getClient();
        // Anonymization takes precedence over the platform and always yields NoneIdClient.
        client.advertisingIdClient = withAnonymization ? new NoneIdClient() : createInstance(platform);
        client.update();
    }

    @NonNull
    private static IdClient createInstance(@NonNull MRGSPlatform platform) {
        // Every platform other than the two named here gets the default client.
        if (platform == MRGSPlatform.HUAWEI) {
            return HuaweiAdvertisingIdClient.getClient();
        } else if (platform == MRGSPlatform.FACEBOOK_CLOUD) {
            return new NoneIdClient();
        } else {
            return GoogleAdvertisingIdClient.getClient();
        }
    }

    @Override
    public boolean isAvailable(Context context) {
        return advertisingIdClient != null && advertisingIdClient.isAvailable(context);
    }

    @Override
    public String getId() {
        return advertisingIdClient != null ? advertisingIdClient.getId() : null;
    }

    @Override
    public boolean hasId() {
        return advertisingIdClient != null && advertisingIdClient.hasId();
    }

    @NonNull
    @Override
    public Info getInfo(Context context) throws Exception, NoClassDefFoundError {
        // With no delegate set this throws NullPointerException, so init must run first.
        return advertisingIdClient.getInfo(context);
    }

    private void update() {
        // Runs off the calling thread. Catching Throwable means a NoClassDefFoundError from the
        // delegate is logged like any other failure.
        ThreadUtils.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = MRGService.getAppContext();
                    getInfo(context);
                } catch (Throwable e) {
                    MRGSLog.vp(TAG + "couldn't update, cause: " + e.getMessage());
                }
            }
        });
    }
}
