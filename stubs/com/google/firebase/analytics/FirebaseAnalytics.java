// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), which is not
// served here. It sends nothing: it keeps the events, user properties and consent it is given so
// that a test can read them back, and gives an app instance id that stays for the install.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FirebaseAnalytics {

    public static final class Param {
        public static final String CONTENT = "content";
        public static final String CURRENCY = "currency";
        public static final String QUANTITY = "quantity";
        public static final String VALUE = "value";

        private Param() {}
    }

    public static final class Event {
        public static final String PURCHASE = "purchase";

        private Event() {}
    }

    public enum ConsentType {
        AD_STORAGE,
        ANALYTICS_STORAGE,
        AD_USER_DATA,
        AD_PERSONALIZATION
    }

    public enum ConsentStatus {
        GRANTED,
        DENIED
    }

    /**
     * One logged event; params is a copy of the bundle given, or null.
     */
    public static final class LoggedEvent {
        public final String name;
        @Nullable
        public final Bundle params;

        LoggedEvent(String name, @Nullable Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static final String PREFS = "com.google.firebase.analytics.standin";
    private static final String APP_INSTANCE_ID_KEY = "app_instance_id";

    private static FirebaseAnalytics instance;

    private final Context context;
    private final List<LoggedEvent> events = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);
    /**
     * Held in memory only, so each new instance starts enabled, unlike Firebase, which keeps this
     * setting across app sessions.
     */
    private boolean collectionEnabled = true;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    @NonNull
    public static synchronized FirebaseAnalytics getInstance(@NonNull Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new FirebaseAnalytics(appContext);
        }
        return instance;
    }

    /**
     * Events logged while collection is disabled are dropped.
     */
    public synchronized void logEvent(@NonNull String name, @Nullable Bundle params) {
        if (collectionEnabled) {
            events.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
        }
    }

    /**
     * A null value clears the property.
     */
    public synchronized void setUserProperty(@NonNull String name, @Nullable String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    @NonNull
    public Task<String> getAppInstanceId() {
        // The id comes back as a task that has already finished, where Firebase's task may
        // complete later.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (FirebaseAnalytics.class) {
            String id = prefs.getString(APP_INSTANCE_ID_KEY, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(APP_INSTANCE_ID_KEY, id).commit();
            }
            return Tasks.forResult(id);
        }
    }

    public synchronized void setConsent(@NonNull Map<ConsentType, ConsentStatus> consentSettings) {
        consent.putAll(consentSettings);
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    // What the stand-in was sent, for tests.

    @NonNull
    public synchronized List<LoggedEvent> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    @NonNull
    public synchronized Map<String, String> getUserProperties() {
        return new HashMap<>(userProperties);
    }

    @NonNull
    public synchronized Map<ConsentType, ConsentStatus> getConsent() {
        return new EnumMap<>(consent);
    }

    public synchronized boolean isAnalyticsCollectionEnabled() {
        return collectionEnabled;
    }
}
