/*
 * Obtains the advertising identifier from Huawei Mobile Services and caches it in one shared
 * client. isAvailable decides once, from the presence of the Huawei identifier class and a
 * successful HMS availability check, whether the source can be used. getInfo runs the blocking
 * lookup the first time it succeeds and returns the stored Info afterwards. getId and hasId never
 * trigger a lookup; they only reflect what getInfo has already stored. Double-checked locking on
 * volatile fields keeps concurrent first calls from computing twice.
 */
package games.my.mrgs.internal.identifier.advertising;

import android.content.Context;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.MRGSReflection;
import games.my.mrgs.internal.identifier.IdClient;

public final class HuaweiAdvertisingIdClient implements IdClient {

    private static final String CLASS_NAME = "com.huawei.hms.ads.identifier.AdvertisingIdClient";

    /**
     * Volatile, because getClient reads it without the class lock on its fast path.
     */
    private static volatile IdClient instance;

    private volatile Info info = null;

    /**
     * Null until the first check finishes; after that it holds a fixed true or false, even a false
     * recorded because of an exception.
     */
    private volatile Boolean isAvailable = null;

    public static IdClient getClient() {

        IdClient localInstance = instance;
        if (localInstance == null) {
            synchronized (HuaweiAdvertisingIdClient.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new HuaweiAdvertisingIdClient();
                }
            }
        }

        return localInstance;
    }

    HuaweiAdvertisingIdClient() { }

    private static final class HuaweiInfo implements IdClient.Info {

        private final String advertisingId;

        private final boolean isLimitAdTrackingEnabled;

        private HuaweiInfo(AdvertisingIdClient.Info info) {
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

            return "HuaweiAdvertising.Info{" +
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
                        // The HMS availability call runs only if the class check passes. A missing
                        // HMS library surfaces as a Throwable that the catch turns into false.
                        isAvailableLocal = MRGSReflection.isClassExists(CLASS_NAME) &&
                                HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == ConnectionResult.SUCCESS;

                        this.isAvailable = isAvailableLocal;
                    } catch (Throwable throwable) {
                        MRGSLog.warning("OAID is not available, cause: " + throwable);

                        isAvailableLocal = this.isAvailable = false;
                    }
                }
            }

        }

        return isAvailableLocal;
    }

    @Override
    public String getId() {
        Info info = this.info;
        return info != null ? info.getId() : null;
    }

    @Override
    public boolean hasId() {
        // This returns false in two cases: no lookup has succeeded yet, or the stored Info holds a
        // null id.
        final Info info = this.info;
        return info != null && info.getId() != null;
    }

    @Override
    public Info getInfo(Context context) throws Exception, NoClassDefFoundError {

        MRGSLog.function();

        Info localInfo = info;
        if (localInfo != null) {
            return localInfo;
        }

        synchronized (this) {
            localInfo = info;
            if (localInfo != null) {
                return localInfo;
            }

            // A failing lookup propagates its exception and stores nothing, so a later call
            // repeats the lookup.
            info = localInfo = new HuaweiInfo(AdvertisingIdClient.getAdvertisingIdInfo(context));

            return localInfo;
        }

    }

}
