/*
 * Tracks whether the app is in the foreground from Android activity callbacks and passes each
 * change to one listener, replaying start and resume events that happened before the listener was
 * set. Start and stop callbacks share a count of started activities: the first start becomes an
 * application start and the stop that brings the count back to zero becomes an application stop.
 * Each callback records the last event, and resume (or the first start) records the current
 * activity. setOnLifecycleListener uses these three values to choose what to replay, and dump
 * reports the same state.
 */
package games.my.mrgs.internal.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import games.my.mrgs.internal.diagnostics.SelfDiagnostics;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityLifecycleWatcher extends LifecycleWatcher {

    private static final String TAG = ActivityLifecycleWatcher.class.getSimpleName();

    private Activity currentActivity;
    private OnLifecycleListener lifecycleListener;
    /**
     * Null until the first callback arrives; sendMissedEvents treats null as nothing to replay.
     */
    private volatile LifecycleEvent lastEvent = null;
    /**
     * Count of activities that have started and not yet stopped; a value above zero means the app
     * is active.
     */
    private final AtomicInteger activitiesCount = new AtomicInteger(0);

    /**
     * Snapshot of dump() taken the first time replay is blocked; it is kept once and nested in
     * later dumps.
     */
    private Map<String, Object> blockingCondition = null;

    /**
     * Callbacks only arrive after this call, and each call registers another adapter that updates
     * the same count.
     */
    public void registerActivityLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {

            @Override
            public void onActivityStarted(final Activity activity) {
                Log.d(TAG, "onActivityStarted with activity: " + activity);
                lastEvent = LifecycleEvent.ON_START;
                // getAndIncrement returns the count before adding, so only the 0→1 step is a
                // launch: A starts (0→1, launch), then B starts (1→2, no launch).
                final boolean isApplicationLaunching = activitiesCount.getAndIncrement() == 0;
                if (isApplicationLaunching) {
                    currentActivity = activity;
                    if (lifecycleListener != null) {
                        lifecycleListener.onApplicationStarted(activity);
                    }
                }
            }

            @Override
            public void onActivityResumed(final Activity activity) {
                Log.d(TAG, "onActivityResumed with activity: " + activity);
                lastEvent = LifecycleEvent.ON_RESUME;
                // Resume always overwrites the activity, so it follows the foreground one; start
                // sets it only on launch.
                currentActivity = activity;
                if (lifecycleListener != null) {
                    lifecycleListener.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(final Activity activity) {
                Log.d(TAG, "onActivityPaused with activity: " + activity);
                lastEvent = LifecycleEvent.ON_PAUSE;
                if (lifecycleListener != null) {
                    lifecycleListener.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(final Activity activity) {
                Log.d(TAG, "onActivityStopped with activity: " + activity);
                lastEvent = LifecycleEvent.ON_STOP;
                // Only reaching zero is a background move: B stops after A (2→1, nothing), then A
                // stops (1→0, application stopped); currentActivity is left set.
                final int count = activitiesCount.decrementAndGet();
                final boolean isBgTransition = count == 0;
                if (isBgTransition && lifecycleListener != null) {
                    lifecycleListener.onApplicationStopped(activity);
                }
            }
        });
    }

    @Override
    public void setOnLifecycleListener(final OnLifecycleListener lifecycleListener) {
        Log.d(TAG, "setOnLifecycleListener: " + lifecycleListener);

        this.lifecycleListener = lifecycleListener;
        // Replays what the listener missed; passing null only records the no-missed-event
        // diagnostic.
        sendMissedEvents();
    }

    private void sendMissedEvents() {
        final boolean shouldSendApplicationStarted;
        final boolean shouldSendActivityResumed;

        // Nothing can be replayed without a listener, an activity seen and an event recorded.
        if (lifecycleListener == null || currentActivity == null || lastEvent == null) {
            SelfDiagnostics.core.noMissedEvent();
            shouldSendApplicationStarted = false;
            shouldSendActivityResumed = false;
        } else if (lastEvent == LifecycleEvent.ON_RESUME
                || (activitiesCount.get() > 0 && lastEvent == LifecycleEvent.ON_STOP)) {
            // Resumed last, or stopped while other activities are still started, means the app is
            // in the foreground: the listener gets both start and resume.
            SelfDiagnostics.core.missedTwoEvents();
            shouldSendApplicationStarted = true;
            shouldSendActivityResumed = true;
        } else if (lastEvent == LifecycleEvent.ON_START
                || (activitiesCount.get() > 0 && lastEvent == LifecycleEvent.ON_PAUSE)) {
            // Started but not resumed, or paused while activities remain started: only start is
            // replayed.
            SelfDiagnostics.core.missedOneEvent();
            shouldSendApplicationStarted = true;
            shouldSendActivityResumed = false;
        } else {
            // What is left is pause or stop with a count of zero, so the app is in the background
            // and nothing is replayed.
            SelfDiagnostics.core.missedEventBlocked();
            shouldSendApplicationStarted = false;
            shouldSendActivityResumed = false;
            if (blockingCondition == null) {
                blockingCondition = dump();
            }
        }

        // Start is sent before resume, the same order the live callbacks produce.
        if (shouldSendApplicationStarted) {
            lifecycleListener.onApplicationStarted(currentActivity);
        }
        if (shouldSendActivityResumed) {
            lifecycleListener.onActivityResumed(currentActivity);
        }
    }

    @Override
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public boolean isApplicationActive() {
        return activitiesCount.get() > 0;
    }

    @Override
    public Map<String, Object> dump() {
        // Reads each shared field once, so the null check and the use see the same value.
        final Activity activity = currentActivity;
        final LifecycleEvent event = lastEvent;

        final Map<String, Object> dump = new HashMap<>();
        dump.put("currentActivity", activity != null ? activity.getClass().getName() : null);
        dump.put("activitiesCount", activitiesCount.get());
        dump.put("lastEvent", event != null ? event.name() : null);
        if (blockingCondition != null) {
            dump.put("blockingCondition", blockingCondition);
        }
        return dump;
    }
}
