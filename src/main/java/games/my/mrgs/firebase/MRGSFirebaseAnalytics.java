package games.my.mrgs.firebase;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

import games.my.mrgs.firebase.internal.FirebaseAnalyticsImpl;
import games.my.mrgs.utils.optional.Consumer;

import java.util.Map;

public abstract class MRGSFirebaseAnalytics {

    /**
     * volatile so a thread reading outside the lock sees a fully constructed instance, which the
     * double-checked locking in getInstance depends on.
     */
    private static volatile MRGSFirebaseAnalytics instance;

    protected static String TAG = MRGSFirebaseAnalytics.class.getSimpleName();

    public MRGSFirebaseAnalytics() {}

    @NonNull
    public static MRGSFirebaseAnalytics getInstance() {
        // Read the field once into a local so the common path costs a single volatile read.
        MRGSFirebaseAnalytics s = instance;
        if (s == null) {
            synchronized (MRGSFirebaseAnalytics.class) {
                s = instance;
                if (s == null) {
                    // This always creates FirebaseAnalyticsImpl. MRGSFirebaseModule casts the
                    // result to that type, so returning any other subclass here would break it.
                    s = instance = new FirebaseAnalyticsImpl();
                }
            }
        }
        return s;
    }

    /**
     * Sends event after the user finishes successfully.
     * @param name - The event name or function detail.
     * @param params - A parameters string dictionary in HashMap<String, Object>.
     */
    public abstract void sendEvent(@NonNull String name, @NonNull Map<String, Object> params);

    /**
     * Sends event after user finishes successfully.
     * @param name - The event name or function detail.
     * @param params - A Bundle.
     */
    public abstract void sendEvent(@NonNull String name, @NonNull Bundle params);

    /**
     * Sends user properties.
     *
     * @param key User property key
     * @param value User property value
     */
    public abstract void setUserProperty(@NonNull String key, @NonNull String value);

    /**
     * Get Firebase Application instance id.
     *
     * @param callback Callback to receive the value
     */
    public abstract void getAppInstanceId(@NonNull Consumer<String> callback);

    /**
     * Set Firebase Analytics Consent settings.
     *
     * @param consentSettings User consent settings.
     * To see Google doc with description of settings,
     * see <a href="https://firebase.google.com/docs/reference/android/com/google/firebase/analytics/FirebaseAnalytics.ConsentType?hl=en#public-static-final-type-name">docs</a>
     */
    public abstract void setConsent(@NonNull Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings);

    /**
     * Sets whether analytics collection is enabled for this app installation.
     *
     * <p>By default, analytics collection is enabled if Google Play services is present. When
     * disabled, analytics data will not be sent to the Firebase backend. You can override this setting
     * at any time.
     *
     * <p>This setting is persisted across app sessions. By default it's enabled.
     *
     * @param enabled {@code true} to enable analytics collection, {@code false} to disable analytics
     *     collection.
     */
    public abstract void setAnalyticsCollectionEnabled(boolean enabled);
}
