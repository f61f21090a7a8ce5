/*
 * Parses the remote MRGS config JSON once into a read-only set of values. Every top-level value is
 * read with an opt call, so a missing key gives its default instead of an error. The showcase,
 * ironsource and ironsource-adapter sections are parsed only when present, and their getters
 * return null otherwise. Instances are created only through the package-private from, and the text
 * of the parsed JSON is kept for getOriginalJson.
 */
package games.my.mrgs.internal.config;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public final class MRGSConfig {
    /**
     * billingVersion falls back to this when absent, and only the value 2 turns on
     * isNewBillingAvailable.
     */
    static final int DEFAULT_BILLING_CODE_BASE = 1;
    /**
     * The same number serves as the default for both gdprDate and gdprVersion when the server
     * omits them.
     */
    static final int DEFAULT_GDPR_VERSION = 1591736400;
    static final long DEFAULT_GDPR_DATE = 1591736400;

    private static final String J_BUNDLE_ID = "bundleId";
    private static final String J_EXTERN_ID = "externId";
    private static final String J_GDPR_DATE = "gdprDate";
    private static final String J_GDPR_VERSION = "gdprVersion";
    private static final String J_MY_GAMES_LOCALE = "mygamesLocale";
    private static final String J_PLATFORM_NUM = "platformNum";
    private static final String J_PLATFORM_TITLE = "platformTitle";
    private static final String J_TEST_PROJECT = "testProject";
    private static final String J_BILLING_VERSION = "billingVersion";
    private static final String J_DISABLE_AUTO_TRACKING = "disableAutotracking";
    private static final String J_ENABLE_SUPPORT_CENTRIFUGE_TICKET_CHECK = "enableSupportCentrifugeTicketsCheck";
    private static final String J_AF_AD_REVENUE_REPORTING_ENABLED = "afAdRevenueReportingEnabled";

    private static final String J_SHOWCASE = "showcase";
    private static final String J_IRON_SOURCE = "ironsource";
    private static final String J_IRON_SOURCE_ADAPTER = "ironsource-adapter";
    private static final String J_ENABLE_SEND_NOTIFICATIONS_LOGS = "enableSendNotificationsLogs";
    private static final String J_RESET_ATTEMPTS_ON_SUBSCRIBE = "resetAttemptsOnSubscribe";
    private static final String J_SHOULD_USE_OBFUSCATED_PROFILE_ID = "usePaymentsObfuscatedUserIdForDeveloperPayload";
    private static final String J_SHOULD_PRE_SAVE_PAYLOAD = "shouldSendPayloadToServer";


    private final String bundleId;
    private final String externId;

    private final long gdprDate;
    private final int gdprVersion;
    private final boolean shouldUseLocaleForMyGames;
    private final int platformNum;
    private final String platformTitle;
    private final boolean isTestProject;
    private final boolean isNewBillingAvailable;
    private final boolean isAfAdRevenueReportingEnabled;

    private final ShowcaseConfig showcaseConfig;
    private final IronSourceConfig ironSourceConfig;
    private final IronSourceAdapterConfig ironSourceAdapterConfig;

    private final boolean autotrackingDisabled;
    private final boolean enableSendNotificationsLogs;
    private final boolean isSupportCentrifugeEnabled;
    private final boolean canRestAttemptsOnSubscribe;

    private final boolean canGeneratePayloadToken;
    private final boolean shouldSendPayloadToServer;

    private final String originalJson;

    private MRGSConfig(JSONObject jsonObject) {
        bundleId = jsonObject.optString(J_BUNDLE_ID);
        externId = jsonObject.optString(J_EXTERN_ID);
        gdprDate = jsonObject.optLong(J_GDPR_DATE, DEFAULT_GDPR_DATE);
        gdprVersion = jsonObject.optInt(J_GDPR_VERSION, DEFAULT_GDPR_VERSION);
        // The integer flags differ in their test: some need exactly 1 and some need any non-zero
        // value. With a value of 2, disableAutotracking counts as on, while
        // enableSupportCentrifugeTicketsCheck counts as off.
        shouldUseLocaleForMyGames = jsonObject.optInt(J_MY_GAMES_LOCALE) == 1;
        platformNum = jsonObject.optInt(J_PLATFORM_NUM);
        platformTitle = jsonObject.optString(J_PLATFORM_TITLE);
        // optBoolean accepts a JSON boolean or the strings "true" and "false". A numeric 1 here
        // reads as false, unlike the integer flags around it.
        isTestProject = jsonObject.optBoolean(J_TEST_PROJECT);
        // A billingVersion of 1, 3 or any value other than 2 gives false.
        isNewBillingAvailable = jsonObject.optInt(J_BILLING_VERSION, DEFAULT_BILLING_CODE_BASE) == 2;
        isAfAdRevenueReportingEnabled = jsonObject.optBoolean(J_AF_AD_REVENUE_REPORTING_ENABLED);

        JSONObject showcaseConfigJson = jsonObject.optJSONObject(J_SHOWCASE);
        // This is null when the showcase key is missing or not an object, so callers must check
        // before use.
        showcaseConfig = showcaseConfigJson != null ? ShowcaseConfig.from(showcaseConfigJson) : null;

        JSONObject ironSourceJson = jsonObject.optJSONObject(J_IRON_SOURCE);
        ironSourceConfig = ironSourceJson != null ? IronSourceConfig.from(ironSourceJson) : null;

        JSONObject ironSourceAdapterJson = jsonObject.optJSONObject(J_IRON_SOURCE_ADAPTER);
        ironSourceAdapterConfig = ironSourceAdapterJson != null ? IronSourceAdapterConfig.from(ironSourceAdapterJson) : null;

        // These two use != 0, so any non-zero number, including negative ones, enables them.
        autotrackingDisabled = jsonObject.optInt(J_DISABLE_AUTO_TRACKING) != 0;
        enableSendNotificationsLogs = jsonObject.optInt(J_ENABLE_SEND_NOTIFICATIONS_LOGS) != 0;
        isSupportCentrifugeEnabled = jsonObject.optInt(J_ENABLE_SUPPORT_CENTRIFUGE_TICKET_CHECK) == 1;
        canRestAttemptsOnSubscribe = jsonObject.optInt(J_RESET_ATTEMPTS_ON_SUBSCRIBE) == 1;

        // These two default to 1, so they are on when the key is absent and off only when the
        // server sends a value other than 1, such as 0.
        canGeneratePayloadToken = jsonObject.optInt(J_SHOULD_USE_OBFUSCATED_PROFILE_ID, 1) == 1;
        shouldSendPayloadToServer = jsonObject.optInt(J_SHOULD_PRE_SAVE_PAYLOAD, 1) == 1;

        // This is the parsed object turned back into text, so key order and spacing need not match
        // what the server sent.
        originalJson = jsonObject.toString();
    }

    static MRGSConfig from(JSONObject jsonObject) {
        return new MRGSConfig(jsonObject);
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getExternId() {
        return externId;
    }

    public long getGdprDate() {
        return gdprDate;
    }

    public int getGdprVersion() {
        return gdprVersion;
    }

    public boolean shouldUseLocaleForMyGames() {
        return shouldUseLocaleForMyGames;
    }

    public int getPlatformNum() {
        return platformNum;
    }

    public String getPlatformTitle() {
        return platformTitle;
    }

    public boolean isTestProject() {
        return isTestProject;
    }

    public boolean isNewBillingAvailable() {
        return isNewBillingAvailable;
    }

    public ShowcaseConfig getShowcaseConfig() {
        return showcaseConfig;
    }

    public IronSourceConfig getIronSourceConfig() {
        return ironSourceConfig;
    }

    public IronSourceAdapterConfig getIronSourceAdapterConfig() {
        return ironSourceAdapterConfig;
    }

    public boolean isAfAdRevenueReportingEnabled() {
        return isAfAdRevenueReportingEnabled;
    }

    public boolean isAutoTrackingDisabled() {
        return autotrackingDisabled;
    }

    public boolean isSendNotificationsLogsEnable() {
        return enableSendNotificationsLogs;
    }

    public boolean isSupportCentrifugeEnable() {
        return isSupportCentrifugeEnabled;
    }

    public boolean canRestAttemptsOnSubscribe() {
        return canRestAttemptsOnSubscribe;
    }

    public boolean canGeneratePayloadToken() {
        return canGeneratePayloadToken;
    }

    public boolean shouldSendPayloadToServer() {
        return shouldSendPayloadToServer;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /**
     * The billing flag and the two payload flags are not part of this text.
     */
    @Override
    public String toString() {
        return "MRGSConfig{"
            + "bundleId='" + bundleId + '\''
            + ", externId='" + externId + '\''
            + ", gdprDate=" + gdprDate
            + ", gdprVersion=" + gdprVersion
            + ", shouldUseLocaleForMyGames=" + shouldUseLocaleForMyGames
            + ", platformNum=" + platformNum
            + ", platformTitle='" + platformTitle + '\''
            + ", isTestProject=" + isTestProject
            + ", afAdRevenueReportingEnabled=" + isAfAdRevenueReportingEnabled
            + ", originalJson='" + originalJson + '\''
            + ", showcaseConfig=" + showcaseConfig
            + ", ironSourceConfig=" + ironSourceConfig
            + ", ironSourceAdapterConfig=" + ironSourceAdapterConfig
            + ", autotrackingDisabled=" + autotrackingDisabled
            + ", enableSendNotificationsLogs=" + enableSendNotificationsLogs
            + ", isSupportCentrifugeEnabled=" + isSupportCentrifugeEnabled
            + ", canResetAttemptsOnSubscribe=" + canRestAttemptsOnSubscribe
            + '}';
    }
}
