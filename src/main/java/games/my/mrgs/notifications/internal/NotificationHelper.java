/*
 * Turns notification requests into posted Android notifications, with local ones coming from a
 * scheduled Intent's extras and remote ones from a push message's key/value map. The two factory
 * methods return null when the notification center reports that kind disabled or when a remote
 * message lacks a parseable "aps" entry. Otherwise they build a LocalNotification or a
 * RemoteNotification, each of which parses its input into the fields of the shared
 * MRGSNotification base in its constructor. show() then calls the delegate, asks
 * canShowNotification, makes sure the channel group and channel exist, and posts what
 * createNotification builds. The base class drives building, calling back into the subclass for
 * the click intent, the custom view and the preview passed to the show listener.
 */
package games.my.mrgs.notifications.internal;

import static games.my.mrgs.utils.MRGSStringUtils.isEmpty;
import static games.my.mrgs.utils.MRGSStringUtils.isNotEmpty;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGService;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSNotificationChannel;
import games.my.mrgs.notifications.MRGSNotificationChannelGroup;
import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.notifications.internal.utils.ResourcesUtils;
import games.my.mrgs.notifications.internal.utils.Utils;
import games.my.mrgs.utils.MRGSJson;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static factories and nested types; callers get an MRGSNotification and call show() on
 * it.
 */
public class NotificationHelper {

    private static final String TAG = NotificationHelper.class.getSimpleName();

    /**
     * Builds a local notification from an Intent's extras, or returns null after logging a warning
     * when the center's enabled check fails. The extras are read at once by the constructor, so
     * the Intent must already carry them.
     */
    @Nullable
    static MRGSNotification makeLocal(@NonNull Context context, @NonNull Intent intent) {
        if (!MRGSNotificationCenter.getInstance().isNotificationsEnabled(2)) {
            MRGSLog.warning(TAG + " local notifications are disabled");
            return null;
        }
        return new LocalNotification(context, intent);
    }

    /**
     * Checks the remote push message before building it: a null result means the message is
     * dropped, either because the center's enabled check failed, because there is no "aps" entry,
     * or because that entry does not parse into a map.
     */
    @Nullable
    public static MRGSNotification makeRemote(@NonNull Context context, @NonNull Map<String, String> msgBundle) {
        if (!MRGSNotificationCenter.getInstance().isNotificationsEnabled(3)) {
            MRGSLog.warning(TAG + " remote push notifications are disabled");
            return null;
        }

        Set<String> keys = msgBundle.keySet();
        MRGSLog.d(TAG + " keyset is: " + keys);

        // A message without "aps" is treated as not addressed to this handler; returning null lets
        // the caller skip it.
        String aps = msgBundle.get("aps");
        if (aps == null) {
            MRGSLog.d(String.format(TAG + " Received push notification with wrong format: %s. Skip it.", msgBundle));
            return null;
        }

        // The parsed map is used only to validate the JSON here; RemoteNotification parses the
        // same string again in its own constructor.
        MRGSMap msgInfo = MRGSJson.mapWithString(aps);
        if (msgInfo == null) {
            MRGSLog.d(TAG + " Map with string " + aps + " returns null. Skip it.");
            return null;
        }

        return new RemoteNotification(context, msgBundle);
    }

    /**
     * Local notification whose settings come from extras of the Intent that fired it. Besides the
     * single notification it can merge notifications sharing a group id into one summary, using
     * MRGSPushNotificationGrouping as the store of group messages.
     */
    @SuppressLint("InlinedApi")
    private static class LocalNotification extends MRGSNotification {

        private static final String TAG = LocalNotification.class.getSimpleName();

        /**
         * Added to the notification id to form the content PendingIntent's request code.
         */
        private static final int REQUEST_CODE_BASE = 1000;

        /**
         * Tag passed to notify(), so local notifications are addressed by tag plus id and a local
         * id cannot replace a remote notification posted under the remote tag with the same
         * number.
         */
        private static final String NOTIFICATION_TAG = "mrgs.notification.local";

        /**
         * Extra put on the delete broadcast so the receiver knows which group was dismissed.
         */
        private static final String EXTRA_GROUP_ID = "group_id";

        /**
         * Extra flag put on the click Intent so the click handler can tell a local notification
         * from a remote one; the remote click Intent never sets it.
         */
        private static final String MRGS_NOTIFICATION_IS_LOCAL = "MRGSNotificationIsLocal";

        private final Intent data;
        /**
         * Zero when the Intent has no group id extra; all grouping calls and the delete
         * PendingIntent's request code use this value.
         */
        private int notificationGroupId = 0;

        @SuppressWarnings("FieldCanBeLocal")
        private String groupTitle;
        @SuppressWarnings("FieldCanBeLocal")
        private String groupMessage;
        /**
         * View id of the counter TextView in a custom layout; zero means no counter, which also
         * makes createGroupNotification use the inbox summary instead of the custom view.
         */
        private int customGroupCounterId = 0;
        private String developerPayloadJson;
        /**
         * Never null after analiseData: falls back to an empty map when the JSON is missing or
         * cannot be parsed.
         */
        private MRGSMap developerPayload;

        /**
         * Lights and vibration are switched off before parsing and no extra overrides them, so
         * channels first created by a local notification have neither.
         */
        private LocalNotification(@NonNull Context context, @NonNull Intent data) {
            super(context);
            this.data = data;

            enableLights = false;
            shouldVibrate = false;

            // Must run last in the constructor because it reads data and context, which are set
            // above.
            analiseData();
        }

