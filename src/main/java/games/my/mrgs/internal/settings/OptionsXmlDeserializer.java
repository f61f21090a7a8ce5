/*
 * Builds MRGServiceParams from the Options section of the XML config. deserialize collects each
 * child element's trimmed text into a name-to-text map. parseDate then removes each known key as
 * it applies it, so whatever is left is reported as unknown options to the integration check and
 * the log. The platform entry is required and must match a platform name, ignoring case. The app
 * id and secret come from the constructor, not from the XML.
 */
package games.my.mrgs.internal.settings;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.utils.MRGSStringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class OptionsXmlDeserializer extends XmlDeserializer<MRGServiceParams> {

    private static final String CONFIG_TAG_OPTIONS = "Options";

    /**
     * Child element names looked up in the Options section; parseDate removes each one as it reads
     * it.
     */
    private static final String J_PLATFORM = "platform";
    private static final String J_DEBUG = "debug";
    private static final String J_TEST_DEVICE = "testDevice";
    private static final String J_CRASH_REPORTS = "crashReports";
    private static final String J_PUSH_ICON = "pushIcon";
    private static final String J_PUSH_LARGE_ICON = "pushLargeIcon";
    private static final String J_DEFERRED_PUSH_START = "deferredPushStart";
    private static final String J_CLEAR_NOTIFICATION_TRAY_ENABLED = "clearNotificationTray";
    private static final String J_BILLING_SUBSTITUTION = "billingSubstitution";
    private static final String J_USER_ANONYMIZATION = "userAnonymization";
    private static final String J_UTM_SOURCE = "utmSource";
    private static final String J_AUTOMATIC_PAYMENT_TRACKING = "automaticPaymentTracking";
    private static final String J_BILLING_VERSION_AT_FIRST_RUN = "billingVersionAtFirstRun";

    private final String appId;
    private final String appSecret;

    OptionsXmlDeserializer(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public static OptionsXmlDeserializer newInstance(String appId, String appSecret) {
        return new OptionsXmlDeserializer(appId, appSecret);
    }

    @Override
    public MRGServiceParams deserialize(XmlPullParser xpp) throws IOException, XmlPullParserException {

        final Map<String, String> data = new HashMap<>();

        xpp.require(XmlPullParser.START_TAG, null, CONFIG_TAG_OPTIONS);
        // Stops at the first END_TAG event. readString consumes each child's own end tag, so that
        // event is the Options end tag.
        while (xpp.next() != XmlPullParser.END_TAG) {
            // The name check catches a nested Options start tag. END_DOCUMENT stops the loop on a
            // truncated file, after which the require below throws.
            if (CONFIG_TAG_OPTIONS.equals(xpp.getName()) || xpp.getEventType() == XmlPullParser.END_DOCUMENT) {
                break;
            }

            if (xpp.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            final String name = xpp.getName();
            final String value = readString(xpp, name);
            // If an element repeats, only its last value is kept.
            data.put(name, value);
        }

        xpp.require(XmlPullParser.END_TAG, null, CONFIG_TAG_OPTIONS);

        // parseDate throws IllegalArgumentException when the platform is missing or unmatched,
        // before any unknown-key warning.
        final MRGServiceParams result = parseDate(data);
        // Only keys that parseDate did not remove are left. For example, a misspelled
        // <debugg>true</debugg> stays as {debugg=true} and is reported.
        if (!data.isEmpty()) {
            final String message = "unknown \"Options\" params: " + data.toString();
            MRGSIntegrationCheck.getInstance().addProblems("MRGService.xml", message);
            MRGSLog.warning("MRGService.xml " + message);
        }
        return result;
    }

    private MRGServiceParams parseDate(final Map<String, String> data) {
        final String platformName = data.remove(J_PLATFORM);
        final MRGSPlatform platform = readPlatform(platformName);

        if (platform == null) {
            String message = "Couldn't read \"platform\": " + platformName + " from \"Options\" section of MRGService.xml config";
            throw new IllegalArgumentException(message);
        }

        final MRGServiceParams params = MRGServiceParams.init(appId, appSecret, platform);
        // Absent elements take the defaults: false for most flags, true for clearNotificationTray
        // and automaticPaymentTracking, and 1 for billingVersionAtFirstRun. Present text other
        // than true, such as yes, becomes false rather than the default.
        params.setDebuggable(readBoolean(data.remove(J_DEBUG), false));
        params.setTestDevice(readBoolean(data.remove(J_TEST_DEVICE), false));
        params.setCrashReportEnabled(readBoolean(data.remove(J_CRASH_REPORTS), false));
        // String options stay null when absent. An empty element gives an empty string.
        params.setPushIcon(data.remove(J_PUSH_ICON));
        params.setPushIconLarge(data.remove(J_PUSH_LARGE_ICON));
        params.setDeferredPushStart(readBoolean(data.remove(J_DEFERRED_PUSH_START), false));
        params.setClearNotificationTrayEnabled(readBoolean(data.remove(J_CLEAR_NOTIFICATION_TRAY_ENABLED), true));
        params.setBillingSubstitution(data.remove(J_BILLING_SUBSTITUTION));
        params.setUserAnonymizationEnabled(readBoolean(data.remove(J_USER_ANONYMIZATION), false));
        params.setUtmSource(data.remove(J_UTM_SOURCE));
        params.setAutomaticPaymentTracking(readBoolean(data.remove(J_AUTOMATIC_PAYMENT_TRACKING), true));
        // A non-numeric value such as two is logged and falls back to 1.
        params.setBillingVersionAtFirstRun(readInt(data.remove(J_BILLING_VERSION_AT_FIRST_RUN), 1));

        return params;
    }

    /**
     * Compares ignoring case, so any capitalization of a platformName matches. Null, empty or
     * unmatched input gives null.
     */
    private MRGSPlatform readPlatform(String platform) {
        if (MRGSStringUtils.isNotEmpty(platform)) {
            for (MRGSPlatform p : MRGSPlatform.values()) {
                if (p.platformName.equalsIgnoreCase(platform)) {
                    return p;
                }
            }
        }

        return null;
    }
}
