/*
 * Notification center for the Facebook Cloud platform, where the only working feature is
 * scheduling a local push through Facebook's AppToUserNotificationSender. Delegate, listener,
 * channel, enable/disable and permission operations only log that they are unsupported, and return
 * null, empty, false or true placeholders. The constructor first resolves the default small and
 * large icon names, then initializes MRGSPushMessaging, starts the diagnostic service and marks
 * diagnostics as initialized. addLocalPush turns the notification date into seconds from now and
 * picks a bitmap from the notification's icons or the defaults. The class itself is the
 * GraphRequest callback that logs whether scheduling succeeded.
 */
package games.my.mrgs.notifications.internal.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.AppToUserNotificationSender;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSNotificationChannel;
import games.my.mrgs.notifications.MRGSNotificationChannelGroup;
import games.my.mrgs.notifications.MRGSNotificationPermissionListener;
import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.notifications.internal.MRGSNotificationSettings;
import games.my.mrgs.notifications.internal.MRGSPushMessaging;
import games.my.mrgs.notifications.internal.NotificationDiagnostic;
import games.my.mrgs.notifications.internal.NotificationHandler;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.Collections;
import java.util.List;

public final class FacebookNotificationCenter extends MRGSNotificationCenter implements GraphRequest.Callback {

    private static final String TAG = "FacebookNotificationCenter";

    /**
     * Keys looked up in the application's manifest meta-data; a value found there takes priority
     * over the icon names in MRGServiceParams.
     */
    private final static String EXTRA_META_DATA_SMALL_ICON = "games.my.mrgs.notifications.small_notification_icon";
    private final static String EXTRA_META_DATA_LARGE_ICON = "games.my.mrgs.notifications.large_notification_icon";

    private String pushIcon;
    private String pushLargeIcon;

    /**
     * updateOptions runs first so the icon fields are set before anything else uses this center.
     * MRGSPushMessaging.init is called with the platform before getInstance() is used.
     */
    public FacebookNotificationCenter(MRGServiceParams params) {
        updateOptions(params);
        MRGSPushMessaging.init(params.getPlatform());
        MRGSPushMessaging.getInstance().initialize(MRGService.getAppContext());
        NotificationHandler.runService(NotificationDiagnostic.class);
        MRGSIntegrationCheck
                .getDiagnosticInfo(NotificationDiagnostic.class)
                .initialized();
    }

    private void updateOptions(MRGServiceParams params) {
        pushIcon = obtainSmallIcon(params.getPushIcon());
        pushLargeIcon = obtainLargeIcon(params.getPushIconLarge());

        // An empty or missing large icon falls back to the small icon, so getMedia has at least
        // one default name to try.
        if (MRGSStringUtils.isEmpty(pushLargeIcon)) {
            pushLargeIcon = pushIcon;
        }
        if (pushIcon == null) {
            MRGSIntegrationCheck.getInstance().addProblems(TAG,
                    "could not create push notification icon");
            MRGSLog.error(TAG + " could not create push notification icon");
        }
    }