        /**
         * Copies every extra into the base-class fields; a missing extra leaves the base default
         * in place, such as "MRGS_DEFAULT_CHANNEL" for the channel id or DEFAULT_VISIBILITY for
         * visibility.
         */
        private void analiseData() {
            // основные параметры
            notificationId = data.getIntExtra(MRGS_NOTIFICATION_ID_KEY, 0);
            notificationGroupId = data.getIntExtra(MRGS_NOTIFICATION_GROUP_ID_KEY, 0);
            title = data.getStringExtra(MRGS_NOTIFICATION_TITLE_KEY);
            message = data.getStringExtra(MRGS_NOTIFICATION_MESSAGE_KEY);

            // параметры канала
            String channelId = data.getStringExtra(MRGS_NOTIFICATION_CHANNEL_ID_KEY);
            // The null checks keep the base-class defaults when the extra is absent rather than
            // overwriting them with null.
            if (channelId != null) {
                this.channelId = channelId;
            }

            String channelName = data.getStringExtra(MRGS_NOTIFICATION_CHANNEL_NAME_KEY);
            if (channelName != null) {
                this.channelName = channelName;
            }

            String channelGroupId = data.getStringExtra(MRGS_NOTIFICATION_CHANNEL_GROUP_ID_KEY);
            if (channelGroupId != null) {
                this.channelGroupId = channelGroupId;
            }

            String channelGroupName = data.getStringExtra(MRGS_NOTIFICATION_CHANNEL_GROUP_NAME_KEY);
            if (channelGroupName != null) {
                this.channelGroupName = channelGroupName;
            }

            // DEFAULT_VISIBILITY is a sentinel value; setVisibility in the base class skips the
            // builder call when it is still in place.
            visibility = data.getIntExtra(MRGS_NOTIFICATION_CHANNEL_VISIBILITY_KEY, DEFAULT_VISIBILITY);

            // изображения
            if (data.hasExtra(MRGS_NOTIFICATION_ICON_SMALL_KEY)) {
                // The current key carries a resource name resolved as a drawable or mipmap; if the
                // key exists but is empty the icon stays 0 and no small icon is set on the
                // builder.
                String iconName = data.getStringExtra(MRGS_NOTIFICATION_ICON_SMALL_KEY);
                if (isNotEmpty(iconName)) {
                    smallIcon = ResourcesUtils.getDrawableOrMipmapId(context, iconName);
                }
            } else {
                // Without the current key, the extra under the OLD_ key is read as a raw resource
                // id, defaulting to 0.
                smallIcon = data.getIntExtra(MRGS_OLD_NOTIFICATION_SMALL_ICON_KEY, 0);
            }

            // Same rule as the small icon: a name under the current key, otherwise a raw id under
            // the OLD_ key.
            if (data.hasExtra(MRGS_NOTIFICATION_ICON_LARGE_KEY)) {
                String largeIconName = data.getStringExtra(MRGS_NOTIFICATION_ICON_LARGE_KEY);
                if (isNotEmpty(largeIconName)) {
                    largeIcon = ResourcesUtils.getDrawableOrMipmapId(context, largeIconName);
                }
            } else {
                largeIcon = data.getIntExtra(MRGS_OLD_NOTIFICATION_LARGE_ICON_KEY, 0);
            }

            // Null means the channel and builder use the default sound; see
            // createNotificationBuilder for how a name becomes a raw resource URI.
            sound = data.getStringExtra(MRGS_NOTIFICATION_SOUND_KEY);

            // параметры группировки
            groupTitle = data.getStringExtra(MRGS_NOTIFICATION_GROUP_TITLE_KEY);
            // Title and message are used only for the inbox-style group summary in
            // createGroupNotification.
            groupMessage = data.getStringExtra(MRGS_NOTIFICATION_GROUP_MESSAGE_KEY);
            badge = data.getIntExtra(MRGS_NOTIFICATION_BADGE_KEY, 0);
            // The counter view follows the same rule as the icons: a view name under the current
            // key is resolved to an id, otherwise a raw id is read from the OLD_ key.
            if (data.hasExtra(MRGS_NOTIFICATION_CUSTOM_GROUP_COUNTER_ID_KEY)) {
                String viewName = data.getStringExtra(MRGS_NOTIFICATION_CUSTOM_GROUP_COUNTER_ID_KEY);
                if (isNotEmpty(viewName)) {
                    customGroupCounterId = ResourcesUtils.getViewId(context, viewName);
                }
            } else {
                customGroupCounterId = data.getIntExtra(MRGS_OLD_NOTIFICATION_CUSTOM_GROUP_COUNTER_ID_KEY, 0);
            }

            // аналитика и делегат нотификаций
            developerPayloadJson = data.getStringExtra(MRGS_NOTIFICATION_DEVELOPER_PAYLOAD_KEY);
            // The payload is parsed first as given and, when that yields null, again after
            // Utils.removeJsonExtraQuotes, so a JSON object wrapped in extra quotes still decodes.
            MRGSMap developerPayload = null;
            if (developerPayloadJson != null) {
                developerPayload = MRGSJson.mapWithString(developerPayloadJson);
                if (developerPayload == null) {
                    developerPayload = MRGSJson.mapWithString(Utils.removeJsonExtraQuotes(developerPayloadJson));
                }
            }
            // The raw string developerPayloadJson is kept alongside the map because contentIntent
            // forwards the string unchanged.
            this.developerPayload = developerPayload != null ? developerPayload : new MRGSMap();
        }

        /**
         * Posts the local notification only if the center still holds a pending local push with
         * this id, so a push removed earlier from the center is silently skipped. Within the try
         * block the delegate is told first, then the show check decides whether anything is
         * posted, and the finally block removes the pending entry whether the notification was
         * posted, skipped by the check, or failed.
         */
        @Override
        public void show() {
            MRGSNotificationCenter center = MRGSNotificationCenter.getInstance();
            // Returns before the try block, so nothing is removed from the center in this case.
            MRGSPushNotification notification = center.getLocalPush(notificationId);
            if (notification == null) {
                return;
            }

            try {
                // The delegate hears about the notification even when the check below decides not
                // to post it.
                callDelegate();
                // false marks this as a local notification for the show listener.
                if (canShowNotification(false)) {
                    // The group must exist before the channel, because createChannelIfNeeded
                    // assigns the channel to channelGroupId.
                    createChannelGroupIfNeeded();
                    createChannelIfNeeded();

                    MRGSPushNotificationGrouping grouping = MRGSPushNotificationGrouping.instance(context);

                    // The message is recorded in the group before the visibility check, so the
                    // summary and the counter built below already include it.
                    grouping.add(notificationGroupId, notificationId, developerPayload, message);

                    // When the grouping reports the group as visible, a single summary is posted
                    // for the whole group instead of one notification per local id.
                    if (grouping.isGroupVisible(notificationGroupId)) {
                        // Shadows the field only inside this branch: the summary is posted under
                        // the id the grouping gives for the group, so each new summary replaces
                        // the previous one with the same tag and id.
                        int notificationId = grouping.getNotificationId(notificationGroupId);
                        Notification groupNotification = createGroupNotification();
                        // The delete intent carries the group id, so dismissing the notification
                        // reports its group to MRGSDeleteNotificationReceiver.
                        groupNotification.deleteIntent = deleteIntent();

                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(NOTIFICATION_TAG, notificationId, groupNotification);
                    } else {
                        Notification singleNotification = createNotification();
                        singleNotification.deleteIntent = deleteIntent();

                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(NOTIFICATION_TAG, notificationId, singleNotification);
                    }
                    // Outside the branch above, notificationId refers to the field again, so the
                    // metric always records this notification's own id.
                    MRGSMetrics.addMetric(-6, 1, 0, notificationId);

                    MRGSLog.d(TAG + " showNotification");
                } else {
                    MRGSLog.d(TAG + " App is active. Local push will not be shown.");
                }
            } catch (Exception tr) {
                MRGSLog.error(tr);
                throw tr;
            } finally {
                // Runs after every outcome inside the try, including an exception, which is logged
                // and rethrown above.
                MRGSNotificationCenter.getInstance().removeLocalPush(notificationId);
            }
        }

        /**
         * Click intent that opens MRGSGNotificationClickHandlerActivity with title, message, id,
         * group id, the local flag and the payload string as extras.
         */
        @Override
        protected PendingIntent contentIntent() {
            Intent notificationIntent = new Intent(context, MRGSGNotificationClickHandlerActivity.class);
            notificationIntent.putExtra(MRGS_NOTIFICATION_TITLE_KEY, title);
            notificationIntent.putExtra(MRGS_NOTIFICATION_MESSAGE_KEY, message);
            notificationIntent.putExtra(MRGS_NOTIFICATION_ID_KEY, notificationId);
            notificationIntent.putExtra(MRGS_NOTIFICATION_GROUP_ID_KEY, notificationGroupId);
            notificationIntent.putExtra(MRGS_NOTIFICATION_IS_LOCAL, true);
            if (developerPayloadJson != null) {
                notificationIntent.putExtra(MRGS_NOTIFICATION_DEVELOPER_PAYLOAD_KEY, developerPayloadJson);
            }
            // CLEAR_TOP with SINGLE_TOP brings an existing instance of the handler activity to the
            // top and hands it the intent, instead of stacking a new one.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // For example, local id 7 gives request code 1007, which differs from the code 7 that
            // a remote notification with id 7 uses for the same activity, so the two
            // PendingIntents stay distinct.
            int requestCode = notificationId + REQUEST_CODE_BASE;

            // UPDATE_CURRENT refreshes the extras of a matching PendingIntent; IMMUTABLE is
            // required for PendingIntents on Android 12 and later.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            flags |= PendingIntent.FLAG_IMMUTABLE;

            return PendingIntent.getActivity(context, requestCode, notificationIntent, flags);
        }

        /**
         * The current key, which holds a layout name, takes precedence over the OLD_ key holding a
         * raw layout id; with neither extra the notification has no custom view.
         */
        @Override
        protected RemoteViews customContentView() {
            if (data.hasExtra(MRGS_NOTIFICATION_CUSTOM_VIEW_ID_KEY)) {
                return customContentViewByNames();
            } else if (data.hasExtra(MRGS_OLD_NOTIFICATION_CUSTOM_VIEW_ID_KEY)) {
                return customContentViewByIds();
            }
            return null;
        }

