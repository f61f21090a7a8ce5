package games.my.mrgs.notifications;

import android.content.Context;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.notifications.internal.utils.ResourcesUtils;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

/**
 * Wrapper for the push notifications. Contains information about the push message
 */
public final class MRGSPushNotification {
    /**
     * JSON field names shared by getJson() and create(String). Renaming a value means JSON written
     * under the old name is no longer read back into that field.
     */
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_ID = "id";
    public static final String KEY_SOUND = "sound";
    public static final String KEY_UNIX_TIME_STAMP = "unixTimeStamp";
    public static final String KEY_BADGE_NUMBER = "badgeNumber";
    public static final String KEY_VISIBILITY = "visibility";
    public static final String KEY_ICON = "icon";
    public static final String KEY_LARGE_ICON = "largeIcon";
    public static final String KEY_GROUP_ID = "groupId";
    public static final String KEY_GROUP_MESSAGE = "groupMessage";
    public static final String KEY_GROUP_TITLE = "groupTitle";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CUSTOM_VIEW = "custom_view";
    public static final String KEY_CUSTOM_TEXT = "custom_text";
    public static final String KEY_CUSTOM_GROUP_COUNTER = "custom_group_counter";
    public static final String KEY_CUSTOM_IMAGE = "custom_image";
    public static final String KEY_CUSTOM_TEXT_STRINGS = "custom_text_strings";
    public static final String KEY_CHANNEL_GROUP_ID = "channel_group_id";
    public static final String KEY_CHANNEL_ID = "channel_id";
    public static final String KEY_CHANNEL_GROUP_NAME = "channel_group_name";
    public static final String KEY_CHANNEL_NAME = "channel_name";
    public static final String KEY_DEVELOPER_PAYLOAD = "developer_payload";

    /**
     * Same numeric values as the Android notification visibility constants: SECRET -1, PRIVATE 0,
     * PUBLIC 1, and -1000 for no override.
     */
    public static final int VISIBILITY_SECRET = -1;
    public static final int VISIBILITY_PRIVATE = 0;
    public static final int VISIBILITY_PUBLIC = 1;
    public static final int VISIBILITY_NO_OVERRIDE = -1000;

    private String mMessage = null;
    private String mSound = null;
    /**
     * 0 is also what create(String) leaves here when the JSON has no id, although that path reads
     * the id without a presence check.
     */
    private int mId = 0;
    /**
     * Kept alongside mUnixTimeStamp, but setDate and setUnixTimeStamp do not update each other.
     * Only the timestamp is written to JSON, and create(String) rebuilds the date from it.
     */
    private Date mDate = null;
    private long mUnixTimeStamp = 0;
    private int mBadgeNumber = 0;
    /**
     * Default when no visibility is set or the JSON has no visibility key.
     */
    private int mVisibility = VISIBILITY_PRIVATE;
    private String mIcon = null;
    private String mLargeIcon = null;
    private int mGroupId = 0;
    private String mGroupMessage = null;
    private String mGroupTitle = null;
    private String mTitle = null;
    private MRGSMap mDeveloperPayload = null;
    private String mChannelId = null;
    private String mChannelName = null;
    private String mChannelGroupId = null;
    private String mChannelGroupName = null;
    /**
     * 0 means no custom layout. setCustomViewByName leaves the value unchanged when the name does
     * not resolve.
     */
    private int mCustomViewId = 0;
    private int mCustomGroupCounterId = 0;

    /**
     * Starts empty rather than null; create(String) replaces it only when the JSON contains the
     * key.
     */
    private MRGSMap mCustomText = new MRGSMap(); // key - View ID, value - String ID

    private MRGSMap mCustomTextStrings = new MRGSMap(); // key - View ID, Value - String

    private MRGSMap mCustomImage = new MRGSMap(); // key - View ID, value - Drawable resource ID