    /**
     * Lookup order is manifest meta-data, then the name passed in, then the entry name of the
     * application's own icon. Any Throwable during the manifest read, such as a null metaData
     * bundle, is logged and that source is skipped.
     */
    private String obtainSmallIcon(String defaultSmallPushIcon) {
        Context context = MRGService.getAppContext();
        String smallIcon = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            smallIcon = metaData.getString(EXTRA_META_DATA_SMALL_ICON);
        } catch (Throwable ignored) {
            MRGSLog.d(TAG + " could not take small icon from manifest");
        }
        if (MRGSStringUtils.isEmpty(smallIcon)) {
            smallIcon = defaultSmallPushIcon;
        }
        if (MRGSStringUtils.isEmpty(smallIcon)) {
            // Resources.getResourceEntryName throws NotFoundException for an id it cannot resolve,
            // and this call sits outside the try block.
            int iconId = context.getApplicationInfo().icon;
            smallIcon = context.getResources().getResourceEntryName(iconId);
        }
        return smallIcon;
    }

    /**
     * Unlike the small icon, there is no application-icon fallback here, so the result can be null
     * or empty; updateOptions handles that case.
     */
    private String obtainLargeIcon(String defaultLargePushIcon) {
        Context context = MRGService.getAppContext();
        String largeIcon = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            largeIcon = metaData.getString(EXTRA_META_DATA_LARGE_ICON);
        } catch (Throwable ignored) {
            MRGSLog.d(TAG + " could not take large icon from manifest");
        }
        if (MRGSStringUtils.isEmpty(largeIcon)) {
            largeIcon = defaultLargePushIcon;
        }
        return largeIcon;
    }

    @Override
    public String getPushIcon() {
        return pushIcon;
    }

    @Override
    public String getPushLargeIcon() {
        return pushLargeIcon;
    }

    /**
     * This getter and the delegate and listener accessors below only log; getters return null and
     * setters keep nothing.
     */
    @Override
    public MRGSPushNotificationHandler.MRGSPushNotificationDelegate getLocalDelegate() {
        MRGSLog.d(TAG + " getLocalDelegate not supported for Facebook Cloud");
        return null;
    }

    @Override
    public void setLocalDelegate(MRGSPushNotificationHandler.MRGSPushNotificationDelegate localDelegate) {
        MRGSLog.d(TAG + " setLocalDelegate not supported for Facebook Cloud");
    }

    @Override
    public MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate getLocalGroupDelegate() {
        MRGSLog.d(TAG + " getLocalGroupDelegate not supported for Facebook Cloud");
        return null;
    }

    @Override
    public void setLocalGroupDelegate(MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate localGroupDelegate) {
        MRGSLog.d(TAG + " setLocalGroupDelegate not supported for Facebook Cloud");
    }

    @Override
    public MRGSPushNotificationHandler.MRGSPushNotificationDelegate getRemoteDelegate() {
        MRGSLog.d(TAG + " getRemoteDelegate not supported for Facebook Cloud");
        return null;
    }

    @Override
    public void setRemoteDelegate(MRGSPushNotificationHandler.MRGSPushNotificationDelegate remoteDelegate) {
        MRGSLog.d(TAG + " setRemoteDelegate not supported for Facebook Cloud");
    }

    @Override
    public MRGSPushNotificationHandler.OnShouldShowNotificationListener getOnShouldShowListener() {
        MRGSLog.d(TAG + " getOnShouldShowListener not supported for Facebook Cloud");
        return null;
    }

    @Override
    public void setOnShouldShowListener(MRGSPushNotificationHandler.OnShouldShowNotificationListener onShouldShowListener) {
        MRGSLog.d(TAG + " setOnShouldShowListener not supported for Facebook Cloud");
    }

    @Override
    public void addLocalPush(MRGSPushNotification notification) {
        MRGSLog.function();
        String title = notification.getTitle();
        String body = notification.getMessage();
        // The date is divided by 1000 to get seconds, and MRGS.timeUnix() is subtracted as
        // seconds. A date of 1000600000 ms with the current time at 1000000 gives an interval of
        // 600. A past date gives a negative value and aborts; a date equal to now gives 0 and is
        // scheduled.
        int interval = (int) (notification.getDate().getTime() / 1000 - MRGS.timeUnix());

        if (interval < 0) {
            MRGSLog.error(TAG + " addLocalPush failed, the notification date cannot be less than" +
                    " the current date");
            return;
        }
        // The payload is serialized even when empty; a push without one sends none.
        String developerPayload = notification.getDeveloperPayload() != null ? notification.getDeveloperPayload().asJsonString() : null;
        Context context = MRGService.getAppContext();
        // A bitmap is required by the scheduling call, so a push with no resolvable icon is not
        // sent at all.
        Bitmap media = getMedia(context, notification);

        if (media == null) {
            MRGSLog.error(TAG + " addLocalPush failed, push icon null");
            return;
        }
        // Throwables from the SDK call are logged and swallowed. A successful call reports its
        // outcome later through onCompleted.
        try {
            MRGSLog.vp(TAG + " bitmap byte count: " + media.getByteCount());
            MRGSLog.d(TAG + " addLocalPush with interval: " + interval);
            AppToUserNotificationSender.scheduleAppToUserNotification(title, body, media, interval, developerPayload, this);
        } catch (Throwable ex) {
            MRGSLog.d(TAG + " addLocalPush failed: " + ex);
        }
    }

    /**
     * Tries the notification's large icon, its small icon, the default large icon and the default
     * small icon, in that order. The first one that yields a decoded bitmap wins.
     */
    private Bitmap getMedia(Context context, MRGSPushNotification notification) {
        Bitmap media = null;
        if (MRGSStringUtils.isNotEmpty(notification.getLargeIcon())) {
            media = getBitmap(context, notification.getLargeIcon());
        }
        if (media == null && MRGSStringUtils.isNotEmpty(notification.getIcon())) {
            media = getBitmap(context, notification.getIcon());
        }
        if (media == null && MRGSStringUtils.isNotEmpty(pushLargeIcon)) {
            media = getBitmap(context, pushLargeIcon);
        }
        if (media == null && MRGSStringUtils.isNotEmpty(pushIcon)) {
            media = getBitmap(context, pushIcon);
        }
        return media;
    }

    private Bitmap getBitmap(Context context, String resName) {
        int imageId = getImageId(context, resName);
        // An id of 0 means no resource was found. BitmapFactory.decodeResource can also return
        // null when the resource cannot be decoded as a bitmap, and getMedia then moves on to the
        // next candidate.
        return imageId != 0 ? BitmapFactory.decodeResource(context.getResources(), imageId) : null;
    }

    private int getImageId(Context context, String resName) {
        String packageName = context.getPackageName();
        // The name is looked up as a drawable first and then as a mipmap. 0 means it exists in
        // neither.
        int identifier = context.getResources().getIdentifier(resName, "drawable", packageName);
        if (identifier == 0) {
            identifier = context.getResources().getIdentifier(resName, "mipmap", packageName);
        }
        return identifier;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        if (response.getError() != null) {
            MRGSLog.d(TAG + " addLocalPush error: " + response.getError());
        } else {
            MRGSLog.d(TAG + " addLocalPush succeed");
        }
    }

    @Override
    public void removeLocalPush(int notificationId) {
        MRGSLog.d(TAG + " removeLocalPush not supported");
    }

    @Override
    public MRGSPushNotification getLocalPush(int notificationId) {
        return null;
    }

    @Override
    public MRGSList getAllLocalPushes() {
        return new MRGSList();
    }

    @Override
    public void enableNotifications(int notificationType) {
        MRGSLog.d(TAG + " enableNotifications not supported");
    }

    @Override
    public void disableNotifications(int notificationType) {
        MRGSLog.d(TAG + " disableNotifications not supported");
    }

    @Override
    public boolean isNotificationsEnabled(int notificationType) {
        return true;
    }

    @Override
    public boolean areNotificationsEnabled(Context context) {
        return true;
    }

    @Override
    public void createNotificationChannel(Context context, MRGSNotificationChannel notificationChannel) {
        MRGSLog.d(TAG + " createNotificationChannel not supported");
    }

    @Override
    public void createNotificationChannelGroup(Context context, MRGSNotificationChannelGroup notificationChannelGroup) {
        MRGSLog.d(TAG + " createNotificationChannelGroup not supported");
    }

    @Override
    public boolean isNotificationChannelExists(Context context, String channelId) {
        return false;
    }

    @Override
    public boolean isNotificationGroupExists(Context context, String channelGroupId) {
        return false;
    }

    @Override
    public List<MRGSNotificationChannel> getNotificationChannels(Context context) {
        return Collections.emptyList();
    }

    @Override
    public List<MRGSNotificationChannelGroup> getNotificationChannelGroups(Context context) {
        return Collections.emptyList();
    }

    @Override
    public void deleteNotificationChannel(Context context, String channelId) {
        MRGSLog.d(TAG + " deleteNotificationChannel not supported");
    }

    @Override
    public void deleteNotificationChannelGroup(Context context, String channelGroupId) {
        MRGSLog.d(TAG + " deleteNotificationChannelGroup not supported");
    }

    @Override
    public MRGSNotificationPermissionListener getNotificationPermissionListener() {
        MRGSLog.d(TAG + " getNotificationPermissionListener not supported for Facebook Cloud");
        return null;
    }

    @Override
    public void setNotificationPermissionListener(MRGSNotificationPermissionListener notificationPermissionListener) {
        MRGSLog.d(TAG + " setNotificationPermissionListener not supported for Facebook Cloud");
    }

    @Override
    public MRGSNotificationSettings getNotificationSettings() {
        return null;
    }

    @Override
    public void requestNotificationsPermissions() {
        MRGSLog.d(TAG + " requestNotificationPermission not supported for Facebook Cloud");
    }
}