        /**
         * Resolves the layout by name and fills it with images, string resources, literal strings
         * and the group counter; returns null if the name is empty or no layout of that name
         * exists.
         */
        private RemoteViews customContentViewByNames() {
            String layoutName = data.getStringExtra(MRGS_NOTIFICATION_CUSTOM_VIEW_ID_KEY);
            if (isEmpty(layoutName)) {
                return null;
            }
            // A layout id of 0 means the lookup found nothing; building RemoteViews with it is
            // avoided by returning null.
            int layoutId = ResourcesUtils.getLayoutId(context, layoutName);
            if (layoutId == 0) {
                return null;
            }
            RemoteViews rv = new RemoteViews(context.getPackageName(), layoutId);
            withImagesByNames(rv);
            withTextsByNames(rv);
            withStringsByNames(rv);
            // Runs in both the name-based and the id-based path, since the counter id was already
            // resolved in analiseData.
            withCountsByIds(rv);
            return rv;
        }

        /**
         * The extra is a JSON object from view name to drawable name, for example
         * {"icon_view":"gem"}; entries whose view or drawable does not resolve are skipped without
         * failing the others.
         */
        private void withImagesByNames(RemoteViews views) {
            String json = data.getStringExtra(MRGS_NOTIFICATION_CUSTOM_IMAGE_KEY);
            if (isEmpty(json)) {
                return;
            }
            MRGSMap customImages = MRGSJson.mapWithString(json);
            if (customImages == null || customImages.isEmpty()) {
                return;
            }
            // Keys and values are cast to String, so the JSON must hold only string values here.
            for (Map.Entry<Object, Object> entry : customImages.entrySet()) {
                String viewIdName = (String) entry.getKey();
                int viewId = ResourcesUtils.getViewId(context, viewIdName);
                if (viewId == 0) {
                    continue;
                }
                String drawableName = (String) entry.getValue();
                int drawableId = ResourcesUtils.getDrawableId(context, drawableName);
                if (drawableId == 0) {
                    continue;
                }
                views.setImageViewResource(viewId, drawableId);
            }
        }

        /**
         * The extra maps view names to string resource names; each resolved pair sets the view's
         * text to the localized string from context.getString.
         */
        private void withTextsByNames(RemoteViews views) {
            String json = data.getStringExtra(MRGS_NOTIFICATION_CUSTOM_TEXT_KEY);
            if (isEmpty(json)) {
                return;
            }
            MRGSMap customTexts = MRGSJson.mapWithString(json);
            if (customTexts == null || customTexts.isEmpty()) {
                return;
            }
            for (Map.Entry<Object, Object> entry : customTexts.entrySet()) {
                String viewName = (String) entry.getKey();
                int viewId = ResourcesUtils.getViewId(context, viewName);
                if (viewId == 0) {
                    continue;
                }
                String stringRes = (String) entry.getValue();
                // A string resource name that does not resolve leaves that view's text as defined
                // in the layout.
                int stringId = ResourcesUtils.getStringId(context, stringRes);
                if (stringId == 0) {
                    continue;
                }
                views.setTextViewText(viewId, context.getString(stringId));
            }
        }

        /**
         * Unlike withTextsByNames, the values are literal texts shown as given, with no resource
         * lookup.
         */
        private void withStringsByNames(RemoteViews views) {
            String json = data.getStringExtra(MRGS_NOTIFICATION_CUSTOM_TEXT_STRINGS_KEY);
            if (isEmpty(json)) {
                return;
            }
            MRGSMap customTexts = MRGSJson.mapWithString(json);
            if (customTexts == null || customTexts.isEmpty()) {
                return;
            }
            for (Map.Entry<Object, Object> entry : customTexts.entrySet()) {
                String viewName = (String) entry.getKey();
                int viewId = ResourcesUtils.getViewId(context, viewName);
                if (viewId == 0) {
                    continue;
                }
                String text = (String) entry.getValue();
                // Only the view name needs to resolve; the value is used as the text directly.
                views.setTextViewText(viewId, text);
            }
        }

        /**
         * Id-based variant: the OLD_ extra holds a layout resource id directly, and the image and
         * text extras hold numeric ids rather than names.
         */
        @SuppressWarnings("deprecation")
        @Deprecated
        private RemoteViews customContentViewByIds() {
            // A missing extra or an id of 0 leaves the notification without a custom view.
            int customViewId = data.getIntExtra(MRGS_OLD_NOTIFICATION_CUSTOM_VIEW_ID_KEY, 0);
            if (customViewId != 0) {
                RemoteViews rv = new RemoteViews(context.getPackageName(), customViewId);
                withImagesByIds(rv);
                withTextsByIds(rv);
                withCountsByIds(rv);
                return rv;
            }
            return null;
        }

        /**
         * Keys are view ids written as decimal strings and values are drawable ids as integers,
         * for example {"42": 7} sets drawable 7 on view 42.
         */
        @SuppressWarnings("deprecation")
        @Deprecated
        private void withImagesByIds(RemoteViews views) {
            String customImage = data.getStringExtra(MRGS_OLD_NOTIFICATION_CUSTOM_IMAGE_KEY);
            if (!TextUtils.isEmpty(customImage)) {
                MRGSMap customImages = MRGSJson.mapWithString(customImage);

                // Each key goes through Integer.parseInt and each value is cast to Integer, so the
                // JSON must match that shape exactly.
                for (Map.Entry<Object, Object> entry : customImages.entrySet()) {
                    String resId = (String) entry.getKey();
                    views.setImageViewResource(Integer.parseInt(resId), (Integer) entry.getValue());
                }
            }
        }

        /**
         * Fills text views from two OLD_ extras: the first maps view ids to string resource ids,
         * the second maps view ids to literal strings.
         */
        @SuppressWarnings("deprecation")
        @Deprecated
        private void withTextsByIds(RemoteViews views) {
            String customText = data.getStringExtra(MRGS_OLD_NOTIFICATION_CUSTOM_TEXT_KEY);
            if (!TextUtils.isEmpty(customText)) {
                MRGSMap customTexts = MRGSJson.mapWithString(customText);

                for (Map.Entry<Object, Object> entry : customTexts.entrySet()) {
                    String resId = (String) entry.getKey();
                    // The integer value is looked up as a string resource through
                    // Resources.getString.
                    String text = context.getResources().getString((Integer) entry.getValue());
                    views.setTextViewText(Integer.parseInt(resId), text);
                }
            }

            // Applied after the string-resource map, so a view named in both extras ends up with
            // the literal text.
            String customTextStrings = data.getStringExtra(MRGS_OLD_NOTIFICATION_CUSTOM_TEXT_STRINGS_KEY);
            if (!TextUtils.isEmpty(customTextStrings)) {
                MRGSMap customTexts = MRGSJson.mapWithString(customTextStrings);

                for (Map.Entry<Object, Object> entry : customTexts.entrySet()) {
                    String resId = (String) entry.getKey();
                    String text = (String) entry.getValue();
                    views.setTextViewText(Integer.parseInt(resId), text);
                }
            }
        }

        /**
         * Shows the size of the group as the counter only when the group holds more than one
         * message: with three stored messages the counter reads "3" and is visible, with one it is
         * hidden.
         */
        private void withCountsByIds(RemoteViews views) {
            if (customGroupCounterId != 0) {
                MRGSPushNotificationGrouping grouping = MRGSPushNotificationGrouping.instance(context);
                List<String> messages = grouping.getGroupMessages(notificationGroupId);
                // The group was filled by grouping.add in show(), so the current message is
                // already counted here.
                if (messages.size() > 1) {
                    views.setTextViewText(customGroupCounterId, String.valueOf(messages.size()));
                    views.setViewVisibility(customGroupCounterId, View.VISIBLE);
                } else {
                    views.setViewVisibility(customGroupCounterId, View.GONE);
                }
            }
        }

