/*
 * Schedules local notifications through AlarmManager, keeps them in a concurrent map mirrored to
 * persistent storage, and re-arms them on the next start; it also manages notification channels
 * and groups and drives the post-notification permission flow. The constructor runs in a fixed
 * order: resolve icons (throwing if no small icon), set up push messaging, restore state, flush
 * tracked events, load saved notifications, then re-arm them in the background. Adding and
 * restarting run on a background thread, and add, remove and restart all synchronize on the map so
 * scheduling and storage writes don't interleave. Permission requests pass through
 * checkPostNotificationPermission, requestNotificationsPermissions and
 * startRequestNotificationPermission, and a user-defaults flag records that the request was made.
 */
package games.my.mrgs.notifications.internal;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSNotificationChannel;
import games.my.mrgs.notifications.MRGSNotificationChannelGroup;
import games.my.mrgs.notifications.MRGSNotificationPermissionListener;
import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.notifications.internal.exceptions.NotificationInvalidTimeException;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class NotificationCenterDefault extends MRGSNotificationCenter {

    private static final String TAG = "MRGSNotification";
    /**
     * User-defaults flag set to true once the permission request has been made.
     * enableNotifications and checkPostNotificationPermission read it so they don't request again,
     * and it is package-visible so other classes in this package can use the same key.
     */
    static final String POST_PERMISSION_REQUEST_START_KEY = "games.my.mrgs.notifications.post_permission_was_requested_on_start";

    /**
     * API level 33, compared both with the device's SDK_INT and, in
     * startRequestNotificationPermission, with the app's target SDK.
     */
    private static final int ANDROID_13_TIRAMISU = 33;

    /**
     * Manifest meta-data keys, read first when resolving icons, so a manifest value wins over
     * params and saved state.
     */
    private static final String EXTRA_META_DATA_SMALL_ICON = "games.my.mrgs.notifications.small_notification_icon";
    private static final String EXTRA_META_DATA_LARGE_ICON = "games.my.mrgs.notifications.large_notification_icon";

    private final Context context;
    /**
     * The wrapper fields are final, and the setters replace only the inner delegate or listener.
     * The getters therefore always return the same wrapper instance.
     */
    private final MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter singleDelegate;
    private final MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegateWrapper groupDelegate;
    private final OnShouldShowNotificationListenerWrapper shouldShowListenerWrapper;
    private final MRGSPushNotificationHandler.MRGSNotificationPermissionListenerWrapper notificationPermissionListener;
    /**
     * Read from params. On API 33+ it stops requestNotificationPermissionsIfNeed from requesting,
     * and it is passed negated to state.restoreState.
     */
    private final boolean isDeferredPushStart;
    private final NotificationCenterState state = new NotificationCenterState();
    /**
     * Id to notification. Writers lock on this map object while readers such as getLocalPush read
     * without the lock, which ConcurrentHashMap permits. Putting an existing id replaces the
     * entry, and the id is also the PendingIntent request code.
     */
    private final Map<Integer, MRGSPushNotification> localNotifications = new ConcurrentHashMap<>();
    /**
     * Both icons are resolved in updateOptions; isInitialized requires both to be non-null before
     * any local notification can be scheduled.
     */
    private String pushIcon;
    private String pushLargeIcon;
    private final NotificationStorage storage;

    public NotificationCenterDefault(
            Context context,
            MRGServiceParams params,
            MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter localDelegate,
            OnShouldShowNotificationListenerWrapper shouldShowListenerWrapper,
            MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegateWrapper groupDelegate,
            final Class<? extends NotificationDiagnosticInfo> diagnosticInfoClass,
            final PushMessaging pushMessaging,
            MRGSPushNotificationHandler.MRGSNotificationPermissionListenerWrapper permissionListener) throws IllegalStateException {
        this.context = context;
        this.singleDelegate = localDelegate;
        this.groupDelegate = groupDelegate;
        this.shouldShowListenerWrapper = shouldShowListenerWrapper;
        notificationPermissionListener = permissionListener;
        isDeferredPushStart = params.isDeferredPushStart();

        // Icons are resolved before anything else. A missing small icon throws here, so no
        // half-set-up center is returned.
        final boolean initOk = updateOptions(params);
        if (!initOk) {
            throw new IllegalStateException("Couldn't update NotificationCenter");
        }

        // An injected PushMessaging takes precedence over the platform named in params.
        if (pushMessaging != null) {
            MRGSPushMessaging.init(pushMessaging);
        } else {
            MRGSPushMessaging.init(params.getPlatform());
        }
        MRGSPushMessaging.getInstance().initialize(this.context);
        // The argument is false only on an API 33+ device with deferred push start. For example,
        // an API 33 device with deferred start passes false, while an API 30 device passes true
        // either way.
        state.restoreState(!isAndroid13() || !isDeferredPushStart);
        initPush(context, diagnosticInfoClass);
        // Storage is created only after initPush. The saved map is then loaded and immediately
        // re-armed, because alarms from an earlier process may no longer be set.
        storage = new NotificationStorage(context);
        localNotifications.putAll(storage.read()); // Load saved notifications from storage
        restartLocalNotifications();
        ((NotificationDiagnosticInfo) MRGSIntegrationCheck.getDiagnosticInfo(diagnosticInfoClass)).initialized();
    }

    @Override
    public void addLocalPush(final MRGSPushNotification notification) {
        MRGSLog.function();
        // Runs on a background thread, and errors are only logged, so the caller never sees a
        // failure. The entry reaches the map and storage only if addPush succeeds, so a past time
        // or disabled local notifications leaves both unchanged.
        ThreadUtils.invokeInBackground(() -> {
            synchronized (localNotifications) {
                try {
                    addPush(notification);
                    localNotifications.put(notification.getId(), notification);
                    // Each write persists the whole map, not just the new entry.
                    storage.write(localNotifications);
                } catch (Exception e) {
                    MRGSLog.error("MRGSNotification couldn't add local notification, cause:  ", e);
                }
            }
        });
    }

    private void addPush(MRGSPushNotification notification) throws Exception {
        if (!isInitialized()) {
            throw new IllegalStateException("MRGSNotification module wasn't initialized properly");
        }

        // Type 2 must be enabled, and the exception message treats it as the local type. When it
        // is disabled, scheduling aborts and the notification is not stored.
        if (!isNotificationsEnabled(2)) {
            throw new IllegalStateException("Local notifications are disabled");
        }

        // The date's getTime() is the millisecond epoch that AlarmManager and currentTimeMillis
        // use. A time equal to or before now is rejected rather than fired at once.
        long when = notification.getDate().getTime(); /* in ms */
        if (when <= System.currentTimeMillis()) {
            final String msg = new StringBuilder().append("Notification time ")
                    .append(when)
                    .append(" less than device time ")
                    .append(System.currentTimeMillis())
                    .toString();
            // This specific exception type is what restartLocalNotifications checks before
            // considering removal of an expired notification.
            throw new NotificationInvalidTimeException(msg);
        }

        int notificationId = notification.getId();
        Intent intent = NotificationUtils.newLocalNotificationIntent(context, notification);
        // FLAG_CANCEL_CURRENT drops any existing matching PendingIntent so the new intent's extras
        // are used. The immutability flag is added on M+, and API 31+ requires a mutability flag.
        int flagOneShot = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flagOneShot |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code is the notification id, which removeLocalPush reuses to find the same
        // PendingIntent.
        PendingIntent destinationIntent = PendingIntent.getBroadcast(context, notificationId, intent, flagOneShot);
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device. On API 19+ set() is inexact, so
        // the system may deliver late. Re-adding the same id replaces the alarm because the
        // PendingIntent was recreated.
        mAlarmManager.set(AlarmManager.RTC_WAKEUP, when, destinationIntent);
        MRGSLog.d("MRGSNotification#addLocalPush success: " + notificationId);
    }

    @Override
    public void removeLocalPush(final int notificationId) {
        MRGSLog.function();
        // Runs synchronously on the caller's thread, unlike addLocalPush, and takes the same lock,
        // so it waits for a running add or restart.
        synchronized (localNotifications) {
            try {
                // remove from AlarmManager
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // For cancel to hit the scheduled alarm, this intent and request code must match
                // the one built in addPush under Intent.filterEquals, which ignores extras.
                Intent intent = new Intent(context, MRGSLocalNotificationReceiver.class);
                // FLAG_UPDATE_CURRENT returns the existing PendingIntent or creates one. Either
                // way, cancel matches by equality.
                int flagOneShot = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flagOneShot |= PendingIntent.FLAG_IMMUTABLE;
                }
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, flagOneShot);
                am.cancel(pendingIntent);

                // remove from memory storage
                MRGSPushNotification removedNotification = localNotifications.remove(notificationId);
                if (removedNotification != null) {
                    storage.write(localNotifications);
                }

                MRGSLog.d("MRGSNotification notification was removed: " + " " + notificationId);
            } catch (Throwable throwable) {
                MRGSLog.error("MRGSNotification couldn't remove notification, cause: ", throwable);
            }
        }
    }

    @Override
    public MRGSPushNotification getLocalPush(final int notificationId) {
        MRGSPushNotification push = localNotifications.get(notificationId);
        // Returns an object rebuilt from the stored notification's JSON rather than the stored
        // instance; an unknown id gives null.
        return (push != null) ? MRGSPushNotification.create(push.getJson()) : null;
    }

    @Override
    public MRGSList getAllLocalPushes() {
        MRGSList list = new MRGSList();
        // Iterates without the lock. ConcurrentHashMap iteration is weakly consistent, so a
        // concurrent add or remove may or may not be seen, but no ConcurrentModificationException
        // is thrown.
        for (MRGSPushNotification push : localNotifications.values()) {
            if (push != null) {
                list.add(MRGSPushNotification.create(push.getJson()));
            }
        }
        return list;
    }

    @Override
    public void enableNotifications(int notificationType) {
        MRGSLog.d("MRGSNotification enableNotifications with type: " + notificationType);
        // The permission flow starts only when permission is missing and no request was recorded.
        // The state change below happens either way and doesn't wait for the permission result.
        if (!hasPostNotificationPermission() && !MRGS.getUserDefaults(POST_PERMISSION_REQUEST_START_KEY, false)) {
            checkPostNotificationPermission();
        }

        state.enableNotifications(notificationType);
    }

    @Override
    public void disableNotifications(int notificationType) {
        MRGSLog.d("MRGSNotification disableNotifications with type: " + notificationType);
        state.disableNotifications(notificationType);
    }

    @Override
    public boolean isNotificationsEnabled(int notificationType) {
        return state.isNotificationsEnabled(notificationType);
    }

    @Override
    public boolean areNotificationsEnabled(Context context) {
        // Reflects the system-wide switch for this app. Below API 33 it serves as the permission
        // answer.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        return notificationManager.areNotificationsEnabled();
    }

    @Override
    public void createNotificationChannel(Context context, MRGSNotificationChannel channel) {
        MRGSLog.function();
        // Channels exist only on API 26+, so older devices return without doing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        final int importance = channel.getImportance();
        NotificationChannel notificationChannel = new NotificationChannel(channel.getId(), channel.getName(), importance);
        if (!MRGSStringUtils.isEmpty(channel.getDescription())) {
            notificationChannel.setDescription(channel.getDescription());
        }
        // The light color is always blue, whatever the channel asks for; it only shows when lights
        // are enabled.
        int lightColor = Color.BLUE;
        notificationChannel.enableLights(channel.shouldShowLights());
        notificationChannel.setLightColor(lightColor);
        notificationChannel.enableVibration(channel.shouldVibrate());
        notificationChannel.setGroup(channel.getGroup());
        if (!MRGSStringUtils.isEmpty(channel.getSound())) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            String channelSound = channel.getSound();
            String packageName = context.getPackageName();
            Uri path = Uri.parse("android.resource://" + packageName + "/raw/" + channelSound);
            notificationChannel.setSound(path, attributes);
        }

        MRGSLog.vp("MRGSNotification createNotificationChannel: " + channel.toString());
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    @Override
    public void createNotificationChannelGroup(Context context, MRGSNotificationChannelGroup group) {
        MRGSLog.function();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(group.getId(), group.getName());
        MRGSLog.vp("MRGSNotification createNotificationChannelsGroup: " + group.toString());
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.createNotificationChannelGroup(notificationChannelGroup);
    }

    @Override
    public boolean isNotificationChannelExists(final Context context, final String channelId) {
        // Linear scan by exact id. A null channelId never matches.
        List<MRGSNotificationChannel> channels = this.getNotificationChannels(context);
        for (MRGSNotificationChannel channel : channels) {
            if (channel.getId().equals(channelId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isNotificationGroupExists(final Context context, final String groupId) {
        List<MRGSNotificationChannelGroup> groups = this.getNotificationChannelGroups(context);
        for (MRGSNotificationChannelGroup group : groups) {
            if (group.getId().equals(groupId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<MRGSNotificationChannel> getNotificationChannels(final Context context) {
        MRGSLog.function();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();
        List<MRGSNotificationChannel> channels = new ArrayList<>(notificationChannels.size());
        for (NotificationChannel notificationChannel : notificationChannels) {
            String id = notificationChannel.getId();
            // A null name becomes an empty string, so each exported channel gets a name.
            String name = notificationChannel.getName() != null ? notificationChannel.getName().toString() : "";
            int importance = notificationChannel.getImportance();
            MRGSNotificationChannel channel = new MRGSNotificationChannel(id, name, importance);
            channel.setDescription(notificationChannel.getDescription());
            channel.setGroup(notificationChannel.getGroup());
            channel.enableVibration(notificationChannel.shouldVibrate());
            channel.enableLights(notificationChannel.shouldShowLights());
            // Sound is exported as the URI's full string form. A channel without sound gets an
            // empty string, which createNotificationChannel treats as no sound.
            if (notificationChannel.getSound() != null) {
                channel.setSound(notificationChannel.getSound().toString());
            } else {
                channel.setSound("");
            }

            channels.add(channel);
        }
        return channels;
    }

    @Override
    public List<MRGSNotificationChannelGroup> getNotificationChannelGroups(final Context context) {
        MRGSLog.function();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        List<NotificationChannelGroup> channelGroups = notificationManager.getNotificationChannelGroups();
        List<MRGSNotificationChannelGroup> groups = new ArrayList<>(channelGroups.size());
        for (NotificationChannelGroup channelGroup : channelGroups) {
            String id = channelGroup.getId();
            String name = channelGroup.getName() != null ? channelGroup.getName().toString() : "";
            MRGSNotificationChannelGroup group = new MRGSNotificationChannelGroup(id, name);
            groups.add(group);
        }
        return groups;
    }

    @Override
    public void deleteNotificationChannel(Context context, String channelId) {
        MRGSLog.function();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.deleteNotificationChannel(channelId);
    }

    @Override
    public void deleteNotificationChannelGroup(Context context, String groupId) {
        MRGSLog.function();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.deleteNotificationChannelGroup(groupId);
    }

    @Override
    public MRGSNotificationPermissionListener getNotificationPermissionListener() {
        return notificationPermissionListener;
    }

    @Override
    public void setNotificationPermissionListener(MRGSNotificationPermissionListener listener) {
        notificationPermissionListener.setListener(listener);
    }

    @Override
    public MRGSNotificationSettings getNotificationSettings() {
        // Outcomes are as follows. Below API 33, the result is AUTHORIZED or DENIED from the
        // system switch, with no request possible. On 33+, granted gives AUTHORIZED without a
        // request; previously requested and not granted gives DENIED, requestable only when a
        // rationale may be shown; otherwise the status is NOT_DETERMINED and requestable.
        MRGSNotificationSettings.AuthorizationStatus authorizationStatus = MRGSNotificationSettings.AuthorizationStatus.NOT_DETERMINED;
        boolean canRequestPermission = false;
        if (isAndroid13()) {
            canRequestPermission = true;
            // Reads a separate user-defaults key from POST_PERMISSION_REQUEST_START_KEY, which
            // this class only reads, never writes.
            final boolean isPermissionWasRequested = MRGS.getUserDefaults("post_notification_request_was_show", false);
            if (isPostNotificationGranted()) {
                authorizationStatus = MRGSNotificationSettings.AuthorizationStatus.AUTHORIZED;
                canRequestPermission = false;
            } else if (isPermissionWasRequested) {
                authorizationStatus = MRGSNotificationSettings.AuthorizationStatus.DENIED;
                Activity activity = MRGService.getInstance().getCurrentActivity();
                // The system reports a rationale after a denial that didn't block further prompts.
                // If there is no current activity, canRequestPermission is false.
                canRequestPermission = activity != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS);
            }
        } else {
            if (this.areNotificationsEnabled(context)) {
                authorizationStatus = MRGSNotificationSettings.AuthorizationStatus.AUTHORIZED;
            } else {
                authorizationStatus = MRGSNotificationSettings.AuthorizationStatus.DENIED;
            }
        }

        return new NotificationSettingsImpl(authorizationStatus, canRequestPermission);
    }

    @Override
    public void requestNotificationsPermissions() {
        // Below API 33 there is no runtime permission, so the listener is answered at once from
        // the system switch.
        if (!isAndroid13()) {
            MRGSLog.d("Request notification was skipped.");
            notificationPermissionListener.onGrandNotificationsResult(areNotificationsEnabled(context));
            return;
        }

        // Already granted, so the listener gets the current grant and no dialog is shown.
        if (hasPostNotificationPermission()) {
            MRGSLog.d("Post notifications permission has already granted");
            notificationPermissionListener.onGrandNotificationsResult(isPostNotificationGranted());
            return;
        }

        startRequestNotificationPermission();
    }

    /**
     * This is not an override. When deferred start is on, it does nothing, and the app must later
     * call requestNotificationsPermissions or enableNotifications.
     */
    public void requestNotificationPermissionsIfNeed() {
        if (!isDeferredPushStart) {
            checkPostNotificationPermission();
        }
    }

    /**
     * True when both icons were resolved. addPush refuses to schedule otherwise.
     */
    private boolean isInitialized() {
        return this.getPushIcon() != null
                && this.getPushLargeIcon() != null;
    }

    @Override
    public String getPushIcon() {
        return pushIcon;
    }

    @Override
    public String getPushLargeIcon() {
        return pushLargeIcon;
    }

    @Override
    public MRGSPushNotificationHandler.MRGSPushNotificationDelegate getLocalDelegate() {
        return singleDelegate;
    }

    @Override
    public void setLocalDelegate(MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        singleDelegate.setDelegate(delegate);
    }

    @Override
    public MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate getLocalGroupDelegate() {
        return groupDelegate;
    }

    @Override
    public void setLocalGroupDelegate(MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate delegate) {
        groupDelegate.setDelegate(delegate);
    }

    @Override
    public MRGSPushNotificationHandler.MRGSPushNotificationDelegate getRemoteDelegate() {
        return MRGSPushNotificationHandler.getDelegate();
    }

    @Override
    public void setRemoteDelegate(MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        if (delegate != null) {
            MRGSLog.d("MRGSNotification.setRemoteDelegate");
            MRGSPushNotificationHandler.setDelegate(delegate);
        }
    }

    @Override
    public MRGSPushNotificationHandler.OnShouldShowNotificationListener getOnShouldShowListener() {
        return shouldShowListenerWrapper.getBase();
    }

    @Override
    public void setOnShouldShowListener(MRGSPushNotificationHandler.OnShouldShowNotificationListener listener) {
        shouldShowListenerWrapper.setBase(listener);
    }

    private void restartLocalNotifications() {
        // An empty map means no background task is started.
        if (localNotifications.isEmpty()) {
            MRGSLog.d("MRGSNotification no local notifications to restart");
            return;
        }
        MRGSLog.d("MRGSNotification restart local notifications, count: " + localNotifications.size());
        ThreadUtils.invokeInBackground(() -> {
            // The lock is held for the whole loop. removeLocalPush takes the same monitor again on
            // this thread, which reentrant Java monitors allow, and removing during
            // ConcurrentHashMap iteration is permitted.
            synchronized (localNotifications) {
                for (MRGSPushNotification notification : localNotifications.values()) {
                    MRGSLog.d("MRGSNotification restart local notification: " + notification.getId());
                    try {
                        // Re-arming recreates the PendingIntent with FLAG_CANCEL_CURRENT, so an
                        // alarm that was still set is replaced rather than duplicated.
                        addPush(notification);
                    } catch (Exception e) {
                        MRGSLog.d("MRGSNotification couldn't restart local notification, case: " + e.getMessage());
                        // Only past-time failures can lead to removal. Other errors, such as
                        // disabled local notifications, keep the entry stored so it is retried on
                        // the next start.
                        if (e instanceof NotificationInvalidTimeException) {
                            // delete only if expired
                            final long deviceTime = MRGS.timeUnix();
                            final long serverTime = MRGService.getInstance().getServerTime();
                            if (NotificationUtils.isNotificationExpired(notification, deviceTime) &&
                                    NotificationUtils.isNotificationExpired(notification, serverTime)) {
                                int notificationId = notification.getId();
                                MRGSLog.d("MRGSNotification this notification is expired and will be removed: " + notificationId);
                                removeLocalPush(notificationId);
                            }
                        }
                    }
                }
            }
        });
    }

    private void initPush(Context context, final Class<? extends NotificationDiagnosticInfo> diagnosticInfoClass) {
        // Each of the four tracker records follows the same order: read it, clear it, then report
        // it. Because it is cleared before reporting, the same record isn't reported again on the
        // next start.
        if (NotificationTracker.hasPendingNotification(context)) {
            final long notificationId = NotificationTracker.getPendingNotification(context);
            NotificationTracker.removePendingNotification(context);
            NotificationTracker.trackPending(context, notificationId);
        }

        if (NotificationTracker.hasClickedNotification(context)) {
            final long notificationId = NotificationTracker.getClickedNotification(context);
            NotificationTracker.removeClickedNotificationAction(context);
            NotificationTracker.trackClick(notificationId);
        }

        if (NotificationTracker.hasLocalNotificationShowError(context)) {
            final JSONObject errorData = NotificationTracker.getLocalNotificationShowError(context);
            NotificationTracker.removeLocalNotificationShowError(context);
            NotificationTracker.trackLocalNotificationShowError(context, errorData);
        }

        if (NotificationTracker.hasRemoteNotificationShowError(context)) {
            final JSONObject errorData = NotificationTracker.getRemoteNotificationShowError(context);
            NotificationTracker.removeRemoteNotificationShowError(context);
            NotificationTracker.trackRemoteNotificationShowError(context, errorData);
        }

        // Runs only after all stored tracker records have been handled.
        NotificationHandler.runService(diagnosticInfoClass);
    }

    /**
     * Returns false only when no small icon was found. An empty large icon falls back to the small
     * one; for example, with no manifest, param or saved large icon, both fields hold the small
     * icon's name.
     */
    private boolean updateOptions(final MRGServiceParams params) {
        pushIcon = obtainSmallIcon(params.getPushIcon());
        pushLargeIcon = obtainLargeIcon(params.getPushIconLarge());
        if (MRGSStringUtils.isEmpty(pushLargeIcon)) {
            pushLargeIcon = pushIcon;
        }

        if (pushIcon == null) {
            MRGSIntegrationCheck.getInstance().addProblems(TAG, "could not create push notification icon");
            MRGSLog.error("MRGSNotification could not create push notification icon");
        }
        return (pushIcon != null);
    }

    /**
     * Sources are tried in this order: manifest meta-data, then params, then saved state, then the
     * app's own icon. For example, with no manifest entry and the param "ic_push", the result is
     * "ic_push" and it is saved for later starts.
     */
    private String obtainSmallIcon(final String defaultSmallPushIcon) {
        String smallIcon = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            // When the app has no meta-data bundle, metaData is null. The resulting exception is
            // caught, and resolution falls through to the next source.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            smallIcon = applicationInfo.metaData.getString(EXTRA_META_DATA_SMALL_ICON);
        } catch (Throwable throwable) {
            MRGSLog.d("MRGSNotification could not take small icon from manifest");
        }

        if (MRGSStringUtils.isEmpty(smallIcon)) { // priority 2 - params
            smallIcon = defaultSmallPushIcon;
            if (MRGSStringUtils.isNotEmpty(smallIcon)) {
                // Persisting the param means a later start without that param still finds the icon
                // in saved state.
                state.setSmallIcon(smallIcon);
            }
        }

        if (MRGSStringUtils.isEmpty(smallIcon)) { // priority 3 - saved state
            smallIcon = state.getSmallIcon();
        }

        if (MRGSStringUtils.isEmpty(smallIcon)) {
            // Last resort is the entry name of the application icon resource, for example
            // "ic_launcher". It is only the name, not the package or type.
            int appSmallIcon = context.getApplicationInfo().icon;
            smallIcon = context.getResources().getResourceEntryName(appSmallIcon);
        }

        return smallIcon;
    }

    /**
     * Same order as the small icon but with no application-icon fallback, so the result may be
     * empty or null; updateOptions then substitutes the small icon.
     */
    private String obtainLargeIcon(final String defaultLargePushIcon) {
        String largeIcon = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            largeIcon = applicationInfo.metaData.getString(EXTRA_META_DATA_LARGE_ICON);
        } catch (Throwable throwable) {
            MRGSLog.d("MRGSNotification could not take large icon from manifest");
        }

        if (MRGSStringUtils.isEmpty(largeIcon)) { // priority 2 - params
            largeIcon = defaultLargePushIcon;
            if (MRGSStringUtils.isNotEmpty(largeIcon)) {
                state.setLargeIcon(largeIcon);
            }
        }

        if (MRGSStringUtils.isEmpty(largeIcon)) { // priority 3 - saved state
            largeIcon = state.getLargeIcon();
        }

        return largeIcon;
    }

    private boolean isPostNotificationGranted() {
        // Below API 33 this is the system switch; on 33+ it is the runtime POST_NOTIFICATIONS
        // grant.
        return !isAndroid13() ? areNotificationsEnabled(context) : hasPostNotificationPermission();
    }

    private void checkPostNotificationPermission() {
        // A full request happens only on 33+ when no request was recorded, and even then
        // requestNotificationsPermissions returns early if permission is already granted. All
        // other cases answer the listener immediately with the current grant.
        if (isAndroid13() && !MRGS.getUserDefaults(POST_PERMISSION_REQUEST_START_KEY, false)) {
            requestNotificationsPermissions();
        } else {
            MRGSLog.d(isAndroid13() ?
                    "Post notifications permission has already been requested on start." :
                    "Request notification was skipped.");
            notificationPermissionListener.onGrandNotificationsResult(isPostNotificationGranted());
        }
    }

    private boolean isAndroid13() {
        return Build.VERSION.SDK_INT >= ANDROID_13_TIRAMISU;
    }

    private boolean hasPostNotificationPermission() {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    private void startRequestNotificationPermission() {
        // The app targets below 33 while running on 33+, so the system shows its own prompt when
        // the app creates its first channel. The flag is set, the default group and channel are
        // created, and the listener gets no callback here.
        if (DeviceUtils.getTargetVersion(context) < ANDROID_13_TIRAMISU) {
            MRGS.setUserDefaults(POST_PERMISSION_REQUEST_START_KEY, true);

            // The group is created before the channel, because the channel refers to it by id.
            createChannelGroupIfNeeded();
            createChannelIfNeeded();
            return;
        }

        Activity activity = MRGService.getInstance().getCurrentActivity();
        // Without an activity the flag is left unset, so a later call can try again.
        if (activity == null) {
            MRGSLog.d("Failed to request post notifications permission because current activity is null");
            return;
        }

        MRGSLog.d("Requesting post notifications permission");
        // The flag is set before launching, so later calls won't prompt again even if no result
        // ever arrives.
        if (!MRGS.getUserDefaults(POST_PERMISSION_REQUEST_START_KEY, false)) {
            MRGS.setUserDefaults(POST_PERMISSION_REQUEST_START_KEY, true);
        }
        // The receiver is given the permission listener wrapper, so the listener set through
        // setNotificationPermissionListener is the one wired to this request.
        PostPermissionActivity.start(activity, new PostPermissionResultReceiver(notificationPermissionListener));
    }

    private void createChannelGroupIfNeeded() {
        // The group id is shared with createChannelIfNeeded, which puts the default channel into
        // this group.
        if (!isNotificationGroupExists(context, "MRGS_DEFAULT_CHANNEL_GROUP")) {
            MRGSNotificationChannelGroup channelGroup = new MRGSNotificationChannelGroup("MRGS_DEFAULT_CHANNEL_GROUP", "Default");
            this.createNotificationChannelGroup(context, channelGroup);
            MRGSLog.d("MRGSNotification#startRequestNotificationPermission: notification group created");
        } else {
            MRGSLog.d("MRGSNotification#startRequestNotificationPermission: notification group exists");
        }
    }

    private void createChannelIfNeeded() {
        if (!isNotificationChannelExists(context, "MRGS_DEFAULT_CHANNEL")) {
            MRGSNotificationChannel channel = new MRGSNotificationChannel("MRGS_DEFAULT_CHANNEL", "Default");
            channel.setGroup("MRGS_DEFAULT_CHANNEL_GROUP");
            this.createNotificationChannel(context, channel);
            MRGSLog.d("MRGSNotification#startRequestNotificationPermission: notification channel created");
        } else {
            MRGSLog.d("MRGSNotification#startRequestNotificationPermission: notification channel exists");
        }
    }
}
