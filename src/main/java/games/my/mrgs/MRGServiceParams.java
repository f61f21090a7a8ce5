/*
 * Holds the settings passed to MRGService.service. The app id, app secret and platform are fixed
 * when an instance is built; the other flags and strings start at defaults and can be changed
 * through setters before the instance is handed over. Instances come from init, which checks the
 * three required values, or from from(JSONObject), which reads the keys below and reports a
 * missing id, missing secret or unknown platform as a JSONException. copy duplicates the settings
 * into a new instance, and toJson writes them back under the keys the JSON constructor reads.
 */
package games.my.mrgs;

import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.utils.MRGSStringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for storing SDK initialization parameters.
 */
@SuppressWarnings("unused")
public final class MRGServiceParams {

    /**
     * Starting value of billingVersion. The JSON constructor reads no billing version, so
     * instances parsed from JSON keep this value of 1.
     */
    public static final int DEFAULT_BILLING_VERSION = 1;

    //<editor-fold desc="Json keys">
    private static final String J_APP_ID = "app_id";
    private static final String J_APP_SECRET = "app_secret";

    /**
     * These keys are shared by the JSON constructor and toJson. Renaming one changes the format in
     * both directions, and JSON stored under the old key would no longer be read.
     */
    private static final String J_PLATFORM = "platform";
    private static final String J_PUSH_ICON = "push_icon";
    private static final String J_PUSH_ICON_LARGE = "push_icon_large";
    private static final String J_TEST_DEVICE = "is_test_device";

    private static final String J_DEBUGGABLE = "is_debuggable";
    private static final String J_CRASH_REPORT_ENABLED = "is_crash_report_enabled";
    private static final String J_DEFERRED_PUSH_START = "deferred_push_start";
    private static final String J_CLEAR_NOTIFICATION_TRAY = "clear_notification_tray_enabled";
    private static final String J_SUBSTITUTION_BILLING = "substitution_billing";
    private static final String J_AUTOMATIC_PAYMENT_TRACKING = "automatic_payment_tracking";
    private static final String J_UTM_SOURCE = "utm_source";

    private static final String J_USER_ANONYMIZATION = "user_anonymization";
    //</editor-fold>

    // Mandatory params
    private final String appId;
    /**
     * appId, appSecret and platform are final: a constructor sets them once and no setter exists
     * for them.
     */
    private final String appSecret;
    private final MRGSPlatform platform;

    // Additional params
    private boolean isDebuggable = false;
    private boolean isTestDevice = false;
    private boolean isCrashReportEnabled = false;

    private String pushIcon = null;
    private String pushIconLarge = null;

    private boolean deferredPushStart = false;
    /**
     * Apart from automaticPaymentTracking, this is the only flag that starts as true. The JSON
     * constructor also falls back to true when its key is absent.
     */
    private boolean isClearNotificationTrayEnabled = true;
    private boolean isUserAnonymizationEnabled = false;

    private int billingVersion = DEFAULT_BILLING_VERSION;
    private String substitutionBilling = null;

    private boolean automaticPaymentTracking = true;

    private String utmSource = null;

