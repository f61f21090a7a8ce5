/*
 * Owns the single CoreDiagnostic instance and handles its failures by logging them and sending a
 * tracker event.
 */
package games.my.mrgs.internal.diagnostics

import games.my.mrgs.MRGSLog
import games.my.mrgs.tracker.MRGSTracker
import org.json.JSONObject
import java.util.concurrent.TimeUnit

internal object SelfDiagnostics {
    /**
     * checkTime is in milliseconds: one minute for the first two tests and three minutes for the
     * application run.
     */
    enum class Tests(val testName: String, val checkTime: Long) {
        CORE_INITIALIZATION("core_initialization", TimeUnit.MINUTES.toMillis(1)),
        TRACKING_SESSIONS("tracking_sessions", TimeUnit.MINUTES.toMillis(1)),
        APPLICATION_RUN("application_run", TimeUnit.MINUTES.toMillis(3)),
    }

    @JvmField
    val core = CoreDiagnostic(::onTestFailed)

    private fun onTestFailed(test: Tests, reason: String, diagnosticData: Map<String, Any?>) {
        // If converting the snapshot to JSON throws, an error is logged with the data shown as
        // unknown, and the event below is still tracked.
        try {
            val dataJson = JSONObject(diagnosticData)
            MRGSLog.warning("SelfDiagnostic: test: $test, reason: $reason, data: $dataJson")
        } catch (e: Exception) {
            MRGSLog.error("SelfDiagnostic: test: $test, reason: $reason, data: <unknown>", e)
        }

        val eventName = "mrgs_sdk_self_diagnostic"
        val eventParams: MutableMap<String, Any?> = mutableMapOf(
            "customString1" to eventName,
            "customString2" to test.testName,
            "customString3" to reason,
            "customParams" to diagnosticData,
        )

        MRGSTracker.trackEvent(eventName, eventParams)
    }
}