        /**
         * Passes the parsed payload map to the delegate registered for local notifications; the
         * final true marks the notification as local.
         */
        @Override
        protected void callDelegate() {
            MRGSNotificationCenter notificationCenter = MRGSNotificationCenter.getInstance();
            MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate = notificationCenter.getLocalDelegate();
            if (delegate != null) {
                delegate.receivedNotification(this.notificationId, this.title, this.message, this.developerPayload, true);
            }
        }

        /**
         * Snapshot of this notification handed to the show listener in canShowNotification; the
         * icon ids are turned back into resource entry names and the current time is used as the
         * date.
         */
        @Override
        protected MRGSPushNotification createPushNotificationPreview() {
            MRGSPushNotification notification = MRGSPushNotification.create(message, notificationId, new Date());
            notification.setTitle(title);
            notification.setIcon(ResourcesUtils.getResourceEntryName(context, smallIcon));
            notification.setLargeIcon(ResourcesUtils.getResourceEntryName(context, largeIcon));
            notification.setChannelId(channelId);
            notification.setChannelName(channelName);
            notification.setChannelGroupId(channelGroupId);
            notification.setChannelGroupName(channelGroupName);
            notification.setBadgeNumber(badge);
            notification.setSound(sound);
            notification.setVisibility(visibility);
            // Always non-null here, because analiseData substitutes an empty map.
            notification.setDeveloperPayload(developerPayload);
            return notification;
        }

        /**
         * With a custom counter view the group reuses the normal notification, whose custom view
         * shows the count; otherwise it builds an inbox-style summary from the group's stored
         * messages.
         */
        private Notification createGroupNotification() {
            if (customGroupCounterId != 0) {
                return createNotification();
            } else {
                // Group title and message replace the single notification's title and message in
                // the summary.
                NotificationCompat.Builder builder = createNotificationBuilder(groupTitle, groupMessage);
                // Constructing the style with the builder attaches it, replacing the BigTextStyle
                // set in createNotificationBuilder.
                NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle(builder);

                // count is checked before it is incremented, so entries 0 through 5 become lines:
                // with eight messages six lines are shown and two are counted in more.
                int count = 0;
                int more = 0;
                List<String> messages = MRGSPushNotificationGrouping.instance(context)
                        .getGroupMessages(notificationGroupId);
                for (String msg : messages) {
                    if (count <= 5) {
                        inbox.addLine(msg);
                    } else {
                        more++;
                    }

                    count++;
                }

                // In the eight-message example the summary text becomes "+2 more"; with six or
                // fewer messages no summary text is set.
                if (more > 0) {
                    inbox.setSummaryText("+" + more + " more");
                }

                // Building through the style builds the attached builder, so the inbox lines are
                // part of the result.
                Notification notification = inbox.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                return notification;
            }
        }

        /**
         * Broadcast PendingIntent fired when the user dismisses the notification; the group id is
         * both the extra and the request code.
         */
        private PendingIntent deleteIntent() {
            Intent intent = new Intent(context, MRGSDeleteNotificationReceiver.class);
            intent.setAction("games.my.mrgs.intent.action.DELETE_NOTIFICATION");
            intent.putExtra(EXTRA_GROUP_ID, notificationGroupId);

            // CANCEL_CURRENT drops any earlier PendingIntent with the same group request code
            // before making a new one, so a stale one cannot be fired later.
            int flags = PendingIntent.FLAG_CANCEL_CURRENT;
            flags |= PendingIntent.FLAG_IMMUTABLE;

            // Local notifications without a group all use request code 0 and share this
            // PendingIntent slot.
            return PendingIntent.getBroadcast(
                    context,
                    notificationGroupId,
                    intent,
                    flags
            );
        }
    }

    /**
     * Remote push notification built from the message map: "ref" gives the id, "aps" holds the
     * text, channel, badge and sound, and "params" holds icons, vibration, visibility, custom
     * layouts and style, and is also kept as the developer payload.
     */
    private static class RemoteNotification extends MRGSNotification {

        private static final String TAG = RemoteNotification.class.getSimpleName() + ": ";

        private static final String APS_KEY = "aps";
        private static final String APS_TITLE_KEY = "title";
        private static final String APS_MESSAGE_KEY = "alert";
        private static final String APS_CHANNEL_ID_KEY = "channelid";
        private static final String APS_CHANNEL_NAME_KEY = "channelname";
        private static final String APS_CHANNEL_GROUP_ID_KEY = "channelgroupid";
        private static final String APS_CHANNEL_GROUP_NAME_KEY = "channelgroupname";
        private static final String APS_BADGE_KEY = "badge";
        private static final String APS_SOUND_KEY = "sound";
        private static final String PARAMS_KEY = "params";
        private static final String PARAMS_SMALL_ICON_KEY = "icon";
        private static final String PARAMS_LARGE_ICON_KEY = "largeIcon";
        private static final String PARAMS_VIBRATE_KEY = "vibrate";
        private static final String PARAMS_CUSTOM_NOTIFICATION_KEY = "custom_notification";
        private static final String PARAMS_EXPANDABLE_NOTIFICATION_KEY = "expandable_notification";
        private static final String PARAMS_CUSTOM_NOTIFICATION_LAYOUT_KEY = "layout";
        private static final String PARAMS_CUSTOM_NOTIFICATION_TEXTS_KEY = "texts";
        private static final String PARAMS_CUSTOM_NOTIFICATION_IMAGES_KEY = "images";
        private static final String PARAMS_VISIBILITY_KEY = "visibility";

        private static final String NOTIFICATION_TAG = "mrgs.notification.remote";
        /**
         * The message must carry this key with a decimal integer, which becomes the notification
         * id.
         */
        private static final String NOTIFICATION_ID_KEY = "ref";

        /**
         * Placeholders a custom text entry can hold to be replaced by the notification's title or
         * message.
         */
        private static final String TITLE_TEMPLATE = "$TITLE$";
        private static final String MESSAGE_TEMPLATE = "$MESSAGE$";

        /**
         * Resource types tried when resolving icon names; defaults try drawable then mipmap,
         * overrides from params try drawable only.
         */
        private static final String TYPE_DRAWABLE = "drawable";
        private static final String TYPE_MIPMAP = "mipmap";

        /**
         * Kept after quote stripping, so contentIntent, callDelegate and the preview all see the
         * same string.
         */
        private String developerPayloadJson = null;
        /**
         * Set only from params; null means no custom content view.
         */
        private MRGSMap customNotification = null;

        /**
         * Lights are always on for remote notifications; vibration stays true unless params turn
         * it off.
         */
        RemoteNotification(@NonNull Context context, @NonNull Map<String, String> data) {
            super(context);
            enableLights = true;

            // Default icons are set first so that icons given in params can override them in
            // analiseData.
            setUpDefaultsNotificationIcon();
            analiseData(data);
        }

        /**
         * Resolves the icon names configured in the notification center; Resources.getIdentifier
         * returns 0 when nothing matches, which triggers the mipmap lookup and, failing that,
         * leaves no icon.
         */
        private void setUpDefaultsNotificationIcon() {
            Resources res = context.getResources();
            String smallIconName = MRGSNotificationCenter.getInstance().getPushIcon();
            smallIcon = res.getIdentifier(smallIconName, TYPE_DRAWABLE, context.getPackageName());
            if (smallIcon == 0) {
                smallIcon = res.getIdentifier(smallIconName, TYPE_MIPMAP, context.getPackageName());
            }
            String largeIconName = MRGSNotificationCenter.getInstance().getPushLargeIcon();
            largeIcon = res.getIdentifier(largeIconName, TYPE_DRAWABLE, context.getPackageName());
            if (largeIcon == 0) {
                largeIcon = res.getIdentifier(largeIconName, TYPE_MIPMAP, context.getPackageName());
            }
        }

