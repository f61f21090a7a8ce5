package games.my.mrgs.notifications;

import android.content.Context;

import games.my.mrgs.MRGSList;
import games.my.mrgs.notifications.internal.MRGSNotificationSettings;
import games.my.mrgs.notifications.internal.NotificationCenterImpl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Entry point for the notifications API; callers obtain the shared implementation through
 * getInstance().
 */
@SuppressWarnings({"UnusedParameters", "unused"})
public abstract class MRGSNotificationCenter {
    // Volatile so that a thread reading the field outside the lock sees either null or a fully
    // constructed instance, never a partly built one.
    private static volatile MRGSNotificationCenter instance = null;

    public static final String DEFAULT_CHANNEL_ID = "MRGS_DEFAULT_CHANNEL";
    public static final String DEFAULT_CHANNEL_NAME = "Default";
    public static final String DEFAULT_GROUP_ID = "MRGS_DEFAULT_CHANNEL_GROUP";
    public static final String DEFAULT_GROUP_NAME = "Default";

    /**
     * Setup push notifications and request relevant permissions
     */
    public abstract void requestNotificationsPermissions();

    // Accepted by enable, disable and isNotificationsEnabled; ALL, LOCAL and REMOTE are the three
    // defined values, 1 to 3.
    public static final int NOTIFICATIONS_TYPE_ALL = 1;
    public static final int NOTIFICATIONS_TYPE_LOCAL = 2;
    public static final int NOTIFICATIONS_TYPE_REMOTE = 3;

    // SOURCE retention means the annotation is gone after compilation, so nothing checks at
    // runtime that an int is one of the values above.
    @Retention(RetentionPolicy.SOURCE)
    public @interface NotificationType {}

