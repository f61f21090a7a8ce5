package games.my.mrgs.notifications;

/**
 * Receives the answer to the post notifications permission request.
 */
public interface MRGSNotificationPermissionListener {

    void onGrandNotificationsResult(boolean isGranted);
}
