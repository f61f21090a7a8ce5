package games.my.mrgs;

public interface MRGSIntegrationCheckResult {
    enum Status {
        PASSED,
        FAILED,
        /** The check runs only in debug mode. */
        DISABLED
    }

    Status getStatus();

    /** The text report of the check. */
    String getCheckResult();
}