    /**
     * Create local push notification
     *
     * @param message Push notifications message
     * @param id      Push notification unique identifier
     * @param date    Date
     * @return Instance of MRGSPushNotification instance
     */
    public static MRGSPushNotification create(String message, int id, Date date) {
        // The date must be non-null, since date.getTime() is called on it below.
        MRGSPushNotification notification = new MRGSPushNotification();
        notification.mMessage = message;
        notification.mId = id;
        notification.mDate = date;
        // Sound, badge and icons get defaults here; create(String) instead takes them from the
        // JSON.
        notification.mSound = "default";
        notification.mBadgeNumber = 0;
        // The timestamp is milliseconds since the epoch, taken from the Date, so the two fields
        // agree at creation. For example, new Date(1500) gives 1500.
        notification.mUnixTimeStamp = date.getTime();
        // Reading the icons calls getInstance(), so building a notification also creates the
        // notification center if it does not exist yet.
        notification.mIcon = MRGSNotificationCenter.getInstance().getPushIcon();
        notification.mLargeIcon = MRGSNotificationCenter.getInstance().getPushLargeIcon();
        return notification;
    }

    /**
     * Create local push notification
     *
     * @param message       Push notifications message
     * @param id            Push notification unique identifier
     * @param unixTimeStamp Push notification unix timestamp
     * @return Instance of MRGSPushNotification instance
     */
    public static MRGSPushNotification create(String message, int id, long unixTimeStamp) {
        // The long is read as milliseconds since the epoch, not seconds. Passing 1700000000
        // (seconds) would give a date in January 1970.
        Date date = new Date(unixTimeStamp);
        return create(message, id, date);
    }

    /**
     * Create local push notification instance using it's JSON representation
     *
     * @param jsonInfo push notifications JSON representation string
     * @return Instance of MRGSPushNotification instance
     */
    public static MRGSPushNotification create(String jsonInfo) {
        // Counterpart of getJson(). Title and all keys from visibility onward are optional, and
        // absent ones keep the field defaults.
        MRGSMap map = MRGSJson.mapWithString(jsonInfo);

        MRGSPushNotification notification = new MRGSPushNotification();
        if (map.containsKey(KEY_TITLE)) {
            notification.mTitle = map.valueForKey(KEY_TITLE).toString();
        }
        // Message, id, sound, timestamp, badge and icon are read without a presence check, unlike
        // the optional keys around them.
        notification.mMessage = map.valueForKey(KEY_MESSAGE).toString();
        // Numeric fields here go through toString() and parse, so any parsed value whose string
        // form is a plain integer works. For example "7" gives 7, but "7.0" throws
        // NumberFormatException.
        notification.mId = Integer.parseInt(map.valueForKey(KEY_ID).toString());
        notification.mSound = map.valueForKey(KEY_SOUND).toString();
        notification.mUnixTimeStamp = Long.parseLong(map.valueForKey(KEY_UNIX_TIME_STAMP).toString());
        // The date is always derived from the stored timestamp, because getJson() does not write
        // mDate.
        notification.mDate = new Date(notification.mUnixTimeStamp);
        notification.mBadgeNumber = Integer.parseInt(map.valueForKey(KEY_BADGE_NUMBER).toString());
        notification.mIcon = map.valueForKey(KEY_ICON).toString();

        if (map.containsKey(KEY_VISIBILITY)) {
            // A direct cast, unlike the parsed fields above: the value must be an Integer in the
            // parsed map, otherwise a ClassCastException is thrown. The same applies to group id,
            // custom view and group counter.
            notification.mVisibility = (Integer) map.valueForKey(KEY_VISIBILITY);
        }

        if (map.containsKey(KEY_LARGE_ICON)) {
            notification.mLargeIcon = map.valueForKey(KEY_LARGE_ICON).toString();
        } else {
            notification.mLargeIcon = null;
        }

        if (map.containsKey(KEY_GROUP_ID)) {
            notification.mGroupId = (Integer) map.valueForKey(KEY_GROUP_ID);
        } else {
            notification.mGroupId = 0;
        }

        if (map.containsKey(KEY_GROUP_MESSAGE)) {
            notification.mGroupMessage = map.valueForKey(KEY_GROUP_MESSAGE).toString();
        } else {
            notification.mGroupMessage = null;
        }

        if (map.containsKey(KEY_GROUP_TITLE)) {
            notification.mGroupTitle = map.valueForKey(KEY_GROUP_TITLE).toString();
        } else {
            notification.mGroupTitle = null;
        }

        if (map.containsKey(KEY_CUSTOM_VIEW)) {
            notification.mCustomViewId = (Integer) map.valueForKey(KEY_CUSTOM_VIEW);
        } else {
            notification.mCustomViewId = 0;
        }

        if (map.containsKey(KEY_CUSTOM_TEXT)) {
            // The parsed map replaces the empty default as a whole rather than being merged into
            // it.
            notification.mCustomText = (MRGSMap) map.valueForKey(KEY_CUSTOM_TEXT);
        }

        if (map.containsKey(KEY_CUSTOM_IMAGE)) {
            notification.mCustomImage = (MRGSMap) map.valueForKey(KEY_CUSTOM_IMAGE);
        }

        if (map.containsKey(KEY_CUSTOM_TEXT_STRINGS)) {
            notification.mCustomTextStrings = (MRGSMap) map.valueForKey(KEY_CUSTOM_TEXT_STRINGS);
        }

        if (map.containsKey(KEY_DEVELOPER_PAYLOAD)) {
            notification.mDeveloperPayload = (MRGSMap) map.valueForKey(KEY_DEVELOPER_PAYLOAD);
        }

        if (map.containsKey(KEY_CHANNEL_ID)) {
            // Channel fields are cast to String, so a non-string JSON value throws
            // ClassCastException instead of being converted.
            notification.mChannelId = (String) map.valueForKey(KEY_CHANNEL_ID);
        }

        if (map.containsKey(KEY_CHANNEL_NAME)) {
            notification.mChannelName = (String) map.valueForKey(KEY_CHANNEL_NAME);
        }

        if (map.containsKey(KEY_CHANNEL_GROUP_ID)) {
            notification.mChannelGroupId = (String) map.valueForKey(KEY_CHANNEL_GROUP_ID);
        }

        if (map.containsKey(KEY_CHANNEL_GROUP_NAME)) {
            notification.mChannelGroupName = (String) map.valueForKey(KEY_CHANNEL_GROUP_NAME);
        }

        if (map.containsKey(KEY_CUSTOM_GROUP_COUNTER)) {
            notification.mCustomGroupCounterId = (Integer) map.valueForKey(KEY_CUSTOM_GROUP_COUNTER);
        }

        return notification;
    }

