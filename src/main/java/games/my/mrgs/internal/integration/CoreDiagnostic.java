/*
 * Records whether billing was enabled and whether a purchase was reported, and turns the absence
 * of both into one recommendation line. It adds nothing to the integration-result section.
 */
package games.my.mrgs.internal.integration;

import androidx.annotation.NonNull;

/**
 * Class to collect MRGService core diagnostic data.
 */
public final class CoreDiagnostic extends DiagnosticInfo {

    private static final String TAG = "MRGService (core)";

    private boolean isBillingEnabled;
    private boolean isAddPurchaseCalled;

    /**
     * Private; MRGSIntegrationCheck.getDiagnosticInfo creates the shared instance reflectively.
     */
    private CoreDiagnostic() {
        // do nothing
    }

    public void billingEnabled() {
        isBillingEnabled = true;
    }

    public void addPurchase() {
        isAddPurchaseCalled = true;
    }

    @NonNull
    @Override
    public String getIntegrationResult() {
        return "";
    }

    @NonNull
    @Override
    public String getRecommendations() {
        String recommendations = "";

        // The hint appears only when neither flag was set; either call on its own suppresses it.
        if (!isBillingEnabled && !isAddPurchaseCalled) {
            recommendations += "If You are not using MRGS Billing API, please provide purchase info with method MRGSMetrics#addPurchase(MRGSPurchaseEvent).\n";
        }

        return recommendations;
    }
}
