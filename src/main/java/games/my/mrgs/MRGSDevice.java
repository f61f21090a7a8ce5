package games.my.mrgs;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.DeviceImpl;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

/**
 * This Class is designed for getting the most important information about the Device
 * <p>
 *     Methods, that this Class provides, should be used for managing your logic and features
 *     That's why it's highly recommended to use them carefully and not to miss any <b>runtime exceptions</b>
 * </p>
 */
public abstract class MRGSDevice {

    /**
     * Protected so that subclasses can use the same log tag.
     */
    protected static final String TAG = "MRGSDevice";

    /**
     * volatile is required by the double-checked locking below. Without it, another thread could
     * see a non-null reference before the DeviceImpl constructor's writes are visible.
     */
    private static volatile MRGSDevice instance;

    /**
     * Creates the single DeviceImpl lazily on the first call. Later calls return the same object
     * without taking the lock.
     */
    public static MRGSDevice getInstance() {
        if (instance == null) {
            synchronized (MRGSDevice.class) {
                // Checked again under the lock. Two threads can both see null at the outer check,
                // and this check ensures only the first one constructs an instance.
                if (instance == null) {
                    instance = new DeviceImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Get device language
     * @return device language
     */
    @NonNull
    public abstract String getLanguage();

    /**
     * Get device timezone
     * @return device timezone
     */
    @NonNull
    public abstract String getTimeZone();

    /**
     * Get Android device id, Android Id
     * @return Android device id
     */
    @NonNull
    public abstract String getAndroidId();

    /**
     * @return Get WIFI MAC address
     */
    @NonNull
    public abstract String getMacAddressWiFi();

    /**
     * Get MD5 hash of device's <i>Mac Address wifi</i>
     * @return get MD5 hash of device's Mac Address wifi
     */
    @NonNull
    public abstract String getMacAddressWiFiMD5();

    /**
     * Get application platform
     * @return application platform
     */
    @NonNull
    abstract public String getPlatform();

    /**
     * Get system OS name
     * @return Get system OS name
     */
    @NonNull
    abstract public String getSystemName();

    /**
     * Get system version
     * @return Get system version
     */
    @NonNull
    abstract public String getSystemVersion();

    /**
     * @return Get device model
     */
    @NonNull
    abstract public String getModel();

    /**
     * Get Android device build serial code
     * @return Get Android device build serial code
     */
    @Nullable
    abstract public String getBuildSerial();

    /**
     * @return Get device name
     */
    @NonNull
    abstract public String getName();

    /**
     * Get device country code
     * @return device country code
     */
    @NonNull
    public abstract String getCountry();

    /**
     * @return <i>true</i> if Advertising ID has already set
     * <i>false</i> otherwise
     */
    abstract public boolean isAdvertisingIdSet();

    /**
     * @deprecated use {@link #isRootedAsync(Consumer)} instead
     * <p>
     *     Get rooted state of your device
     * </p>
     * @return true if device was successfully rooted, false otherwise
     */
    @Deprecated
    public abstract boolean isRooted();

    /**
     * Get rooted state of your device asynchronously
     * @param callback with <i>true</i> if device was successfully rooted, <i>false</i> otherwise
     */
    public abstract void isRootedAsync(Consumer<Boolean> callback);

    /**
     * Asynchronously retrieving google advertising ID
     *
     * @param callback listener that will be notified of google advertising id or
     *                 exception of receiving it
     */
    public abstract void retrieveGoogleAdvertisingId(AdvertisingIdCallback callback);

    /**
     * Get stored Android advertising ID or null if missing
     * @return Get stored Android advertising ID or null if missing
     */
    @Nullable
    abstract public String getAdvertisingId();

    /**
     * Refreshes the Advertising ID
     *
     * @param activity     Android's {@link Context}, from which you'd like to get AdvertisingID
     * @param callback {@link AdvertisingIdCallback} listener to track failure/success of
     *                 receiving AdvertisingID
     */
    abstract public void getAdvertisingId(Context activity, @NonNull AdvertisingIdCallback callback);

    /**
     * Asynchronously retrieving open UDID
     *
     * @param callback instance of {@link CallbackOpenUDID} interface to listen of
     *                 receiving OpenUDID
     */
    public abstract void getOpenUDID(@NonNull CallbackOpenUDID callback);

    /**
     * Asynchronously retrieving geo ip information
     *
     * @param callback receives the geo ip information or an error
     */
    public abstract void getGeoIpInfo(BiConsumer<MRGSGeoIpInfo, MRGSError> callback);

    /**
     * @deprecated
     * Retrieving send dictionary via {@link Callback}
     */
    @Deprecated
    public abstract void getSendDictionary(Callback callback);

    /**
     * @return Get hardware memory max data
     */
    @NonNull
    abstract public String getHwMemoryMax();

    /**
     * @return Get hardware memory used data
     */
    @NonNull
    abstract public String getHwMemoryUse();

    /**
     * @return Get device screen height in pixels
     */
    abstract public int getScreenHeight();

    /**
     * @return Get device screen Width in pixels
     */
    abstract public int getScreenWidth();

    /**
     * @return Get Application height in pixels
     */
    abstract public int getApplicationHeight();

    /**
     * @return Get Application width in pixels
     */
    abstract public int getApplicationWidth();

    /**
     * @return Get screen scale density
     */
    abstract public float getScreenScaleDensity();

    /**
     * @return Get screen dpi X
     */
    abstract public float getScreenDpiX();

    /**
     * @return Get screen dpi Y
     */
    abstract public float getScreenDpiY();

    /**
     * @return Get Device status bar height in pixels
     */
    abstract public int getStatusBarHeight();

    /**
     * Get Carrier info
     * @return carrier name
     */
    @NonNull
    abstract public String getCarrier();

    /**
     * Checks an internet connection
     * @return internet connection state
     */
    @SuppressWarnings("unused")
    abstract public int getReachability();

    /** Asynchronously retrieves the device google account */
    public abstract void getGoogleAccountAsync(Activity activity, MRGSGoogleAccountListener callback);

    /**
     * @deprecated
     * Register a callback for methods that are declared synchronized
     */
    @Deprecated
    @SuppressWarnings({"WeakerAccess", "unused"})
    public interface Callback {
        // Receives an untyped result, so the receiver has to cast it to whatever the concrete
        // implementation delivers.
        abstract void callback(Object object);
    }

    /**
     * Register a callback for OpenUDID anchors
     */
    public interface CallbackOpenUDID {
        abstract void result(String value);
    }

    /**
     * Register a callback that will be notified on VendorId result
     */
    public interface OnVendorIdCallback {
        void onSuccess(String vendorId);
        void onFailure(Exception e);
    }

    /**
     * Register a callback that will be notified on AdvertisingId result
     */
    public interface AdvertisingIdCallback {
        /**
         * Success delivers the advertising id as a string. Failure delivers the exception raised
         * while obtaining it.
         */
        void onSuccess(String advertisingId);
        void onFailure(Exception e);
    }

    /**
     * Register a callback that will be notified on MRGSGoogleAccount result
     */
    public interface MRGSGoogleAccountListener {
        void onGoogleAccountReceived(String email);
    }

    /**
     * This method checks current VendorId {@link #getVendorId(Context, OnVendorIdCallback)}
     * and returns TRUE, if it exists or FALSE, if the VendorId hasn't defined yet
     *
     * @return TRUE if vendor id is set FALSE otherwise
     *
     * @see #getVendorId(Context, OnVendorIdCallback)
     */
    abstract public boolean hasVendorId();

    /**
     * Retrieving vendor_id via {@link OnVendorIdCallback} interface
     *
     * @param context  the context for getting google play service instance
     * @param callback listener to let know whether operation call is success of not
     */
    abstract public void getVendorId(@NonNull Context context, @NonNull OnVendorIdCallback callback);

    /**
     * This method can be used to open "Application Details" settings button,
     * where user can change application permissions
     */
    public abstract void openApplicationDetailsSettings(Context context);

}
