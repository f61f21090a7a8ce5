/*
 * Records SDK startup milestones as boolean flags and runs three watchdogs on a main-thread
 * Handler: core initialization, session-tracking subscription and the applicationRun request. Each
 * starting call posts a failure Runnable delayed by its test's checkTime, and the matching
 * completing call removes it. If the completion never arrives, the Runnable reports the test to
 * onTestFailedListener with a nested snapshot of every flag plus the lifecycle watcher's dump.
 * Flags without a watchdog only enrich that snapshot.
 */
package games.my.mrgs.internal.diagnostics

import android.os.Handler
import android.os.Looper
import games.my.mrgs.internal.diagnostics.SelfDiagnostics.Tests
import games.my.mrgs.internal.lifecycle.ActivityLifecycleWatcher

internal class CoreDiagnostic(
    val onTestFailedListener: (Tests, String, Map<String, Any?>) -> Unit
) {
    /**
     * Bound to the main looper, so the failure Runnables run on the main thread whichever thread
     * armed them.
     */
    private val checkRunner = Handler(Looper.getMainLooper())

    //region init provider
    private var isInitProviderCalled = false
    private var isInitProviderCalledWithApp = false
    private var isInitProviderInitializedWatcher = false

    fun onInitProviderCalled() {
        isInitProviderCalled = true
    }

    fun onInitProviderCalledWithApp() {
        isInitProviderCalledWithApp = true
    }

    fun initProviderInitializedWatcher() {
        isInitProviderInitializedWatcher = true
    }
    //endregion

    //region Session watcher
    private var noWatcherMissedEvent = false
    private var hasWatcherMissedOneEvent = false
    private var hasWatcherMissedTwoEvents = false
    private var hasWatcherMissedEventBlocked = false

    fun noMissedEvent() {
        noWatcherMissedEvent = true
    }

    fun missedOneEvent() {
        hasWatcherMissedOneEvent = true
    }

    fun missedTwoEvents() {
        hasWatcherMissedTwoEvents = true
    }

    fun missedEventBlocked() {
        hasWatcherMissedEventBlocked = true
    }
    //endregion

    //region Core initialization
    private var isCoreInitializationCalled = false
    private var isCoreInitializationFinished = false

    fun onCoreInitializationCalled() {
        isCoreInitializationCalled = true
        // Example: if this is called at time T, the failure fires at T plus 60000 ms unless
        // onCoreInitializationFinished runs first. Calling this twice posts the same Runnable
        // twice, and one removeCallbacks cancels both.
        checkRunner.postDelayed(testCoreInitialization, Tests.CORE_INITIALIZATION.checkTime)
    }

    fun onCoreInitializationFinished() {
        isCoreInitializationFinished = true
        checkRunner.removeCallbacks(testCoreInitialization)
    }

    private fun testCoreInitializationFailed() {
        onTestFailedListener(
            Tests.CORE_INITIALIZATION,
            "core initialization was not finished",
            collectDiagnostic()
        )
    }

    /**
     * Held as one instance because removeCallbacks cancels only posts of this exact Runnable
     * object; a fresh lambda per call could not be removed.
     */
    private val testCoreInitialization = Runnable { testCoreInitializationFailed() }
    //endregion

    //region Track Sessions
    private var isSubscribeOnLifecycleCalled = false
    private var isOnAppStartCalled = false
    private var isOnActivityResumeCalled = false

    fun onSubscribeOnLifecycleCalled() {
        isSubscribeOnLifecycleCalled = true
        checkRunner.postDelayed(testSubscribeOnLifecycle, Tests.TRACKING_SESSIONS.checkTime)
    }

    fun onAppStartCalled() {
        isOnAppStartCalled = true
        // Only the app-start signal cancels this watchdog; onActivityResumeCalled merely sets a
        // flag for the snapshot.
        checkRunner.removeCallbacks(testSubscribeOnLifecycle)
    }

    fun onActivityResumeCalled() {
        isOnActivityResumeCalled = true
    }

    private fun testSubscribeOnLifecycleFailed() {
        onTestFailedListener(
            Tests.TRACKING_SESSIONS,
            "tracking session is broken",
            collectDiagnostic()
        )
    }

    private val testSubscribeOnLifecycle = Runnable { testSubscribeOnLifecycleFailed() }
    //endregion

    //region Check applicationRun flow
    private var isApplicationRunCalled = false
    private var isApplicationRunWithDeviceIdCalled = false
    private var isApplicationRunRequestCalled = false
    private var isApplicationRunResponseSuccess = false
    private var isApplicationRunResponseFailed = false

    fun onApplicationRunCalled() {
        // Guarded so repeated calls do not queue extra copies of the three-minute watchdog.
        if (!isApplicationRunCalled) {
            isApplicationRunCalled = true
            checkRunner.postDelayed(testApplicationRun, Tests.APPLICATION_RUN.checkTime)
        }
    }

    fun onApplicationRunWithDeviceIdCalled() {
        isApplicationRunWithDeviceIdCalled = true
    }

    fun onApplicationRunRequestCalled() {
        // Flags stay true once set, so this watchdog can be armed and cancelled at most once per
        // instance.
        if (!isApplicationRunRequestCalled) {
            isApplicationRunRequestCalled = true
            checkRunner.removeCallbacks(testApplicationRun)
        }
    }

    private fun testApplicationRunFailed(reason: String? = null) {
        val data = collectDiagnostic()

        // A null or empty reason leaves the server-response entry out. collectDiagnostic returns a
        // fresh mutable map, so adding to it changes no shared state.
        if (!reason.isNullOrEmpty()) {
            data["application_run_server_response"] = reason
        }

        onTestFailedListener(
            Tests.APPLICATION_RUN,
            "applicationRun was not sent",
            data
        )
    }

    private val testApplicationRun = Runnable { testApplicationRunFailed() }
    //endregion

    private fun collectDiagnostic(): MutableMap<String, Any?> = mutableMapOf(
        "init_provider" to mutableMapOf(
            "init_called" to isInitProviderCalled,
            "with_application" to isInitProviderCalledWithApp,
            "session_watcher_initialization_called" to isInitProviderInitializedWatcher,
        ),
        "session_watcher" to mutableMapOf(
            "no_missed_event" to noWatcherMissedEvent,
            "missed_one_event" to hasWatcherMissedOneEvent,
            "missed_two_events" to hasWatcherMissedTwoEvents,
            "missed_event_blocked" to hasWatcherMissedEventBlocked,
            "dump" to ActivityLifecycleWatcher.getInstance().dump()
        ),
        "core" to mutableMapOf(
            "initialization_called" to isCoreInitializationCalled,
            "initialization_finished" to isCoreInitializationFinished,
            "session_tracking_subscribed" to isSubscribeOnLifecycleCalled,
            "on_app_start_called" to isOnAppStartCalled,
            "on_activity_resume_called" to isOnActivityResumeCalled,
        ),
        "application_run" to mutableMapOf(
            "called" to isApplicationRunCalled,
            "with_device_id" to isApplicationRunWithDeviceIdCalled,
            "request_called" to isApplicationRunRequestCalled,
            "response_success" to isApplicationRunResponseSuccess,
            "response_failed" to isApplicationRunResponseFailed,
        )
    )
}