    /**
     * Setup notification title
     *
     * @param title Notification title that drawn at the first line
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * @return Notification title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Setup push notification message
     *
     * @param message Push notification message that drawn at the second line
     */
    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * @return Push notification message
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * Set sound that will be played when push notification appeared
     *
     * @param sound Default sound string - "default"
     */
    public void setSound(String sound) {
        mSound = sound;
    }

    /**
     * @return Notification sound
     */
    public String getSound() {
        return mSound;
    }

    /**
     * Setup local push notification id
     *
     * @param id New local push notification ID
     */
    public void setId(int id) {
        mId = id;
    }

    /**
     * @return pushId Push notification ID
     */
    public int getId() {
        return mId;
    }

    /**
     * Setup date that should be used as string representation of date/time when notification appeared in system
     *
     * @param date Date that will be drawn as push time for the push notification
     */
    public void setDate(Date date) {
        mDate = date;
    }

    /**
     * @return Date for the push notification
     */
    public Date getDate() {
        return mDate;
    }

    /**
     * Setup unix timestamp that should be used as string representation of date/time when notification appeared in system
     *
     * @param unixTimeStamp Unix time that will be used as date/time of the push message
     */
    public void setUnixTimeStamp(long unixTimeStamp) {
        mUnixTimeStamp = unixTimeStamp;
    }

    /**
     * @return Unix time stamp for notification
     */
    public long getUnixTimeStamp() {
        return mUnixTimeStamp;
    }

    /**
     * Set current badge number that should be shown in notifications area
     *
     * @param badgeNumber Desired badge number
     */
    public void setBadgeNumber(int badgeNumber) {
        mBadgeNumber = badgeNumber;
    }

    /**
     * @return Current badge number of the notification
     */
    public int getBadgeNumber() {
        return mBadgeNumber;
    }

    /**
     * @return Visibility of the notification in locked screen 1 - show all information, 0 - show only logo and name of application, -1 - show only name of application
     *
     * @see Notification#VISIBILITY_PUBLIC
     * @see NotificationCompat#VISIBILITY_PRIVATE
     * @see NotificationCompat#VISIBILITY_SECRET
     */
    @SuppressWarnings("WeakerAccess")
    public int getVisibility() {
        return mVisibility;
    }