        private void analiseData(@NonNull Map<String, String> data) {
            // Integer.parseInt throws if "ref" is missing or not a decimal integer, so such a
            // message fails here instead of posting a notification.
            notificationId = Integer.parseInt(data.get(NOTIFICATION_ID_KEY));

            // analise aps params
            String apsJson = data.get(APS_KEY);
            // makeRemote already confirmed that this string parses into a map.
            MRGSMap aps = MRGSJson.mapWithString(apsJson);
            analiseAps(aps);

            // analise params
            developerPayloadJson = data.get(PARAMS_KEY);
            if (developerPayloadJson != null) {
                // Quotes are stripped once before parsing, unlike the local path, which tries the
                // raw string first.
                developerPayloadJson = Utils.removeJsonExtraQuotes(developerPayloadJson);
                MRGSMap params = MRGSJson.mapWithString(developerPayloadJson);
                analiseParams(params);
            }
        }

        /**
         * Reads each aps value and falls back to the same defaults as the base class when a key is
         * missing; any non-null value is turned into text with toString.
         */
        private void analiseAps(@Nullable MRGSMap aps) {
            Object title = aps.valueForKey(APS_TITLE_KEY);
            // An empty or non-string title falls back to the application bundle name.
            if (title instanceof String && !title.equals("")) {
                this.title = (String) title;
            } else {
                this.title = MRGSApplication.getInstance().getApplicationBundleName();
            }

            Object message = aps.valueForKey(APS_MESSAGE_KEY);
            this.message = message != null ? message.toString() : null;

            Object channelId = aps.valueForKey(APS_CHANNEL_ID_KEY);
            // These fallbacks match the base-class defaults, so a push without channel keys lands
            // in the default channel and channel group.
            this.channelId = channelId != null ? channelId.toString() : "MRGS_DEFAULT_CHANNEL";

            Object channelName = aps.valueForKey(APS_CHANNEL_NAME_KEY);
            this.channelName = channelName != null ? channelName.toString() : "Default";

            Object channelGroupId = aps.valueForKey(APS_CHANNEL_GROUP_ID_KEY);
            this.channelGroupId = channelGroupId != null ? channelGroupId.toString() : "MRGS_DEFAULT_CHANNEL_GROUP";

            Object channelGroupName = aps.valueForKey(APS_CHANNEL_GROUP_NAME_KEY);
            this.channelGroupName = channelGroupName != null ? channelGroupName.toString() : "Default";

            Object badge = aps.valueForKey(APS_BADGE_KEY);
            // A badge given as a number of another type, or as a string, is ignored and stays 0.
            if (badge instanceof Integer) {
                this.badge = (Integer) badge;
            }

            Object sound = aps.valueForKey(APS_SOUND_KEY);
            this.sound = sound != null ? sound.toString() : null;
        }

        /**
         * Applies the optional overrides in params; each value is used only when it has the
         * expected type, otherwise the earlier value stays.
         */
        private void analiseParams(@Nullable MRGSMap params) {
            if (params != null) {
                Resources res = context.getResources();
                Object smallIcon = params.valueForKey(PARAMS_SMALL_ICON_KEY);
                // An icon name that is not a drawable resolves to 0 and replaces the default, so
                // the builder then sets no small icon.
                if (smallIcon instanceof String && !smallIcon.equals("")) {
                    this.smallIcon = res.getIdentifier((String) smallIcon, TYPE_DRAWABLE, context.getPackageName());
                }

                Object largeIcon = params.valueForKey(PARAMS_LARGE_ICON_KEY);
                if (largeIcon instanceof String && !largeIcon.equals("")) {
                    this.largeIcon = res.getIdentifier((String) largeIcon, TYPE_DRAWABLE, context.getPackageName());
                }

                // Only a JSON boolean changes vibration, which createChannelIfNeeded and the
                // builder both read.
                Object shouldVibrate = params.valueForKey(PARAMS_VIBRATE_KEY);
                if (shouldVibrate instanceof Boolean) {
                    this.shouldVibrate = (Boolean) shouldVibrate;
                }

                Object visibility = params.valueForKey(PARAMS_VISIBILITY_KEY);
                if (visibility instanceof Integer) {
                    this.visibility = (Integer) visibility;
                }

                // Both values are cast straight to MRGSMap, so in params they must be JSON objects
                // or absent.
                customNotification = (MRGSMap) params.get(PARAMS_CUSTOM_NOTIFICATION_KEY);
                expandableNotification = (MRGSMap) params.get(PARAMS_EXPANDABLE_NOTIFICATION_KEY);

                // The style defaults to BIG_TEXT_STYLE and is read by getNotificationStyle only in
                // the expandable path.
                Object styleNumObj = params.get(NOTIFICATION_STYLE, Integer.valueOf(BIG_TEXT_STYLE));
                if (styleNumObj instanceof Integer) {
                    styleNum = (Integer) styleNumObj;
                }
            }
        }

        /**
         * Calls the delegate, then posts only if the show check passes and the app holds the
         * notification permission; no pending-push bookkeeping is done, unlike the local path.
         */
        @Override
        public void show() {
            // Runs before either check, so the delegate is told about every remote push, including
            // ones that are not posted.
            callDelegate();
            if (canShowNotification(true)) {
                // The permission check comes after the listener check, so the show listener may
                // approve a notification that is then still skipped.
                if (!Utils.isPostNotificationsGranted(context)) {
                    MRGSLog.d(TAG + " Skip showing notification, cause notification permission is not granted.");
                    return;
                }
                createChannelGroupIfNeeded();
                createChannelIfNeeded();

                // Posted under the remote tag with the push id, so a later push with the same id
                // replaces this one.
                NotificationManagerCompat.from(context).notify(
                        NOTIFICATION_TAG,
                        notificationId,
                        createNotification()
                );
            } else {
                MRGSLog.d(TAG + " App is active. Server push will not be shown.");
            }
        }

        /**
         * Same click target as the local variant but without the group id and the local flag; the
         * request code is the notification id itself.
         */
        @Override
        protected PendingIntent contentIntent() {
            Intent notificationIntent = new Intent(context, MRGSGNotificationClickHandlerActivity.class);
            notificationIntent.putExtra(MRGS_NOTIFICATION_TITLE_KEY, title);
            notificationIntent.putExtra(MRGS_NOTIFICATION_MESSAGE_KEY, message);
            notificationIntent.putExtra(MRGS_NOTIFICATION_ID_KEY, notificationId);
            if (developerPayloadJson != null) {
                notificationIntent.putExtra(MRGS_NOTIFICATION_DEVELOPER_PAYLOAD_KEY, developerPayloadJson);
            }
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            flags |= PendingIntent.FLAG_IMMUTABLE;
            // Push id 7 gives request code 7, which is different from local id 7, which uses 1007.
            return PendingIntent.getActivity(context, notificationId, notificationIntent, flags);
        }

        /**
         * Builds the custom view from the layout named in params' custom_notification and fills
         * its images and texts; null when there is no such object or the layout does not resolve.
         */
        @Override
        protected RemoteViews customContentView() {
            if (context != null && customNotification != null) {
                String layoutName = (String) customNotification.get(PARAMS_CUSTOM_NOTIFICATION_LAYOUT_KEY);
                // A missing "layout" name gives a null name, and the lookup is expected to give 0
                // then, which returns null below.
                int customViewId = ResourcesUtils.getLayoutId(context, layoutName);
                if (customViewId == 0) {
                    return null;
                }

                RemoteViews rv = new RemoteViews(context.getPackageName(), customViewId);
                withImages(rv, customNotification);
                withTexts(rv, customNotification);

                return rv;
            } else {
                return null;
            }
        }

        /**
         * The "images" object maps view names to drawable names; both must resolve to non-zero ids
         * before an image is set.
         */
        private void withImages(RemoteViews views, MRGSMap customNotification) {
            Object images = customNotification.get(PARAMS_CUSTOM_NOTIFICATION_IMAGES_KEY);
            if (images != null) {
                MRGSMap imagesDictionary = (MRGSMap) images;

                for (Map.Entry<Object, Object> entry : imagesDictionary.entrySet()) {
                    String viewName = (String) entry.getKey();
                    String srcName = (String) entry.getValue();

                    int viewId = ResourcesUtils.getViewId(context, viewName);
                    int srcId = ResourcesUtils.getDrawableId(context, srcName);

                    // A pair with either lookup failing is skipped, and the rest are still
                    // applied.
                    if (viewId != 0 && srcId != 0) {
                        views.setImageViewResource(viewId, srcId);
                    }
                }
            }
        }

