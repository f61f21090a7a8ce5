/*
 * Abstract application facade: callers obtain one shared instance through getInstance, which
 * lazily builds MRGSApplicationImpl, and then read app identity, version, install time and
 * launcher icon or trigger sharing. The negative constants are result codes for those operations.
 */
package games.my.mrgs;

import android.content.Context;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.MRGSApplicationImpl;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.Date;

public abstract class MRGSApplication {
    @MRGSInternalUse
    public static final int ALREADY_RUNNING = -1;
    @MRGSInternalUse
    public static final int NO_CONTENT = -2;
    @MRGSInternalUse
    public static final int FILE_PROVIDER_NOT_FOUND = -3;

    @MRGSInternalUse
    public static MRGSApplication getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the locked second check stops two threads creating two.
        if (instance == null) {
            synchronized (MRGSApplication.class) {
                if (instance == null) {
                    instance = new MRGSApplicationImpl();
                }
            }
        }

        return instance;
    }

    @MRGSInternalUse
    public MRGSApplication() {

    }

    @MRGSPublic
    public abstract int getLauncherIconId(@NonNull Context context);

    @MRGSPublic
    public abstract MRGSMap getDictionary();

    @MRGSInternalUse
    @NonNull
    public abstract String getAppId();

    @MRGSInternalUse
    @NonNull
    public abstract String getAppSecret();

    @MRGSInternalUse
    @NonNull
    public abstract String getApplicationVersion();

    @MRGSInternalUse
    @NonNull
    public abstract String getApplicationBundleName();

    @MRGSInternalUse
    @NonNull
    public abstract String getApplicationBuild();

    @MRGSInternalUse
    @NonNull
    public abstract String getPackageName();

    @MRGSInternalUse
    public abstract long getInstallTime();

    /**
     * The receiver form reports the share outcome or an error; the other overload takes no
     * callback.
     */
    @MRGSInternalUse
    public abstract void share(@NonNull Context activity, @NonNull MRGSShareOptions options, @NonNull BiConsumer<MRGSShareResult, MRGSError> receiver);

    @MRGSInternalUse
    public abstract void share(@NonNull Context activity, @NonNull MRGSShareOptions options);

    @MRGSInternalUse
    public abstract void markAsUpdated(@NonNull Date date);

    /**
     * volatile is required for the double-checked locking in getInstance to publish the instance
     * safely.
     */
    private static volatile MRGSApplication instance = null;
}