    /**
     * Set the visibility of the notification in locked screen.
     *
     * @param visibility Visibility of the notification in locked screen 1 - show all information, 0 - show only logo and name of application, -1 - show only name of application
     *
     * @see NotificationCompat#VISIBILITY_PRIVATE
     * @see NotificationCompat#VISIBILITY_PUBLIC
     * @see NotificationCompat#VISIBILITY_SECRET
     */
    @SuppressWarnings("WeakerAccess")
    public void setVisibility(@Visibility int visibility) {
        mVisibility = visibility;
    }

    /**
     * Set icon of the notification using drawable resource name
     *
     * @param icon Drawable icon string resource name
     */
    public void setIcon(String icon) {
        mIcon = icon;
    }

    /**
     * @return Icon identifier
     */
    public String getIcon() {
        return mIcon;
    }

    /**
     * Set large icon of the notification using drawable resource name
     *
     * @param icon Drawable icon string resource name
     */
    public void setLargeIcon(String icon) {
        mLargeIcon = icon;
    }

    /**
     * @return Icon identifier
     */
    public String getLargeIcon() {
        return mLargeIcon;
    }

    /**
     * Bundle several push notifications into one message
     *
     * @param groupId Identifier for push group
     */
    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    /**
     * @return Group identifier for bundled notifications group
     */
    public int getGroupId() {
        return mGroupId;
    }

    /**
     * Setup group message that will be shown when notifications grouped
     *
     * @param message Messsage that will be shown instead default message
     *
     * @see #setGroupTitle(String)
     */
    public void setGroupMessage(String message) {
        mGroupMessage = message;
    }

    /**
     * Get push notification group message
     *
     * @return Messsage that will be shown if default push message preferred
     */
    public String getGroupMessage() {
        return mGroupMessage;
    }

    /**
     * Setup notification group title that will be drawn when bundled notifications for the same group drawn
     *
     * @param title Custom string title
     *
     * @see #setGroupMessage(String)
     */
    @SuppressWarnings("WeakerAccess")
    public void setGroupTitle(String title) {
        mGroupTitle = title;
    }

    /**
     * @return Notification group title
     */
    public String getGroupTitle() {
        return mGroupTitle;
    }

    /**
     * Setup custom layout for notification
     *
     * @param resId Custom view resource layout
     *
     * @see #setCustomViewByName(String, Context)
     * @see #getCustomViewId()
     * @see #setCustomText(int, int)
     * @see #setCustomTextString(int, String)
     * @see #setCustomImage(int, int)
     * @see #setCustomGroupCounterId(int)
     */
    @SuppressWarnings("WeakerAccess")
    public void setCustomViewResId(int resId) {
        mCustomViewId = resId;
    }

    /**
     * @return Custom view layout main identifier
     *
     * @see #setCustomViewResId(int)
     * @see #setCustomViewByName(String, Context)
     */
    @SuppressWarnings("WeakerAccess")
    public int getCustomViewId() {
        return mCustomViewId;
    }

    /**
     * @return Custom view id to put group notifications summary
     *
     * @see #setCustomGroupCounterId(int)
     */
    @SuppressWarnings("WeakerAccess")
    public int getCustomGroupCounterId() {
        return mCustomGroupCounterId;
    }

    /**
     * Setup text string for the view of the custom notification layout
     *
     * @param customViewId  Custom layout view identifier
     * @param customTextStr Text string that should be drawn
     *
     * @see #setCustomText(int, int)
     */
    @SuppressWarnings("WeakerAccess")
    public void setCustomTextString(int customViewId, String customTextStr) {
        // Keyed by view id. The value is the text itself, while setCustomText stores a string
        // resource id.
        mCustomTextStrings.put(customViewId, customTextStr);
    }

    /**
     * Setup text for the view of the custom notification layout
     *
     * @param customViewId Custom layout view identifier
     * @param customTextId Text string identifier that should be drawn
     */
    @SuppressWarnings("WeakerAccess")
    public void setCustomText(int customViewId, int customTextId) {
        mCustomText.put(customViewId, customTextId);
    }

