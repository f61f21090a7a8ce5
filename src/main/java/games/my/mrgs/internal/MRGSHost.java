/*
 * Implemented by MRGSHostImpl. The appId methods return REST URLs of the form
 * /v1/{appId}/{endpoint}/ under the API host, while getAPI and getGEO use the main host.
 */
package games.my.mrgs.internal;

/**
 * The backend's URLs. getScheme() ends with "://".
 */
public interface MRGSHost {
    String getScheme();

    String getAPI();

    String getSSLAPI();

    String getGEO();

    String getOauth();

    String getConfig(String appId);

    String getMetrics(String appId);

    String paymentsNotify(String appId);

    String paymentsGoogle(String appId);

    String makeEndpoint(String appId, String endpoint);
}
