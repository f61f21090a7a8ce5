/*
 * Keeps enabled flags for local and remote notifications in memory and writes them to user
 * defaults on every change; restoreState reloads them. Type 2 addresses the local flag, type 3 the
 * remote flag, and any other value both. For example, disableNotifications(3) followed by
 * isNotificationsEnabled(0) returns false, because the default case needs both flags. Icon names
 * are not cached: each getter reads user defaults and returns null until a setter has stored one.
 */
package games.my.mrgs.notifications.internal;

import games.my.mrgs.MRGS;

class NotificationCenterState {

    private static final String LOCAL_PUSH_ENABLED_KEY = "MRGSLocalPushService.STATE";
    private static final String REMOTE_PUSH_ENABLED_KEY = "MRGSPushNotifications.STATE";
    private static final String SMALL_NOTIFICATION_ICON_KEY = "MRGSPushNotifications.SMALL_ICON";
    private static final String LARGE_NOTIFICATION_ICON_KEY = "MRGSPushNotifications.LARGE_ICON";

    private static final boolean LOCAL_PUSH_ENABLED_DEFAULT_VALUE = true;
    private static final boolean REMOTE_PUSH_ENABLED_DEFAULT_VALUE = true;

    private boolean isLocalPushEnabled = true;
    private boolean isRemotePushEnabled = true;

    void enableNotifications(int type) {
        changeNotificationType(type, true);
    }

    void disableNotifications(int type) {
        changeNotificationType(type, false);
    }

    /**
     * Both flags are written back after each change, even when only one moved, so the stored pair
     * always matches memory.
     */
    private void changeNotificationType(int type, boolean isEnabled) {
        switch (type) {
            case 2:
                isLocalPushEnabled = isEnabled;
                break;
            case 3:
                isRemotePushEnabled = isEnabled;
                break;
            default:
                isLocalPushEnabled = isEnabled;
                isRemotePushEnabled = isEnabled;
                break;
        }
        saveState();
    }

    private void saveState() {
        MRGS.setUserDefaults(LOCAL_PUSH_ENABLED_KEY, isLocalPushEnabled);
        MRGS.setUserDefaults(REMOTE_PUSH_ENABLED_KEY, isRemotePushEnabled);
    }

    boolean isNotificationsEnabled(int type) {
        switch (type) {
            case 2:
                return isLocalPushEnabled;
            case 3:
                return isRemotePushEnabled;
            default:
                return isLocalPushEnabled && isRemotePushEnabled;
        }
    }

    /**
     * isDefaultEnabled applies only to keys that were never saved; stored values take precedence.
     */
    void restoreState(boolean isDefaultEnabled) {
        isLocalPushEnabled = MRGS.getUserDefaults(LOCAL_PUSH_ENABLED_KEY, isDefaultEnabled);
        isRemotePushEnabled = MRGS.getUserDefaults(REMOTE_PUSH_ENABLED_KEY, isDefaultEnabled);
    }

    String getSmallIcon() {
        return MRGS.getUserDefaults(SMALL_NOTIFICATION_ICON_KEY, null);
    }

    void setSmallIcon(String icon) {
        MRGS.setUserDefaults(SMALL_NOTIFICATION_ICON_KEY, icon);
    }

    String getLargeIcon() {
        return MRGS.getUserDefaults(LARGE_NOTIFICATION_ICON_KEY, null);
    }

    void setLargeIcon(String icon) {
        MRGS.setUserDefaults(LARGE_NOTIFICATION_ICON_KEY, icon);
    }
}