    /**
     * Setup image for the view of the custom notification layout
     *
     * @param customViewId Custom layout view identifier
     * @param customImage  Drawable identifier that should be drawn
     */
    @SuppressWarnings("WeakerAccess")
    public void setCustomImage(int customViewId, int customImage) {
        mCustomImage.put(customViewId, customImage);
    }

    /**
     * Setup identifier of the text field in custom notification layout that could be used in group summary notification
     *
     * @param customGroupCounterId View id that could be used for group notifications summary if there are several push messages supported in one row
     *
     * @see #getCustomGroupCounterId()
     */
    @SuppressWarnings("WeakerAccess")
    public void setCustomGroupCounterId(int customGroupCounterId) {
        this.mCustomGroupCounterId = customGroupCounterId;
    }

    /**
     * @return Text identifiers that should be drawn for custom notifications layout
     */
    @SuppressWarnings("WeakerAccess")
    public MRGSMap getCustomText() {
        return mCustomText;
    }

    /**
     * @return Images resource identifiers that should be drawn for custom notifications layout
     */
    @SuppressWarnings("WeakerAccess")
    public MRGSMap getCustomImage() {
        return mCustomImage;
    }

    /**
     * @return Text string identifiers that should be drawn for custom notifications layout
     */
    @SuppressWarnings("WeakerAccess")
    public MRGSMap getCustomTextStrings() {
        return mCustomTextStrings;
    }

    /**
     * Setup custom layout for notification using layout resource name
     *
     * @param rawName Layout resource name; ignored if no such layout exists
     */
    public void setCustomViewByName(String rawName, Context context) {
        // Does nothing when the context is null, the name is empty, or the lookup returns 0, so an
        // earlier layout id stays in place.
        if (context != null && MRGSStringUtils.isNotEmpty(rawName)) {
            int id = ResourcesUtils.getLayoutId(context, rawName);
            if (id != 0) {
                setCustomViewResId(id);
            }
        }
    }

    /**
     * Setup custom text value for custom notification view text field
     *
     * @param customTextViewName        Resource view name
     * @param customTextValue Text string that should be drawn instead text identifiers
     */
    public void setCustomViewTextString(String customTextViewName, String customTextValue, Context context) {
        // Only the view name is checked; the text value may be null or empty and is stored as
        // given.
        if (context != null && MRGSStringUtils.isNotEmpty(customTextViewName)) {
            int viewId = ResourcesUtils.getViewId(context, customTextViewName);
            mCustomTextStrings.put(viewId, customTextValue);
        }
    }

    /**
     * Setup text for the view of the custom notification layout
     *
     * @param customTextViewName        Custom layout view resource name
     * @param customTextResourceName Text string resource name that should be drawn
     */
    public void setCustomViewText(String customTextViewName, String customTextResourceName, Context context) {
        // Both names must be non-empty and the context non-null, otherwise neither map entry is
        // written.
        if (context != null && MRGSStringUtils.isNotEmpty(customTextViewName) && MRGSStringUtils.isNotEmpty(customTextResourceName)) {
            int viewId = ResourcesUtils.getViewId(context, customTextViewName);
            int stringId = ResourcesUtils.getStringId(context, customTextResourceName);
            mCustomText.put(viewId, stringId);
        }
    }

    /**
     * Setup image for the view of the custom notification layout
     *
     * @param customImageViewName           Custom layout view resource name
     * @param customImageDrawableResName Drawable or mipmap resource name that should be drawn
     */
    public void setCustomViewImage(String customImageViewName, String customImageDrawableResName, Context context) {
        if (context != null && MRGSStringUtils.isNotEmpty(customImageViewName) && MRGSStringUtils.isNotEmpty(customImageDrawableResName)) {
            int viewId = ResourcesUtils.getViewId(context, customImageViewName);
            int drawableId = ResourcesUtils.getDrawableId(context, customImageDrawableResName);
            // The drawable lookup wins when both resource types have the name; mipmap is tried
            // only when the drawable lookup returns 0. If both return 0, 0 is stored as the image
            // id.
            if (drawableId == 0) {
                drawableId = ResourcesUtils.getMipmapId(context, customImageDrawableResName);
            }
            mCustomImage.put(viewId, drawableId);
        }
    }

