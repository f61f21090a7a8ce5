package games.my.mrgs.internal.integration;

/**
 * Lets a module add its own fields to the integration-check request and read the result.
 */
public interface OnIntegrationInterceptor {

    void onInterceptRequest(CheckIntegrationRequest request);

    void onIntegrationResult(CheckIntegrationResult result);
}
