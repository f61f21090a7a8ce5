package games.my.mrgs.internal;

import androidx.annotation.Nullable;

import games.my.mrgs.internal.api.HostProvider;
import games.my.mrgs.utils.MRGSStringUtils;

/**
 * Builds the backend's URLs. By default they go over https to HostProvider's current host, and
 * the REST ones (OAuth included) to its API host (ApiUtils.toApiHost); HostProvider picks the host
 * by pinging its host list. After setHost(url) every URL is built from that url, scheme and port
 * included, and HostProvider's pinging and host swapping are turned off.
 * REST paths are /v1/{appId}/{endpoint}/: ApiUtils.replaceProjectId reads the appId as the second
 * segment and TransferUtils makes the action from the segments after it.
 */
public final class MRGSHostImpl implements MRGSHost {
    private static final String DEFAULT_SCHEME = "https://";
    private static final String SCHEME_SEPARATOR = "://";

    private static final String API_PATH = "/api/";
    private static final String GEO_PATH = "/geo/";
    private static final String OAUTH_PATH = "/oauth/token/";
    private static final String REST_PATH = "/v1/";
    private static final String CONFIG_ENDPOINT = "config/";
    private static final String METRICS_ENDPOINT = "event/metrics/add/";
    private static final String PAYMENTS_NOTIFY_ENDPOINT = "payments/notify/";
    private static final String PAYMENTS_GOOGLE_ENDPOINT = "payments/android/add/";

    /**
     * The url given to setHost without a trailing "/", e.g. "http://localhost:8080"; null for the
     * default hosts.
     */
    @Nullable
    private volatile String customBase;

    public MRGSHostImpl() {
    }

    public void setHost(@Nullable String host) {
        if (MRGSStringUtils.isEmpty(host)) {
            boolean wasCustom = customBase != null;
            customBase = null;
            if (wasCustom) {
                HostProvider.getInstance().enable();
            }
            return;
        }

        String base = host.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        if (!base.contains(SCHEME_SEPARATOR)) {
            base = DEFAULT_SCHEME + base;
        }
        customBase = base;
        HostProvider.getInstance().disable();
    }

    @Override
    public String getScheme() {
        String base = customBase;
        if (base == null) {
            return DEFAULT_SCHEME;
        }
        return base.substring(0, base.indexOf(SCHEME_SEPARATOR) + SCHEME_SEPARATOR.length());
    }

    @Override
    public String getAPI() {
        return mainBase() + API_PATH;
    }

    @Override
    public String getSSLAPI() {
        return mainBase() + API_PATH;
    }

    @Override
    public String getGEO() {
        return mainBase() + GEO_PATH;
    }

    @Override
    public String getOauth() {
        return apiBase() + OAUTH_PATH;
    }

    @Override
    public String getConfig(String appId) {
        return makeEndpoint(appId, CONFIG_ENDPOINT);
    }

    @Override
    public String getMetrics(String appId) {
        return makeEndpoint(appId, METRICS_ENDPOINT);
    }

    @Override
    public String paymentsNotify(String appId) {
        return makeEndpoint(appId, PAYMENTS_NOTIFY_ENDPOINT);
    }

    @Override
    public String paymentsGoogle(String appId) {
        return makeEndpoint(appId, PAYMENTS_GOOGLE_ENDPOINT);
    }

    /**
     * The endpoint may come with or without its leading and trailing "/": "email/add" and
     * "/email/add/" give the same URL.
     */
    @Override
    public String makeEndpoint(String appId, String endpoint) {
        String path = endpoint.startsWith("/") ? endpoint.substring(1) : endpoint;
        if (!path.endsWith("/")) {
            path += "/";
        }
        return apiBase() + REST_PATH + appId + "/" + path;
    }

    private String mainBase() {
        String base = customBase;
        return base != null ? base : DEFAULT_SCHEME + HostProvider.getInstance().getCurrentHost();
    }

    private String apiBase() {
        String base = customBase;
        return base != null ? base : DEFAULT_SCHEME + HostProvider.getInstance().getCurrentApiHost();
    }
}
