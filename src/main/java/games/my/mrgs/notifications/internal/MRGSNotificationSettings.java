/*
 * Contract for reading notification permission state: whether a permission request may be made,
 * and the current authorization status, where each status has a fixed numeric id.
 */
package games.my.mrgs.notifications.internal;

public interface MRGSNotificationSettings {

    boolean canRequestPermission();

    AuthorizationStatus getAuthorizationStatus();

    enum AuthorizationStatus {
        NOT_DETERMINED(0),
        DENIED(1),
        AUTHORIZED(2);

        private int statusId;

        private AuthorizationStatus(int statusId) {
            this.statusId = statusId;
        }

        public int getStatusId() {
            return statusId;
        }
    }
}
