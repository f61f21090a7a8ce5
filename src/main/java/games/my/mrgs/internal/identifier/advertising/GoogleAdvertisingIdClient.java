/*
 * Looks up the device advertising identifier through Google Play services and keeps it for the
 * life of one shared client. getClient returns that client. isAvailable checks once whether the
 * Google identifier class exists and Play services reports success, then caches the answer.
 * getInfo does the blocking lookup and caches its result, while getId and hasId only read that
 * cache, so they return null or false until getInfo has succeeded. The lazy state uses volatile
 * fields with double-checked locking.
 */
package games.my.mrgs.internal.identifier.advertising;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.MRGSReflection;
import games.my.mrgs.internal.identifier.IdClient;

public final class GoogleAdvertisingIdClient implements IdClient {

    private static final String CLASS_NAME = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    /**
     * Volatile so a thread taking the unlocked fast path in getClient sees a fully constructed
     * object, not a partly published one.
     */
    private static volatile IdClient instance;

    private volatile IdClient.Info info = null;

    /**
     * Three states: null means not yet checked, and true or false is the final answer. A false
     * recorded after an exception is also never rechecked.
     */
    private volatile Boolean isAvailable = null;

    public static IdClient getClient() {

        IdClient localInstance = instance;
        if (localInstance == null) {
            synchronized (GoogleAdvertisingIdClient.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new GoogleAdvertisingIdClient();
                }
            }
        }

        return localInstance;
    }

    GoogleAdvertisingIdClient() { }

    private static final class GoogleInfo implements IdClient.Info {

        private final String advertisingId;

        private final boolean isLimitAdTrackingEnabled;

        private GoogleInfo(AdvertisingIdClient.Info info) {
            this.advertisingId = info.getId();
            this.isLimitAdTrackingEnabled = info.isLimitAdTrackingEnabled();
        }

        @Override
        public String getId() {
            return advertisingId;
        }

        @Override
        public boolean isLimitAdTrackingEnabled() {
            return isLimitAdTrackingEnabled;
        }

        @Override
        public String toString() {

            return "GoogleAdvertising.Info{" +
                "advertisingId='" + advertisingId + '\'' +
                ", isLimitAdTrackingEnabled=" + isLimitAdTrackingEnabled +
                '}';
        }

    }

    @Override
    public boolean isAvailable(Context context) {
        Boolean isAvailableLocal = this.isAvailable;
        if (isAvailableLocal == null) {

            synchronized (this) {
                isAvailableLocal = this.isAvailable;
                if (isAvailableLocal == null) {

                    try {
                        // The && short-circuits, so Play services is queried only when the class
                        // exists. Any Throwable is caught below, such as NoClassDefFoundError when
                        // the Play services library is absent.
                        isAvailableLocal = MRGSReflection.isClassExists(CLASS_NAME) &&
                            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;

                        this.isAvailable = isAvailableLocal;
                    } catch (Throwable throwable) {
                        MRGSLog.warning("GAID is not available: cause: " + throwable);

                        isAvailableLocal = this.isAvailable = false;
                    }
                }
            }
        }

        return isAvailableLocal;
    }

    @Override
    public String getId() {
        final IdClient.Info info = this.info;
        return info != null ? info.getId() : null;
    }

    @Override
    public boolean hasId() {
        final IdClient.Info info = this.info;
        return info != null && info.getId() != null;
    }

    @Override
    public IdClient.Info getInfo(Context context) throws Exception, NoClassDefFoundError  {

        MRGSLog.function();

        // This read skips the lock once an Info is cached.
        IdClient.Info localInfo = info;
        if (localInfo != null) {
            return localInfo;
        }

        synchronized (this) {
            localInfo = info;
            if (localInfo != null) {
                return localInfo;
            }

            // If the lookup throws, the exception reaches the caller, info stays null, and the
            // next call tries again.
            info = localInfo = new GoogleInfo(AdvertisingIdClient.getAdvertisingIdInfo(context));

            return localInfo;
        }
    }

}
