package games.my.mrgs;

import androidx.annotation.NonNull;

/**
 * Enumeration of main in-app providers
 * <p>Using this data for sending them on the server to define billing provider</p>
 */
public enum MRGSPlatform {
    /** Amazon billing provider  */
    AMAZON("Amazon", "amazon"),
    /** Google billing provider  */
    ANDROID("Android", "google"),
    /** Huawei billing provider  */
    HUAWEI("Huawei", "huawei"),
    /** Samsung billing provider  */
    SAMSUNG("Samsung", "samsung"),
    /** Facebook Cloud billing provider */
    FACEBOOK_CLOUD("FacebookCloud", "facebook-cloud"),
    /** Rustore billing provider  */
    RSTORE("RStore", "rstore"),
    /** Onestore billing provider  */
    ONESTORE("Onestore", "onestore"),
    /** Catappult billing provider  */
    CATAPPULT("Catappult", "catappult");

    /**
     * platformName is the display form and billingName is the provider key sent for billing.
     * from() accepts either.
     */
    public final String platformName;
    public final String billingName;

    private MRGSPlatform(String platformName, String billingName) {
        this.platformName = platformName;
        this.billingName = billingName;
    }

    /**
     * Get billing source by name
     * @param name of the Billing platform name
     */
    @NonNull
    public static MRGSPlatform from(@NonNull String name) throws IllegalArgumentException {
        // Matching is exact and case-sensitive. "Android" and "google" both give ANDROID, but
        // "android" matches nothing and throws.
        for (MRGSPlatform p : values()) {
            if (p.platformName.equals(name) || p.billingName.equals(name)) {
                return p;
            }
        }
        // A null name also ends here, because equals(null) is false for every constant.
        throw new IllegalArgumentException("Unknown platform/billing name: " + name);
    }

}