    /**
     * Setup text field name in custom notification layout that could be used in group summary notification
     *
     * @param customGroupCounterName Text field resource name that could be used for group notifications summary if there are several push messages supported in one row
     */
    public void setCustomGroupCounterName(String customGroupCounterName, Context context) {
        if (context != null && MRGSStringUtils.isNotEmpty(customGroupCounterName)) {
            // The name is resolved on every call. A later call overwrites the counter id set by
            // setCustomGroupCounterId.
            int viewId = ResourcesUtils.getViewId(context, customGroupCounterName);
            setCustomGroupCounterId(viewId);
        }
    }

    public void setDeveloperPayload(MRGSMap map) {
        this.mDeveloperPayload = map;
    }

    public MRGSMap getDeveloperPayload() {
        return mDeveloperPayload;
    }

    /**
     * @return Channel id to show notification in
     */
    public String getChannelId() {
        return mChannelId;
    }

    /**
     * Set channel id to show notification in
     *
     * @param channelId Notification channel id
     */
    public void setChannelId(String channelId) {
        this.mChannelId = channelId;
    }

    /**
     * @return Channel name to show notification in
     */
    public String getChannelName() {
        return mChannelName;
    }

    /**
     * Set channel name to show notification in
     *
     * @param channelName Notification channel name
     */
    public void setChannelName(String channelName) {
        this.mChannelName = channelName;
    }

    /**
     * @return notification channel group id string
     */
    public String getChannelGroupId() {
        return mChannelGroupId;
    }

    /**
     * Set notification channel group id that current channel belongs to
     *
     * @param channelGroupId Notification channel group identifier string
     */
    public void setChannelGroupId(String channelGroupId) {
        this.mChannelGroupId = channelGroupId;
    }

    /**
     * @return Notification channel group name that current channel belongs
     */
    public String getChannelGroupName() {
        return mChannelGroupName;
    }

    /**
     * @param channelGroupName Notification channel group name that current channel belongs to
     */
    public void setChannelGroupName(String channelGroupName) {
        this.mChannelGroupName = channelGroupName;
    }

    /**
     * Writes every field except mDate under the keys read by create(String), so a round trip keeps
     * the date only through mUnixTimeStamp.
     */
    public String getJson() {
        MRGSMap map = new MRGSMap();

        map.addObject(KEY_MESSAGE, mMessage);
        map.addObject(KEY_SOUND, mSound);
        map.addObject(KEY_ID, mId);
        // Stored in milliseconds, the same unit create(String) passes to new Date(long).
        map.addObject(KEY_UNIX_TIME_STAMP, mUnixTimeStamp);
        map.addObject(KEY_BADGE_NUMBER, mBadgeNumber);
        map.addObject(KEY_VISIBILITY, mVisibility);
        map.addObject(KEY_ICON, mIcon);
        map.addObject(KEY_LARGE_ICON, mLargeIcon);
        map.addObject(KEY_GROUP_ID, mGroupId);
        map.addObject(KEY_GROUP_MESSAGE, mGroupMessage);
        map.addObject(KEY_GROUP_TITLE, mGroupTitle);
        map.addObject(KEY_TITLE, mTitle);
        map.addObject(KEY_CUSTOM_VIEW, mCustomViewId);
        map.addObject(KEY_CUSTOM_GROUP_COUNTER, mCustomGroupCounterId);
        map.addObject(KEY_CUSTOM_TEXT, mCustomText);
        map.addObject(KEY_CUSTOM_IMAGE, mCustomImage);
        map.addObject(KEY_CUSTOM_TEXT_STRINGS, mCustomTextStrings);
        map.addObject(KEY_DEVELOPER_PAYLOAD, mDeveloperPayload);
        map.addObject(KEY_CHANNEL_ID, mChannelId);
        map.addObject(KEY_CHANNEL_NAME, mChannelName);
        map.addObject(KEY_CHANNEL_GROUP_ID, mChannelGroupId);
        map.addObject(KEY_CHANNEL_GROUP_NAME, mChannelGroupName);

        return MRGSJson.stringWithMap(map);
    }

    /**
     * SOURCE retention: no runtime check, so setVisibility stores any int as given.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Visibility {}
}
