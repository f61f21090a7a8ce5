package games.my.mrgs.internal.lifecycle;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Watches the app's activities and tells one listener when the app comes to the foreground or
 * goes to the background. The single instance is an ActivityLifecycleWatcher.
 */
public abstract class LifecycleWatcher {

    private static final class Holder {
        static final LifecycleWatcher INSTANCE = new ActivityLifecycleWatcher();
    }

    public static LifecycleWatcher getInstance() {
        return Holder.INSTANCE;
    }

    public abstract void setOnLifecycleListener(OnLifecycleListener lifecycleListener);

    public abstract Activity getCurrentActivity();

    public abstract boolean isApplicationActive();

    /**
     * The watcher's state, for diagnostics.
     */
    public abstract Map<String, Object> dump();

    public interface OnLifecycleListener {

        void onApplicationStarted(@NonNull Activity activity);

        void onActivityResumed(@NonNull Activity activity);

        void onActivityPaused(@NonNull Activity activity);

        void onApplicationStopped(@NonNull Activity activity);
    }
}
