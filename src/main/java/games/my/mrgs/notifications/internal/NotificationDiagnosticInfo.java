package games.my.mrgs.notifications.internal;

import games.my.mrgs.internal.integration.DiagnosticInfo;

/**
 * Diagnostic data of the notifications module, filled in as it starts and sends its push token.
 */
public abstract class NotificationDiagnosticInfo extends DiagnosticInfo {

    public abstract void initialized();

    public abstract void sendPushTokenToServer();
}
