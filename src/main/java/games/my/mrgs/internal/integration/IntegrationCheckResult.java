/*
 * Immutable pair of a status and the full report text, handed to the caller's consumer by the
 * integration check.
 */
package games.my.mrgs.internal.integration;

import games.my.mrgs.MRGSIntegrationCheckResult;

public final class IntegrationCheckResult implements MRGSIntegrationCheckResult {

    private final Status status;
    private final String checkResult;

    IntegrationCheckResult(Status status, String checkResult) {

        this.status = status;
        this.checkResult = checkResult;
    }

    /**
     * Returns the interface type, so callers depend only on MRGSIntegrationCheckResult.
     */
    public static MRGSIntegrationCheckResult newInstance(Status status, String checkResult) {

        return new IntegrationCheckResult(status, checkResult);
    }

    @Override
    public Status getStatus() {

        return status;
    }

    @Override
    public String getCheckResult() {

        return checkResult;
    }

    /**
     * The report text is quoted but not escaped, so a multi-line report appears inline as it is.
     */
    @Override
    public String toString() {
        return "MRGSIntegrationCheckResult{" +
                "status=" + status +
                ", checkResult='" + checkResult + '\'' +
                '}';
    }
}
