/*
 * Builds the outgoing integration-check request. The action name goes into the GET parameters and
 * the platform into the POST parameters, and callers may add more POST entries before the request
 * is queued.
 */
package games.my.mrgs.internal.integration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.MRGSRequest;

/**
 * Request for checkIntegration method.
 */
public final class CheckIntegrationRequest extends MRGSRequest {

    /**
     * Also serves as the key under which MRGSIntegrationCheck registers and unregisters the
     * transfer delegate for this request.
     */
    public static final String ACTION_INTEGRATION = "checkIntegration";
    static final String ACTION_KEY = "action";
    static final String PLATFORM_KEY = "platform";

    private CheckIntegrationRequest(@NonNull String platform) {
        mGet.put(ACTION_KEY, ACTION_INTEGRATION);
        mPost.put(PLATFORM_KEY, platform);
    }

    @NonNull
    public static CheckIntegrationRequest createRequest(@NonNull String platform) {
        return new CheckIntegrationRequest(platform);
    }

    public void addPostParam(@NonNull String key, @Nullable Object value) {
        mPost.put(key, value);
    }
}
