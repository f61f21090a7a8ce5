/*
 * Keeps the Firebase module's enabled flag, set through setEnabled, and renders it as text for the
 * integration report.
 */
package games.my.mrgs.firebase.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.integration.DiagnosticInfo;

/**
 * Collects integration status for the Firebase module.
 */
public final class FirebaseDiagnostic extends DiagnosticInfo {

    private boolean isEnabled;

    private FirebaseDiagnostic() {
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    @NonNull
    @Override
    public String getIntegrationResult() {
        // Before any setEnabled call the flag is false, so the text reads isEnabled: false.
        return "MRGSFirebase{\n\tisEnabled: " + isEnabled + "\n}";
    }
}
