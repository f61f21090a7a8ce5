/*
 * Process-wide IdClient for the vendor id that forwards each call to a delegate chosen by init.
 * getClient creates the wrapper with no delegate. Until init runs, the query methods report the
 * client as unavailable with no id, and isInitialized stays false; OpenUDID requires this to be
 * true before it asks for ids. init also starts a background getInfo call whose result is
 * discarded and whose errors are only logged.
 */
package games.my.mrgs.internal.identifier;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.identifier.vendor.GoogleVendorIdClient;
import games.my.mrgs.internal.identifier.vendor.HuaweiVendorIdClient;
import games.my.mrgs.internal.utils.ThreadUtils;

public class VendorIdClientWrapper implements IdClient {

    private static final String TAG = VendorIdClientWrapper.class.getSimpleName();

    @Nullable
    private static volatile VendorIdClientWrapper instance;

    /**
     * Null until init; every init call replaces it.
     */
    @Nullable
    private IdClient vendorIdClient;

    VendorIdClientWrapper() {
    }

    /**
     * Package-private constructor that starts with the given delegate instead of none.
     */
    VendorIdClientWrapper(IdClient vendorId) {
        this.vendorIdClient = vendorId;
    }

    @NonNull
    public static IdClient getClient() {
        IdClient singleton = instance;
        if (singleton == null) {
            synchronized (VendorIdClientWrapper.class) {
                singleton = instance;
                if (singleton == null) {
                    singleton = instance = new VendorIdClientWrapper();
                }
            }
        }
        return singleton;
    }

    @VisibleForTesting
    public static boolean isInitialized() {
        VendorIdClientWrapper client = (VendorIdClientWrapper) getClient();
        return client.vendorIdClient != null;
    }

    public static void init(@NonNull MRGSPlatform platform, boolean withAnonymization) {
        MRGSLog.function();
        VendorIdClientWrapper client = (VendorIdClientWrapper) getClient();
        // Anonymization takes precedence over the platform and always yields NoneIdClient.
        client.vendorIdClient = withAnonymization ? new NoneIdClient() : createInstance(platform);
        client.update();
    }

    @NonNull
    private static IdClient createInstance(@NonNull MRGSPlatform platform) {
        // Only ANDROID and HUAWEI get a real vendor client. Any other platform, including
        // FACEBOOK_CLOUD, gets NoneIdClient, so its vendor id is null.
        if (platform == MRGSPlatform.ANDROID) {
            return GoogleVendorIdClient.getClient();
        } else if (platform == MRGSPlatform.HUAWEI) {
            return HuaweiVendorIdClient.getClient();
        } else {
            return new NoneIdClient();
        }
    }

    @Override
    public boolean isAvailable(Context context) {
        return vendorIdClient != null && vendorIdClient.isAvailable(context);
    }

    @Override
    public String getId() {
        return vendorIdClient != null ? vendorIdClient.getId() : null;
    }

    @Override
    public boolean hasId() {
        return vendorIdClient != null && vendorIdClient.hasId();
    }

    @NonNull
    @Override
    public Info getInfo(Context context) throws Exception, NoClassDefFoundError {
        // With no delegate set this throws NullPointerException. OpenUDID calls it only after
        // isInitialized returns true.
        return vendorIdClient.getInfo(context);
    }

    private void update() {
        ThreadUtils.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = MRGService.getAppContext();
                    // The result is discarded. Catching Throwable means errors, including
                    // NoClassDefFoundError, are only logged.
                    getInfo(context);
                } catch (Throwable e) {
                    MRGSLog.vp(TAG + "couldn't update, cause: " + e.getMessage());
                }
            }
        });
    }
}