        /**
         * The "texts" object maps view names to text; the placeholders are swapped for the parsed
         * title or message.
         */
        private void withTexts(RemoteViews views, MRGSMap customNotification) {
            Object texts = customNotification.get(PARAMS_CUSTOM_NOTIFICATION_TEXTS_KEY);
            if (texts != null) {
                MRGSMap textsDictionary = (MRGSMap) texts;

                for (Map.Entry<Object, Object> entry : textsDictionary.entrySet()) {
                    String textViewName = (String) entry.getKey();

                    String text = (String) entry.getValue();

                    int textViewRes = ResourcesUtils.getViewId(context, textViewName);

                    if (textViewRes != 0) {
                        // For example {"head":"$TITLE$"} puts the notification title in view
                        // "head", while {"head":"Sale"} shows the literal text.
                        if (text.equals(TITLE_TEMPLATE)) {
                            views.setTextViewText(textViewRes, title);
                        } else if (text.equals(MESSAGE_TEMPLATE)) {
                            views.setTextViewText(textViewRes, message);
                        } else {
                            views.setTextViewText(textViewRes, text);
                        }
                    }
                }
            }
        }

        /**
         * Uses the global delegate from MRGSPushNotificationHandler; the payload is parsed each
         * time and the final false marks a remote push.
         */
        @Override
        protected void callDelegate() {
            // Without a delegate nothing else happens here besides the log line.
            MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate = MRGSPushNotificationHandler.getDelegate();
            if (delegate != null) {
                MRGSLog.d(TAG + " has delegate");
                MRGSMap developerPayload = new MRGSMap();
                if (developerPayloadJson != null) {
                    try {
                        // Parsing is tried as stored and again after stripping quotes; any
                        // exception is logged and the delegate is still called with whatever map
                        // the variable holds at that point.
                        developerPayload = MRGSJson.mapWithString(developerPayloadJson);
                        if (developerPayload == null) {
                            developerPayload = MRGSJson.mapWithString(Utils.removeJsonExtraQuotes(developerPayloadJson));
                        }
                        MRGSLog.d(developerPayload.asJsonString());
                    } catch (Exception e) {
                        MRGSLog.d(TAG + " can not decode developerPayload");
                    }
                }
                // Called with an empty map when the push carried no params.
                delegate.receivedNotification(notificationId, title, message, developerPayload, false);
            } else {
                MRGSLog.d(TAG + " delegate is null");
            }
        }

        /**
         * Snapshot passed to the show listener; unlike the local variant, the developer payload is
         * set only when the push carried params.
         */
        @Override
        protected MRGSPushNotification createPushNotificationPreview() {
            MRGSPushNotification notification = MRGSPushNotification.create(message, notificationId, new Date());
            notification.setTitle(title);
            notification.setIcon(ResourcesUtils.getResourceEntryName(context, smallIcon));
            notification.setLargeIcon(ResourcesUtils.getResourceEntryName(context, largeIcon));
            notification.setChannelId(channelId);
            notification.setChannelName(channelName);
            notification.setChannelGroupId(channelGroupId);
            notification.setChannelGroupName(channelGroupName);
            notification.setBadgeNumber(badge);
            notification.setSound(sound);
            notification.setVisibility(visibility);

            // Parsed as stored first and after stripping quotes on failure, the same order as
            // callDelegate.
            if (developerPayloadJson != null) {
                MRGSMap params = MRGSJson.mapWithString(developerPayloadJson);
                if (params == null) {
                    params = MRGSJson.mapWithString(Utils.removeJsonExtraQuotes(developerPayloadJson));
                }
                notification.setDeveloperPayload(params);
            }
            return notification;
        }
    }

    /**
     * Base for both notification kinds: holds the parsed settings, creates channels and builds the
     * Notification through the hooks each subclass supplies. Its constructor is private, so only
     * the nested classes in this file can extend it.
     */
    public abstract static class MRGSNotification {

        private static final String TAG = MRGSNotification.class.getSimpleName();

        /**
         * OLD_ keys hold raw resource ids; the keys below them hold resource names resolved at
         * runtime.
         */
        @Deprecated
        protected static final String MRGS_OLD_NOTIFICATION_SMALL_ICON_KEY = "MRGSNotificationIcon";
        @Deprecated
        protected static final String MRGS_OLD_NOTIFICATION_LARGE_ICON_KEY = "MRGSLargeNotificationIcon";
        @Deprecated
        protected static final String MRGS_OLD_NOTIFICATION_CUSTOM_VIEW_ID_KEY = "MRGSNotificationCustomViewId";
        @Deprecated
        protected static final String MRGS_OLD_NOTIFICATION_CUSTOM_IMAGE_KEY = "MRGSNotificationCustomImage";
        @Deprecated
        protected static final String MRGS_OLD_NOTIFICATION_CUSTOM_TEXT_KEY = "MRGSNotificationCustomText";
        @Deprecated
        protected static final String MRGS_OLD_NOTIFICATION_CUSTOM_TEXT_STRINGS_KEY = "MRGSNotificationCustomTextStrings";
        @Deprecated
        protected static final String MRGS_OLD_NOTIFICATION_CUSTOM_GROUP_COUNTER_ID_KEY = "MRGSNotificationCustomGroupCounterId";

        /**
         * Extra names shared by the Intent that schedules a local notification and the click
         * Intent built by contentIntent.
         */
        static final String MRGS_NOTIFICATION_ID_KEY = "MRGSNotificationId";
        static final String MRGS_NOTIFICATION_GROUP_ID_KEY = "MRGSNotificationGroupId";
        static final String MRGS_NOTIFICATION_TITLE_KEY = "MRGSNotificationTitle";
        static final String MRGS_NOTIFICATION_MESSAGE_KEY = "MRGSNotificationMessage";
        static final String MRGS_NOTIFICATION_SOUND_KEY = "MRGSNotificationSound";
        static final String MRGS_NOTIFICATION_DEVELOPER_PAYLOAD_KEY = "MRGSNotificationDeveloperPayload";
        static final String MRGS_NOTIFICATION_GROUP_TITLE_KEY = "MRGSNotificationGroupTitle";
        static final String MRGS_NOTIFICATION_GROUP_MESSAGE_KEY = "MRGSNotificationGroupMessage";
        static final String MRGS_NOTIFICATION_CHANNEL_ID_KEY = "MRGSLargeNotificationChannelId";
        static final String MRGS_NOTIFICATION_CHANNEL_NAME_KEY = "MRGSLargeNotificationChannelName";
        static final String MRGS_NOTIFICATION_CHANNEL_GROUP_ID_KEY = "MRGSLargeNotificationChannelGroupId";
        static final String MRGS_NOTIFICATION_CHANNEL_GROUP_NAME_KEY = "MRGSLargeNotificationChannelGroupName";
        static final String MRGS_NOTIFICATION_CHANNEL_VISIBILITY_KEY = "MRGSLargeNotificationChannelVisibility";
        static final String MRGS_NOTIFICATION_BADGE_KEY = "MRGSNotificationBadgeNumber";
        static final String MRGS_NOTIFICATION_ICON_SMALL_KEY = "mrgs.notification.icon_small";
        static final String MRGS_NOTIFICATION_ICON_LARGE_KEY = "mrgs.notification.icon_large";
        static final String MRGS_NOTIFICATION_CUSTOM_VIEW_ID_KEY = "mrgs.notification.custom.view_id";
        static final String MRGS_NOTIFICATION_CUSTOM_IMAGE_KEY = "mrgs.notification.custom.image";
        static final String MRGS_NOTIFICATION_CUSTOM_TEXT_KEY = "mrgs.notification.custom.text";
        static final String MRGS_NOTIFICATION_CUSTOM_TEXT_STRINGS_KEY = "mrgs.notification.custom.text_strings";
        static final String MRGS_NOTIFICATION_CUSTOM_GROUP_COUNTER_ID_KEY = "mrgs.notification.custom.group_counter_id";

