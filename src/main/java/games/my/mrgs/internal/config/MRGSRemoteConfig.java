/*
 * The abstract entry point for the remote config. It supplies a lazily created process-wide
 * instance backed by RemoteConfigImpl, and defines the operations for reading, refreshing and
 * listening for MRGSConfig updates.
 */
package games.my.mrgs.internal.config;

public abstract class MRGSRemoteConfig {
    public static final String TAG = MRGSRemoteConfig.class.getSimpleName();
    public static final String ACTION = "config";

    // instance -------------------------------------------------------------------------------------------------------
    private static volatile MRGSRemoteConfig instance = null;

    /**
     * Double-checked locking on a volatile field creates exactly one instance even under
     * concurrent first calls. The local copy means the common path reads the volatile field only
     * once.
     */
    public static MRGSRemoteConfig getInstance() {
        MRGSRemoteConfig localInstance = instance;
        if (localInstance == null) {
            synchronized (MRGSRemoteConfig.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new RemoteConfigImpl();
                }
            }
        }

        return localInstance;
    }

    public abstract MRGSConfig getConfig();

    public abstract boolean hasConfig();

    public abstract void updateConfig();

    public abstract void addOnUpdateConfigListener(OnUpdateConfigListener onUpdateConfigListener);

    public abstract boolean removeOnUpdateConfigListener(OnUpdateConfigListener onUpdateConfigListener);

    public abstract MRGSConfig getLatestConfig();

    public interface OnUpdateConfigListener {
        void onConfigUpdated(MRGSConfig config);
    }
}
