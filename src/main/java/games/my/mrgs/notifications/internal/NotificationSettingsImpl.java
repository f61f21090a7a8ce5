/*
 * Immutable pair of the notification authorization status and whether a permission request can
 * still be made, fixed at construction and shown together by toString.
 */
package games.my.mrgs.notifications.internal;

import androidx.annotation.NonNull;

public class NotificationSettingsImpl implements MRGSNotificationSettings {

    @NonNull
    private final AuthorizationStatus authorizationStatus;
    private final boolean canRequestPermission;

    public NotificationSettingsImpl(@NonNull AuthorizationStatus status, boolean canRequestPermission) {
        this.authorizationStatus = status;
        this.canRequestPermission = canRequestPermission;
    }

    @Override
    public boolean canRequestPermission() {
        return canRequestPermission;
    }

    @NonNull
    @Override
    public AuthorizationStatus getAuthorizationStatus() {
        return authorizationStatus;
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSNotificationSettings authorization status: " + authorizationStatus
            + ", can request permission: " + canRequestPermission;
    }
}