        /**
         * Keys read from the expandable_notification object sent in a remote push's params.
         */
        protected static final String NOTIFICATION_STYLE = "style";
        protected static final String NOTIFICATION_LAYOUT = "layout";
        protected static final String NOTIFICATION_COLLAPSED_DATA = "collapsed";
        protected static final String NOTIFICATION_MESSAGE = "message";
        protected static final String NOTIFICATION_EXPANDED_DATA = "expanded";
        protected static final String NOTIFICATION_CUSTOM_TEXT_VIEW_KEY = "text_view";
        protected static final String NOTIFICATION_CUSTOM_TITLE_VIEW_KEY = "title_view";
        protected static final String NOTIFICATION_CUSTOM_IMAGES_KEY = "images";
        protected static final String NOTIFICATION_BIG_PICTURE = "big_picture";

        /**
         * Values of the params "style" key, mapped to styles in getNotificationStyle; any other
         * value gives the big text style.
         */
        protected static final int BIG_TEXT_STYLE = 1;
        protected static final int BIG_PICTURE_STYLE = 2;
        protected static final int DECORATED_CUSTOM_VIEW_STYLE = 3;

        /**
         * Sentinel that is none of the NotificationCompat visibility constants, meaning no
         * visibility is set on the builder.
         */
        protected static final int DEFAULT_VISIBILITY = -1000;

        /**
         * Filled by the subclass constructor and read while building; the builder methods rely on
         * these being set before show().
         */
        protected int notificationId;
        protected String title;
        protected String message;
        protected String channelId = "MRGS_DEFAULT_CHANNEL";
        protected String channelName = "Default";
        protected String channelGroupId = "MRGS_DEFAULT_CHANNEL_GROUP";
        protected String channelGroupName = "Default";
        protected int badge = 0;
        protected String sound = null;
        protected boolean enableLights = true;
        protected boolean shouldVibrate = true;
        protected int visibility = DEFAULT_VISIBILITY;
        protected int smallIcon = 0;
        protected int largeIcon = 0;
        /**
         * Assigned only in RemoteNotification.analiseParams, so local notifications always take
         * the plain builder path in createNotification.
         */
        protected MRGSMap expandableNotification = null;
        /**
         * Read only by getNotificationStyle, which is reached only with an expandable
         * notification.
         */
        protected int styleNum = BIG_TEXT_STYLE;
        /**
         * Used for resources, channel creation and PendingIntents throughout building.
         */
        protected Context context;

        /**
         * Private, so subclasses are limited to the nested classes of this file.
         */
        private MRGSNotification(Context context) {
            this.context = context;
        }

        /**
         * A registered show listener decides alone and receives a preview built by the subclass;
         * without one the notification is shown only while the app is not active.
         */
        protected final boolean canShowNotification(boolean isServerPush) {
            MRGSNotificationCenter center = MRGSNotificationCenter.getInstance();
            MRGSPushNotificationHandler.OnShouldShowNotificationListener onShouldShowListener = center.getOnShouldShowListener();
            // The preview is built only when a listener exists, so createPushNotificationPreview
            // costs nothing otherwise.
            if (onShouldShowListener != null) {
                MRGSPushNotification notificationPreview = createPushNotificationPreview();
                return onShouldShowListener.onShouldShowNotification(notificationPreview, isServerPush);
            }

            return !MRGService.getInstance().isAppActive();
        }

        /**
         * Creates the channel group named by channelGroupId only if the center does not report it
         * as existing; an existing group keeps its name.
         */
        protected final void createChannelGroupIfNeeded() {
            MRGSNotificationCenter notificationCenter = MRGSNotificationCenter.getInstance();
            if (!notificationCenter.isNotificationGroupExists(context, channelGroupId)) {
                MRGSNotificationChannelGroup channelGroup = new MRGSNotificationChannelGroup(channelGroupId, channelGroupName);
                notificationCenter.createNotificationChannelGroup(context, channelGroup);
                MRGSLog.d(TAG + " notification group created: " + channelGroupId);
            } else {
                MRGSLog.d(TAG + " notification group exists: " + channelGroupId);
            }
        }

        /**
         * Settings apply only when the channel is first created; for an existing channel id, new
         * lights, vibration or sound values are not applied to the channel.
         */
        protected final void createChannelIfNeeded() {
            MRGSNotificationCenter notificationCenter = MRGSNotificationCenter.getInstance();
            if (!notificationCenter.isNotificationChannelExists(context, channelId)) {
                MRGSNotificationChannel notificationChannel = new MRGSNotificationChannel(channelId, channelName);
                notificationChannel.setGroup(channelGroupId);
                notificationChannel.enableLights(enableLights);
                notificationChannel.enableVibration(shouldVibrate);

                // An empty or null sound leaves the channel's sound unset.
                if (!isEmpty(sound)) {
                    notificationChannel.setSound(sound);
                }

                notificationCenter.createNotificationChannel(context, notificationChannel);
                MRGSLog.d(TAG + " notification channel created: " + channelId);
            } else {
                MRGSLog.d(TAG + " notification channel exists: " + channelId);
            }
        }

        /**
         * Picks the expandable builder only when a remote push supplied expandable_notification
         * data.
         */
        protected final Notification createNotification() {
            if (expandableNotification == null) {
                return createNotificationBuilder(title, message).build();
            } else {
                return createExpandableNotificationBuilder(title, message,
                        expandableNotification).build();
            }
        }

        /**
         * Builds the standard notification: title, message, click intent, auto-cancel, icons,
         * badge, defaults, sound and the subclass's custom view. Also used by
         * createGroupNotification with the group title and message.
         */
        protected final NotificationCompat.Builder createNotificationBuilder(@Nullable String title, @Nullable String message) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            // BigTextStyle lets the full message show when expanded; a caller can replace the
            // style afterwards.
            builder.setContentTitle(title)
                    .setContentText(message)
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent())
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

            // An icon id of 0 means none resolved, so no small icon is set on the builder.
            if (smallIcon != 0) {
                builder.setSmallIcon(smallIcon);
            }

