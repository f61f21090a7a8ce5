/*
 * Base for per-module diagnostics; subclasses must supply an integration-result text and may
 * override recommendations and settings, which default to empty or absent.
 */
package games.my.mrgs.internal.integration;

import androidx.annotation.NonNull;

/**
 * Class to collect MRGS diagnostic data.
 */
public abstract class DiagnosticInfo {

    @NonNull
    public abstract String getIntegrationResult();

    @NonNull
    public String getRecommendations() {
        return "";
    }

    @NonNull
    public String getSettingsInfo() {
        return "";
    }

    public boolean hasSettings() {
        return false;
    }
}
