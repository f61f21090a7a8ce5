/*
 * Provides the notification-center singleton as a thin facade: initialize picks a concrete center
 * once and stores it in base, and nearly every operation forwards to it. On the FACEBOOK_CLOUD
 * platform base is a FacebookNotificationCenter; otherwise it is a NotificationCenterDefault that
 * receives this object's four listener wrappers. The wrappers are final and their setters change
 * only what they wrap, so the objects handed to base stay the same whatever order the setters and
 * initialize run in. Most forwarding methods require a successful initialize first. Only
 * isInitialized, the two enabled checks, the delegate and listener accessors and
 * requestNotificationPermissionsIfNeed work while base is null.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.settings.MRGSSettings;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSNotificationChannel;
import games.my.mrgs.notifications.MRGSNotificationChannelGroup;
import games.my.mrgs.notifications.MRGSNotificationPermissionListener;
import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.notifications.internal.facebook.FacebookNotificationCenter;

import java.util.List;

public final class NotificationCenterImpl extends MRGSNotificationCenter {

    private static final String TAG = "MRGSNotification";

    private MRGSNotificationCenter base;

    /**
     * These wrappers live as long as this instance; the setters below replace only the wrapped
     * delegate or listener, never the wrapper object given to base.
     */
    private final MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter singleDelegate = new MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter("Local");
    private final MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegateWrapper groupDelegate = new MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegateWrapper("Local");
    private final OnShouldShowNotificationListenerWrapper shouldShowListenerWrapper = new OnShouldShowNotificationListenerWrapper();
    private final MRGSPushNotificationHandler.MRGSNotificationPermissionListenerWrapper permissionListener = new MRGSPushNotificationHandler.MRGSNotificationPermissionListenerWrapper();

    /**
     * Returns true once base is assigned and false if building either center throws. Any Throwable
     * is caught and logged, and base then keeps its previous value, because the assignment only
     * happens after the constructor returns. diagnosticClass and pushMessaging are used only on
     * the non-FACEBOOK_CLOUD path. getInstance() must return this class, otherwise the cast throws
     * before the try is reached.
     */
    public static boolean initialize(Context context, MRGServiceParams options, Class<? extends NotificationDiagnosticInfo> diagnosticClass, PushMessaging pushMessaging) {
        NotificationCenterImpl wrapper = (NotificationCenterImpl) getInstance();
        try {
            if (options.getPlatform() == MRGSPlatform.FACEBOOK_CLOUD) {
                wrapper.base = new FacebookNotificationCenter(options);
            } else {
                MRGSLog.d("Notification Diagnostic class: " + diagnosticClass);
                wrapper.base = new NotificationCenterDefault(
                        context,
                        options,
                        wrapper.singleDelegate,
                        wrapper.shouldShowListenerWrapper,
                        wrapper.groupDelegate,
                        diagnosticClass,
                        pushMessaging,
                        wrapper.permissionListener
                );
            }
            return true;
        } catch (Throwable th) {
            MRGSLog.d(TAG + " Initialized failed: " + th);
            return false;
        }
    }

    /**
     * Initializes from saved state: it needs the application context and the latest options held
     * by the default settings. If either is missing it returns false without touching base. It
     * supplies NotificationDiagnostic as the diagnostic class and no PushMessaging.
     */
    static boolean initialize() {
        Context context = MRGService.getAppContext();
        if (context == null) {
            return false;
        }
        MRGSSettings settings = MRGSSettings.getDefault();
        MRGServiceParams options = settings.latestOptions(context);
        if (options == null) {
            return false;
        }
        return initialize(context, options, NotificationDiagnostic.class, null);
    }

    /**
     * Counts as initialized only when base exists and reports both a small and a large icon. The
     * && order keeps the icon getters from running against a null base.
     */
    public static boolean isInitialized() {
        NotificationCenterImpl wrapper = (NotificationCenterImpl) MRGSNotificationCenter.getInstance();
        return wrapper.base != null
                && wrapper.getPushIcon() != null
                && wrapper.getPushLargeIcon() != null;
    }

    /**
     * Only NotificationCenterDefault supports this, so with the FACEBOOK_CLOUD center or a null
     * base the call does nothing.
     */
    public static void requestNotificationPermissionsIfNeed() {
        NotificationCenterImpl wrapper = (NotificationCenterImpl) MRGSNotificationCenter.getInstance();
        if (wrapper.base instanceof NotificationCenterDefault) {
            ((NotificationCenterDefault) wrapper.base).requestNotificationPermissionsIfNeed();
        }
    }



    /**
     * Returns whatever base reports; isInitialized treats a null here as not initialized.
     */
    @Nullable
    @Override
    public String getPushIcon() {
        return base.getPushIcon();
    }

    @Nullable
    @Override
    public String getPushLargeIcon() {
        return base.getPushLargeIcon();
    }

    /**
     * Returns the wrapper itself, not the delegate last passed to setLocalDelegate, so the result
     * is never null even when no delegate has been set.
     */
    @Nullable
    @Override
    public MRGSPushNotificationHandler.MRGSPushNotificationDelegate getLocalDelegate() {
        return singleDelegate;
    }

    @Override
    public void setLocalDelegate(@Nullable MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        singleDelegate.setDelegate(delegate);
    }

    @Nullable
    @Override
    public MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate getLocalGroupDelegate() {
        return groupDelegate;
    }

    @Override
    public void setLocalGroupDelegate(MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate localGroupDelegate) {
        groupDelegate.setDelegate(localGroupDelegate);
    }

    /**
     * The remote delegate is kept in static state of MRGSPushNotificationHandler, not in this
     * instance or in base, so it does not depend on initialize.
     */
    @Nullable
    @Override
    public MRGSPushNotificationHandler.MRGSPushNotificationDelegate getRemoteDelegate() {
        return MRGSPushNotificationHandler.getDelegate();
    }

    /**
     * A null delegate is ignored, so this method cannot clear the remote delegate.
     */
    @Override
    public void setRemoteDelegate(@NonNull MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        if (delegate != null) {
            MRGSLog.d(TAG + ".setRemoteDelegate");
            MRGSPushNotificationHandler.setDelegate(delegate);
        }
    }

    /**
     * Unlike the delegate getters, this unwraps and returns the listener last set, which may be
     * null.
     */
    @Nullable
    @Override
    public MRGSPushNotificationHandler.OnShouldShowNotificationListener getOnShouldShowListener() {
        return shouldShowListenerWrapper.getBase();
    }

    @Override
    public void setOnShouldShowListener(@Nullable MRGSPushNotificationHandler.OnShouldShowNotificationListener shouldShowListener) {
        shouldShowListenerWrapper.setBase(shouldShowListener);
    }

    /**
     * This and the other plain forwarding methods need base to have been set by a successful
     * initialize.
     */
    @Override
    public void addLocalPush(@NonNull MRGSPushNotification push) {
        base.addLocalPush(push);
    }

    @Override
    public void removeLocalPush(int pushId) {
        base.removeLocalPush(pushId);
    }

    @Nullable
    @Override
    public MRGSPushNotification getLocalPush(int pushId) {
        return base.getLocalPush(pushId);
    }

    @NonNull
    @Override
    public MRGSList getAllLocalPushes() {
        return base.getAllLocalPushes();
    }

    @Override
    public void enableNotifications(int type) {
        base.enableNotifications(type);
    }

    @Override
    public void disableNotifications(int type) {
        base.disableNotifications(type);
    }

    /**
     * Reports false instead of failing when initialize has not set base.
     */
    @Override
    public boolean isNotificationsEnabled(int type) {
        if (base == null) {
            return false;
        }
        return base.isNotificationsEnabled(type);
    }

    @Override
    public boolean areNotificationsEnabled(@NonNull Context context) {
        if (base == null) {
            return false;
        }
        return base.areNotificationsEnabled(context);
    }

    @Override
    public void createNotificationChannel(@NonNull Context context, @NonNull MRGSNotificationChannel channel) {
        base.createNotificationChannel(context, channel);
    }

    @Override
    public void createNotificationChannelGroup(@NonNull Context context, @NonNull MRGSNotificationChannelGroup group) {
        base.createNotificationChannelGroup(context, group);
    }

    @Override
    public boolean isNotificationChannelExists(@NonNull Context context, String channelId) {
        return base.isNotificationChannelExists(context, channelId);
    }

    @Override
    public boolean isNotificationGroupExists(@NonNull Context context, String groupId) {
        return base.isNotificationGroupExists(context, groupId);
    }

    @NonNull
    @Override
    public List<MRGSNotificationChannel> getNotificationChannels(@NonNull Context context) {
        return base.getNotificationChannels(context);
    }

    @NonNull
    @Override
    public List<MRGSNotificationChannelGroup> getNotificationChannelGroups(@NonNull Context context) {
        return base.getNotificationChannelGroups(context);
    }

    @Override
    public void deleteNotificationChannel(@NonNull Context context, @NonNull String channelId) {
        base.deleteNotificationChannel(context, channelId);
    }

    @Override
    public void deleteNotificationChannelGroup(@NonNull Context context, @NonNull String channelId) {
        base.deleteNotificationChannelGroup(context, channelId);
    }

    /**
     * Returns the wrapper, so the result is never null whatever listener was set.
     */
    @Nullable
    @Override
    public MRGSNotificationPermissionListener getNotificationPermissionListener() {
        return permissionListener;
    }

    @Override
    public void setNotificationPermissionListener(@Nullable MRGSNotificationPermissionListener listener) {
        permissionListener.setListener(listener);
    }

    @NonNull
    @Override
    public MRGSNotificationSettings getNotificationSettings() {
        return base.getNotificationSettings();
    }

    @Override
    public void requestNotificationsPermissions() {
        base.requestNotificationsPermissions();
    }
}