            // When decoding yields null, no large icon is set.
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), this.largeIcon);
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }

            // Only a positive badge is passed as the notification number.
            if (badge > 0) {
                builder.setNumber(badge);
            }

            // Collects default flags; vibration and sound add to it, lights never do.
            int defaults = 0;

            if (shouldVibrate) {
                defaults |= NotificationCompat.DEFAULT_VIBRATE;
            }

            setVisibility(builder, visibility);

            if (sound != null) {
                if (sound.equals("default")) {
                    defaults |= NotificationCompat.DEFAULT_SOUND;
                } else {
                    Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound);
                    builder.setSound(soundUri);
                }
            } else {
                defaults |= NotificationCompat.DEFAULT_SOUND;
            }

            // Defaults are set once after all flags are collected, since setDefaults replaces any
            // earlier value.
            builder.setDefaults(defaults);

            // Hook implemented by the subclass; null keeps the standard layout.
            RemoteViews rv = customContentView();
            if (rv != null) {
                //noinspection deprecation
                rv.apply(context, null);
                // The same views serve as both the collapsed and the expanded layout; apply above
                // inflates them once, so a layout or action that fails throws at that point.
                builder.setCustomContentView(rv);
                builder.setCustomBigContentView(rv);
            }

            // Must stay the last step, because the public version is a build of the builder as
            // configured so far.
            setPublicVersion(builder, visibility);

            return builder;
        }

        /**
         * Builds a remote notification from the expandable_notification object: optional collapsed
         * and expanded layouts, message overrides, a big picture and the style from params; the
         * rest mirrors createNotificationBuilder but without the BigTextStyle and the custom view
         * hook.
         */
        protected final NotificationCompat.Builder createExpandableNotificationBuilder(@Nullable String title, @Nullable String message,
                                                                                       @NonNull MRGSMap expandableNotificationData) {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder.setContentTitle(title)
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent())
                    .setAutoCancel(true);

            if (smallIcon != 0) {
                builder.setSmallIcon(smallIcon);
            }

            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), this.largeIcon);
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }

            if (badge > 0) {
                builder.setNumber(badge);
            }

            int defaults = 0;

            if (shouldVibrate) {
                defaults |= NotificationCompat.DEFAULT_VIBRATE;
            }

            setVisibility(builder, visibility);

            if (sound != null) {
                if (sound.equals("default")) {
                    defaults |= NotificationCompat.DEFAULT_SOUND;
                } else {
                    Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound);
                    builder.setSound(soundUri);
                }
            } else {
                defaults |= NotificationCompat.DEFAULT_SOUND;
            }

            builder.setDefaults(defaults);

            // Message chosen in order: the push message, then the collapsed override, then the
            // expanded override; the last non-empty one is used for the content text and the
            // style.
            String messageText = message;

            // Both entries are cast to MRGSMap, so they must be JSON objects or absent.
            MRGSMap collapsedData = (MRGSMap) expandableNotificationData.get(NOTIFICATION_COLLAPSED_DATA);
            MRGSMap expandedData = (MRGSMap) expandableNotificationData.get(NOTIFICATION_EXPANDED_DATA);

            // For example, with message "A" and collapsed message "B", the collapsed layout shows
            // "B".
            if (collapsedData != null) {
                String collapsedMessage = (String) collapsedData.get(NOTIFICATION_MESSAGE);
                messageText = isNotEmpty(collapsedMessage) ? collapsedMessage : messageText;

                String collapsedLayoutName = (String) collapsedData.get(NOTIFICATION_LAYOUT);
                RemoteViews collapsedRv = getRemoteViewByName(collapsedLayoutName, collapsedData, title, messageText);
                if (collapsedRv != null) {
                    //noinspection deprecation
                    builder.setCustomContentView(collapsedRv);
                }
            }

            // Continuing the example, an expanded message "C" makes the expanded layout and the
            // content text show "C"; without it they show "B".
            if (expandedData != null) {
                String expandedMessage = (String) expandedData.get(NOTIFICATION_MESSAGE);
                messageText = isNotEmpty(expandedMessage) ? expandedMessage : messageText;

                String expandedLayoutName = (String) expandedData.get(NOTIFICATION_LAYOUT);
                RemoteViews expandedRv = getRemoteViewByName(expandedLayoutName, expandedData, title, messageText);
                if (expandedRv != null) {
                    //noinspection deprecation
                    builder.setCustomBigContentView(expandedRv);
                }
            }

            // Set after both layouts, so it reflects the last override.
            builder.setContentText(messageText);

            // Stays null when no name is given or the name does not resolve, and BigPictureStyle
            // then gets no picture.
            Bitmap bigPicture = null;
            String bigPictureName = (String) expandableNotificationData.get(NOTIFICATION_BIG_PICTURE);
            if (isNotEmpty(bigPictureName)) {
                int bigPictureId = ResourcesUtils.getDrawableOrMipmapId(context, bigPictureName);
                if (bigPictureId != 0) {
                    bigPicture = BitmapFactory.decodeResource(context.getResources(), bigPictureId);
                }
            }

            // styleNum comes from params and defaults to BIG_TEXT_STYLE.
            builder.setStyle(getNotificationStyle(styleNum, messageText, bigPicture));

            return builder;
        }

        /**
         * Maps the style number to a NotificationCompat style: 2 gives a big picture, 3 a
         * decorated custom view, and any other value big text showing messageText.
         */
        private NotificationCompat.Style getNotificationStyle(int styleNum, String messageText, Bitmap bigPicture) {
            switch (styleNum) {
                case BIG_PICTURE_STYLE: {
                    NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                    if (bigPicture != null) {
                        // Passing null for bigLargeIcon hides the large icon while the big picture
                        // is expanded.
                        style.bigPicture(bigPicture).bigLargeIcon((Bitmap) null);
                    }
                    return style;
                }
                case DECORATED_CUSTOM_VIEW_STYLE:
                    return new NotificationCompat.DecoratedCustomViewStyle();

                default:
                    return new NotificationCompat.BigTextStyle().bigText(messageText);
            }
        }

        /**
         * Builds RemoteViews for one layout named in the expandable data and fills images, the
         * title view and the text view; returns null when the name is empty or does not resolve.
         */
        private RemoteViews getRemoteViewByName(String layoutName, MRGSMap viewData, String title, String message) {
            if (isEmpty(layoutName)) {
                return null;
            }

            int customViewId = ResourcesUtils.getLayoutId(context, layoutName);
            if (customViewId == 0) {
                return null;
            }

            RemoteViews rv = new RemoteViews(context.getPackageName(), customViewId);

            // Image entries map view names to drawable names, and a pair is applied only when both
            // resolve.
            MRGSMap images = (MRGSMap) viewData.get(NOTIFICATION_CUSTOM_IMAGES_KEY);
            if (images != null && !images.isEmpty()) {
                for (Map.Entry<Object, Object> entry : images.entrySet()) {
                    String viewName = (String) entry.getKey();
                    String srcName = (String) entry.getValue();

                    int viewId = ResourcesUtils.getViewId(context, viewName);
                    int srcId = ResourcesUtils.getDrawableId(context, srcName);

                    if (viewId != 0 && srcId != 0) {
                        rv.setImageViewResource(viewId, srcId);
                    }
                }
            }

            // title_view names the view that receives the notification title.
            String titleViewName = (String) viewData.get(NOTIFICATION_CUSTOM_TITLE_VIEW_KEY);
            if (isNotEmpty(titleViewName)) {
                int textViewRes = ResourcesUtils.getViewId(context, titleViewName);
                if (textViewRes != 0) {
                    rv.setTextViewText(textViewRes, title);
                }
            }

            // text_view names the view that receives the message chosen for this layout.
            String textViewName = (String) viewData.get(NOTIFICATION_CUSTOM_TEXT_VIEW_KEY);
            if (isNotEmpty(textViewName)) {
                int textViewRes = ResourcesUtils.getViewId(context, textViewName);
                if (textViewRes != 0) {
                    rv.setTextViewText(textViewRes, message);
                }
            }

            return rv;
        }

        /**
         * Skips the builder call for the sentinel so the platform default visibility stays in
         * force.
         */
        private void setVisibility(NotificationCompat.Builder builder, int visibility) {
            if (visibility != DEFAULT_VISIBILITY) {
                builder.setVisibility(visibility);
            }
        }

        /**
         * Only VISIBILITY_PUBLIC gets an explicit public version, which is a copy of the
         * notification as built so far.
         */
        private void setPublicVersion(NotificationCompat.Builder builder, int visibility) {
            if (visibility == NotificationCompat.VISIBILITY_PUBLIC) {
                builder.setPublicVersion(builder.build());
            }
        }

        /**
         * Click intent used by both builders; each subclass sets its own extras and request code.
         */
        protected abstract PendingIntent contentIntent();

        /**
         * Called from createNotificationBuilder; may return null for no custom view.
         */
        protected abstract RemoteViews customContentView();

        /**
         * Called at the start of show() in both subclasses, before the show check.
         */
        protected abstract void callDelegate();

        /**
         * Called by canShowNotification only when a show listener is registered.
         */
        protected abstract MRGSPushNotification createPushNotificationPreview();

        /**
         * Entry point after a factory method in NotificationHelper returns a notification.
         */
        public abstract void show() throws Exception;

        public int getNotificationId() {
            return notificationId;
        }
    }
}