    /**
     * Package-private, so code outside the package builds instances through init, which adds the
     * null and empty checks this constructor skips.
     */
    MRGServiceParams(String appId, String appSecret, MRGSPlatform platform) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.platform = platform;
    }

    /**
     * Copies each field one by one. The String fields are immutable, so sharing them is enough for
     * setters on one instance not to affect the other.
     */
    MRGServiceParams(MRGServiceParams other) {
        this.appId = other.appId;
        this.appSecret = other.appSecret;
        this.platform = other.platform;

        this.isDebuggable = other.isDebuggable;
        this.isTestDevice = other.isTestDevice;
        this.isCrashReportEnabled = other.isCrashReportEnabled;

        this.pushIcon = other.pushIcon;
        this.pushIconLarge = other.pushIconLarge;

        this.deferredPushStart = other.deferredPushStart;
        this.isClearNotificationTrayEnabled = other.isClearNotificationTrayEnabled;

        this.substitutionBilling = other.substitutionBilling;

        this.automaticPaymentTracking = other.automaticPaymentTracking;

        this.utmSource = other.utmSource;
        this.isUserAnonymizationEnabled = other.isUserAnonymizationEnabled;

        this.billingVersion = other.billingVersion;
    }

    MRGServiceParams(JSONObject data) throws JSONException {
        // optString yields an empty string for a missing key, so the emptiness check catches both
        // a missing and a blank id.
        this.appId = data.optString(J_APP_ID);
        if (MRGSStringUtils.isEmpty(this.appId)) {
            throw new JSONException("App id cannot be null or empty.");
        }
        this.appSecret = data.optString(J_APP_SECRET);
        if (MRGSStringUtils.isEmpty(this.appSecret)) {
            throw new JSONException("App secret cannot be null or empty.");
        }

        try {
            // MRGSPlatform.from signals an unknown name with IllegalArgumentException. It is
            // rethrown as JSONException with the rejected text in the message, so callers of
            // from(JSONObject) handle a single exception type.
            this.platform = MRGSPlatform.from(data.optString(J_PLATFORM));
        } catch (IllegalArgumentException e) {
            throw new JSONException("Invalid MRGS platform: " + data.optString(J_PLATFORM));
        }

        this.isDebuggable = data.optBoolean(J_DEBUGGABLE, false);
        this.isTestDevice = data.optBoolean(J_TEST_DEVICE, false);
        this.isCrashReportEnabled = data.optBoolean(J_CRASH_REPORT_ENABLED, false);

        // Absent optional strings come back from optString as empty strings, not null. A JSON
        // object without push_icon therefore leaves pushIcon as an empty string, and toString
        // still prints it.
        this.pushIcon = data.optString(J_PUSH_ICON);
        this.pushIconLarge = data.optString(J_PUSH_ICON_LARGE);

        this.deferredPushStart = data.optBoolean(J_DEFERRED_PUSH_START, false);
        this.isClearNotificationTrayEnabled = data.optBoolean(J_CLEAR_NOTIFICATION_TRAY, true);

        this.substitutionBilling = data.optString(J_SUBSTITUTION_BILLING);

        this.automaticPaymentTracking = data.optBoolean(J_AUTOMATIC_PAYMENT_TRACKING);

        this.utmSource = data.optString(J_UTM_SOURCE);
        this.isUserAnonymizationEnabled = data.optBoolean(J_USER_ANONYMIZATION, false);
    }

    public String getSubstitutionBilling() {
        return this.substitutionBilling;
    }

    public void setSubstitutionBilling(String substitutionBilling) {
        this.substitutionBilling = substitutionBilling;
    }

    /**
     * Create mrgs service params instance.
     *
     * @param appId       app id string.
     * @param appSecret   app secret string.
     * @param platform    mrgs platform.
     * @return mrgs service params instance.
     */
    public static MRGServiceParams init(String appId, String appSecret, MRGSPlatform platform) {
        // Checks run in this order, so an empty appId is reported first even when the secret and
        // platform are also invalid.
        Preconditions.checkStringNotEmpty(appId, "MRGS appId cannot be null or empty");
        Preconditions.checkStringNotEmpty(appSecret, "MRGS appSecret cannot be null or empty");
        Preconditions.checkNotNull(platform, "MRGS platform cannot be null");
        return new MRGServiceParams(appId, appSecret, platform);
    }

    public static MRGServiceParams from(JSONObject data) throws JSONException {
        return new MRGServiceParams(data);
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAppSecret() {
        return this.appSecret;
    }

    public MRGSPlatform getPlatform() {
        return this.platform;
    }

    public boolean isDebuggable() {
        return this.isDebuggable;
    }

    public void setDebuggable(boolean debuggable) {
        this.isDebuggable = debuggable;
    }

    public boolean isTestDevice() {
        return this.isTestDevice;
    }

    public void setTestDevice(boolean testDevice) {
        this.isTestDevice = testDevice;
    }

    public boolean isCrashReportEnabled() {
        return this.isCrashReportEnabled;
    }

    public void setCrashReportEnabled(boolean crashReportEnabled) {
        this.isCrashReportEnabled = crashReportEnabled;
    }

    public String getPushIcon() {
        return this.pushIcon;
    }

    public void setPushIcon(String pushIcon) {
        this.pushIcon = pushIcon;
    }

    public String getPushIconLarge() {
        return this.pushIconLarge;
    }

    public void setPushIconLarge(String pushIconLarge) {
        this.pushIconLarge = pushIconLarge;
    }

    public boolean isDeferredPushStart() {
        return this.deferredPushStart;
    }

    public void setDeferredPushStart(boolean deferredPushStart) {
        this.deferredPushStart = deferredPushStart;
    }

    public boolean isClearNotificationTrayEnabled() {
        return this.isClearNotificationTrayEnabled;
    }

    public void setClearNotificationTrayEnabled(boolean clearNotificationTrayEnabled) {
        this.isClearNotificationTrayEnabled = clearNotificationTrayEnabled;
    }

    /**
     * Reads and writes the same field as getSubstitutionBilling and setSubstitutionBilling, so a
     * value set through either pair is visible through the other.
     */
    public String getBillingSubstitution() {
        return this.substitutionBilling;
    }

    public void setBillingSubstitution(String substitutionBilling) {
        this.substitutionBilling = substitutionBilling;
    }

    public String getUtmSource() {
        return this.utmSource;
    }

    public void setUtmSource(String utmSource) {
        this.utmSource = utmSource;
    }

    public void setUserAnonymizationEnabled(boolean enabled) {
        this.isUserAnonymizationEnabled = enabled;
    }

    public boolean isUserAnonymizationEnabled() {
        return this.isUserAnonymizationEnabled;
    }

    public boolean isAutomaticPaymentTracking() {
        return automaticPaymentTracking;
    }

    @Deprecated
    public void setAutomaticPaymentTracking(boolean automaticPaymentTracking) {
        this.automaticPaymentTracking = automaticPaymentTracking;
    }

    /**
     * Holds the value from setBillingVersionAtFirstRun or from the instance copied, and otherwise
     * stays DEFAULT_BILLING_VERSION.
     */
    public int getBillingVersionAtFirstRun() {
        return this.billingVersion;
    }

    /**
     * The method indicates what version of billing client the game had at first launch.
     */
    public void setBillingVersionAtFirstRun(int version) {
        this.billingVersion = version;
    }

    public MRGServiceParams copy() {
        return new MRGServiceParams(this);
    }

    /**
     * putOpt leaves out keys whose value is null, so an unset pushIcon, pushIconLarge,
     * substitutionBilling or utmSource is missing from the result. Reading that JSON back through
     * from turns each of them into an empty string.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject data = new JSONObject();
        data.putOpt(J_APP_ID, this.appId);
        data.putOpt(J_APP_SECRET, this.appSecret);
        // The platform is stored as its platformName text; the JSON constructor later passes that
        // text to MRGSPlatform.from.
        data.putOpt(J_PLATFORM, this.platform.platformName);
        data.putOpt(J_DEBUGGABLE, this.isDebuggable);
        data.putOpt(J_TEST_DEVICE, this.isTestDevice);
        data.putOpt(J_CRASH_REPORT_ENABLED, this.isCrashReportEnabled);
        data.putOpt(J_PUSH_ICON, this.pushIcon);
        data.putOpt(J_PUSH_ICON_LARGE, this.pushIconLarge);
        data.putOpt(J_DEFERRED_PUSH_START, this.deferredPushStart);
        data.putOpt(J_CLEAR_NOTIFICATION_TRAY, this.isClearNotificationTrayEnabled);
        data.putOpt(J_SUBSTITUTION_BILLING, this.substitutionBilling);
        data.putOpt(J_AUTOMATIC_PAYMENT_TRACKING, this.automaticPaymentTracking);
        data.putOpt(J_UTM_SOURCE, this.utmSource);
        data.putOpt(J_USER_ANONYMIZATION, this.isUserAnonymizationEnabled);
        return data;
    }

    @Override
    public String toString() {
        // The secret goes through cutCredentials instead of being appended as a raw value, because
        // this string may end up in log output.
        final StringBuilder sb = new StringBuilder("MRGServiceParams{")
                .append("appId='").append(this.appId).append('\'')
                .append(", appSecret='").append(MRGSStringUtils.cutCredentials(this.appSecret)).append('\'')
                .append(", platform=").append(this.platform)
                .append(", isDebuggable=").append(this.isDebuggable)
                .append(", isTestDevice=").append(this.isTestDevice)
                .append(", isCrashReportEnabled=").append(this.isCrashReportEnabled);
        // Optional strings are appended only when non-null. Values parsed from JSON are empty
        // strings rather than null, so they still appear as empty quotes.
        if (this.pushIcon != null)
            sb.append(", pushIcon='").append(this.pushIcon).append('\'');
        if (this.pushIconLarge != null)
            sb.append(", pushIconLarge='").append(this.pushIconLarge).append('\'');
        if (this.utmSource != null)
            sb.append(", utmSource='").append(this.utmSource).append('\'');
        if (this.substitutionBilling != null)
            sb.append(", substitutionBilling='").append(this.substitutionBilling).append('\'');
        sb
                .append(", isClearNotificationTrayEnabled=").append(this.isClearNotificationTrayEnabled)
                .append(", isUserAnonymizationEnabled=").append(this.isUserAnonymizationEnabled)
                .append(", automaticPaymentTracking=").append(this.automaticPaymentTracking).append('\'')
                .append('}');
        return sb.toString();
    }
}