    // Lazily creates the one NotificationCenterImpl using double-checked locking. The first call
    // constructs it; later calls return the same object without locking.
    public static MRGSNotificationCenter getInstance() {
        // Fast path: once the instance exists, no lock is taken.
        if (instance == null) {
            synchronized (MRGSNotificationCenter.class) {
                // Checked again inside the lock because another thread may have created the
                // instance while this one waited, which would otherwise leave two instances.
                if (instance == null) {
                    instance = new NotificationCenterImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Disable all or local or remote notifications.
     *
     * @param notificationType Notification type. Expect local, remote or all values.
     *
     * @see #enableNotifications(int)
     */
    public abstract void disableNotifications(@NotificationType int notificationType);

    /**
     * Enable all or local or remote notifications.
     *
     * @param notificationType Notification type. Expect local, remote or all values.
     *
     * @see #disableNotifications(int)
     */
    public abstract void enableNotifications(@NotificationType int notificationType);

    /**
     * Check is currently notifications enabled. Expect local, remote or all values.
     *
     * @param notificationType Notification type. Expect local, remote or all values.
     * @return true if notifications enabled.
     */
    public abstract boolean isNotificationsEnabled(@NotificationType int notificationType);

    /**
     * Returns current notification settings.
     *
     * @return current notification settings.
     */
    public abstract MRGSNotificationSettings getNotificationSettings();

    /**
     * Check is current application has active notification permissions.
     *
     * @param context Application context
     * @return true if notifications enabled for application
     */
    public abstract boolean areNotificationsEnabled(Context context);

    /////////////// Notification extra information storage for generation display //////////////

    /**
     * @return Local push icon resource name.
     */
    public abstract String getPushIcon();

    /**
     * @return Large push icon resource name.
     */
    public abstract String getPushLargeIcon();

    /////////////////////////// Notification channels support ////////////////////////////////////////////

    /**
     * Check if notification channel is already existed
     *
     * @param context   Application context
     * @param channelId Notification channel id
     * @return true if channel with specified ID already exists
     */
    public abstract boolean isNotificationChannelExists(Context context, String channelId);

    /**
     * Create a new notification channel to support sending push notification to it
     *
     * @param context             Application context
     * @param mrgsNotificationChannel MRGS wrapper for the Notification Channel class
     */
    public abstract void createNotificationChannel(Context context, MRGSNotificationChannel mrgsNotificationChannel);

    /**
     * Get all notification channels that have been created
     *
     * @param context Application context
     * @return List of created notification channels
     */
    public abstract List<MRGSNotificationChannel> getNotificationChannels(Context context);

    /**
     * Delete specified notification channel
     *
     * @param context   Application context
     * @param channelId Notification channel identifier
     */
    public abstract void deleteNotificationChannel(Context context, String channelId);

    /////////////////////////// Notification channel group support ////////////////////////////////////////////

    /**
     * Create a new notification channel group
     *
     * @param context                  Application context
     * @param notificationChannelGroup MRGS wrapper for the Notification Channel Group class
     */
    public abstract void createNotificationChannelGroup(Context context, MRGSNotificationChannelGroup notificationChannelGroup);

    /**
     * Get all created notifcation channel groups
     *
     * @param context Application context
     * @return List of created notification channel groups
     */
    public abstract List<MRGSNotificationChannelGroup> getNotificationChannelGroups(Context context);

    /**
     * Check if specified notification channel group is already created
     *
     * @param context Application context
     * @param groupId Notification channel group identifier
     * @return true if group with specified ID already exists
     */
    public abstract boolean isNotificationGroupExists(Context context, String groupId);

    /**
     * Delete specified notification channel group
     *
     * @param context Application context
     * @param groupId Notification channel group identifier
     */
    public abstract void deleteNotificationChannelGroup(Context context, String groupId);

    ////////////////////////// Delegates for notifications handling ///////////////////////////////////////////
    /**
     * @param delegate Local notification listener
     */
    public abstract void setLocalDelegate(MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate);

    /**
     * @return Local notification delegate
     */
    public abstract MRGSPushNotificationHandler.MRGSPushNotificationDelegate getLocalDelegate();

    /**
     * @param delegate Local notification group listener
     */
    public abstract void setLocalGroupDelegate(MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate delegate);

    /**
     * @return local group notification delegate
     */
    public abstract MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate getLocalGroupDelegate();

    /**
     * @param delegate Remote notifications listener
     */
    public abstract void setRemoteDelegate(MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate);

    /**
     * @return remote notification delegate
     */
    public abstract MRGSPushNotificationHandler.MRGSPushNotificationDelegate getRemoteDelegate();

    /**
     * Setup listener to receive callbacks when application has permissions from user to show push notifications or not.
     */
    public abstract void setNotificationPermissionListener(MRGSNotificationPermissionListener listener);

    /**
     * @return listener when application has permissions from user to show push notifications or not
     */
    public abstract MRGSNotificationPermissionListener getNotificationPermissionListener();

    /**
     * Setup listener to choose when remote push notifications should be shown.
     *
     * @param listener {@link games.my.mrgs.notifications.MRGSPushNotificationHandler.OnShouldShowNotificationListener} interface instance
     */
    public abstract void setOnShouldShowListener(MRGSPushNotificationHandler.OnShouldShowNotificationListener listener);

    /**
     * @return Callback for remote notifications.
     * @see MRGSNotificationCenter#setOnShouldShowListener(MRGSPushNotificationHandler.OnShouldShowNotificationListener)
     */
    public abstract MRGSPushNotificationHandler.OnShouldShowNotificationListener getOnShouldShowListener();

    //////////////////////////// Local Push notifications support ///////////////////////////////////////////////

    /**
     * Show new local push notification
     *
     * @param notification Instance of local push notification
     * @see MRGSPushNotification
     */
    public abstract void addLocalPush(MRGSPushNotification notification);

    /**
     * Delete local notification
     *
     * @param notificationId Notification Identifier
     */
    public abstract void removeLocalPush(int notificationId);

    /**
     * Get local push message using push's identifier
     *
     * @param notificationId Notification identifier
     * @return Local Push notification instance
     */
    public abstract MRGSPushNotification getLocalPush(int notificationId);

    /**
     * Get list of all current local push messages
     *
     * @return Local push messages list instance
     */
    public abstract MRGSList getAllLocalPushes();
}
