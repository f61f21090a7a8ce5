/*
 * Collects notification integration status for a diagnostic report. initialized and
 * sendPushTokenToServer set one-way flags, and onIntegrationResult records whether the server
 * reported a certificate. getIntegrationResult and getRecommendations render that state as text.
 */
package games.my.mrgs.notifications.internal;

import games.my.mrgs.MRGSMap;

public final class NotificationDiagnostic extends NotificationDiagnosticInfo {

    private static final String TAG = "MRGSNotifications";

    private static final String J_EMPTY_CERTIFICATE = "empty_notifications_certificate";

    /**
     * Null until onIntegrationResult runs; while null, the report prints "unknown" and the
     * recommendation asks for a retry.
     */
    private Boolean hasNotificationCertificate;
    private boolean isInitialized;
    private boolean isPushTokenSentToServer;

    private static final int FALSE_DEFAULT = 0;

    private NotificationDiagnostic() {
    }

    @Override
    public void initialized() {
        isInitialized = true;
    }

    @Override
    public void sendPushTokenToServer() {
        isPushTokenSentToServer = true;
    }

    @Override
    public String getIntegrationResult() {
        String result = "MRGSNotifications{\n";
        result += "\tisEnabled: true\n";
        result += "\tisInitialized: " + isInitialized + "\n";
        result += "\tisPushTokenSentToServer: " + isPushTokenSentToServer + "\n";
        result += "\tisCertificateUpToDate: " + (hasNotificationCertificate != null ? Boolean.toString(hasNotificationCertificate) : "unknown") + "\n";
        result += "}";
        return result;
    }

    @Override
    public String getRecommendations() {
        if (hasNotificationCertificate == null) {
            return TAG + ": Couldn't validate certificate. Make sure you have a stable internet connection and try aging.\n";
        }
        if (!hasNotificationCertificate) {
            return TAG + ": Push notification server key was not added to https://mrgs.my.games. We can't send push notifications without it. " +
                    "Please add a valid push notification server key in app settings at https://mrgs.my.games. " +
                    "Learn more: https://mrgs.my.games/Doc/ru/notification/add-keys/#android\n";
        }
        // An empty string means there is nothing to recommend.
        return "";
    }

    /**
     * A missing key falls back to 0, which counts as having a certificate; any other number, such
     * as 1, sets the flag to false. The value is cast to int, so an entry that is not an Integer
     * makes the cast throw.
     */
    void onIntegrationResult(MRGSMap result) {
        hasNotificationCertificate = (int) result.get(J_EMPTY_CERTIFICATE, FALSE_DEFAULT) == FALSE_DEFAULT;
    }
}
