/*
 * Wraps the server's reply to the integration check. Four entries of the reply map are read once
 * at construction into immutable fields, and the map itself is kept for getOriginalResponse. Two
 * entries are integer flags turned into booleans, and two are strings that default to empty.
 */
package games.my.mrgs.internal.integration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSMap;

/**
 * Response for checkIntegration method.
 */
public final class CheckIntegrationResult {

    /**
     * Keys of the reply map; they must match the server's field names exactly as written here.
     */
    static final String INVALID_PLATFORM_KEY = "ivalid_platform";
    static final String EMPTY_PAYMENTS_SECRET_KEY = "empty_payments_secret";
    static final String INVALID_PAYMENTS_SETTINGS_KEY = "invalid_payments_settings";
    static final String BUNDLE_ID_KEY = "bundle_id";

    private static final int FALSE_DEFAULT = 0;

    private final MRGSMap originalResponse;
    private final boolean isInvalidPlatform;
    private final boolean isEmptyPaymentsSecret;
    private final String invalidPaymentsSettings;
    private final String applicationId;

    CheckIntegrationResult(MRGSMap originalMap) {

        // A flag counts as set when its value is any non-zero Integer, so 1 gives true and 0 gives
        // false. FALSE_DEFAULT is passed as the fallback, so an absent key reads as false.
        boolean isInvalidPlatform = ((Integer) originalMap.get(INVALID_PLATFORM_KEY, FALSE_DEFAULT)) != 0;
        boolean isEmptyPaymentsSecret = ((Integer) originalMap.get(EMPTY_PAYMENTS_SECRET_KEY, FALSE_DEFAULT)) != 0;
        // Both strings are read with "" as the fallback, and the recommendation code tests them
        // with isNotEmpty, so a missing key produces no message.
        String invalidPaymentsSettings = (String) originalMap.get(INVALID_PAYMENTS_SETTINGS_KEY, "");
        String applicationId = (String) originalMap.get(BUNDLE_ID_KEY, "");

        this.isInvalidPlatform = isInvalidPlatform;
        this.isEmptyPaymentsSecret = isEmptyPaymentsSecret;
        this.invalidPaymentsSettings = invalidPaymentsSettings;
        this.applicationId = applicationId;
        this.originalResponse = originalMap;
    }

    @NonNull
    public static CheckIntegrationResult fromMap(@NonNull MRGSMap response) {
        return new CheckIntegrationResult(response);
    }

    @NonNull
    public MRGSMap getOriginalResponse() {
        return originalResponse;
    }

    public boolean isInvalidPlatform() {
        return isInvalidPlatform;
    }

    public boolean isEmptyPaymentsSecret() {
        return isEmptyPaymentsSecret;
    }

    @Nullable
    public String getApplicationId() {
        return applicationId;
    }

    @NonNull
    public String getInvalidPaymentsSettings() {
        return invalidPaymentsSettings;
    }
}
