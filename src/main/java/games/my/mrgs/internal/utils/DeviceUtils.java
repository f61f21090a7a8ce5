/*
 * Static helpers that report device identifiers and environment facts, mostly by asking the
 * MRGSDevice and MRGService singletons and the per-vendor advertising and vendor id clients. Many
 * probes catch failures and fall back to null, false, zero or an empty string instead of throwing.
 * Static fields cache the user agent, tried at most three times, and whether Google or Huawei
 * services are present, checked once per process. collectDeviceInfo waits for the OpenUDID
 * callback, then on a background thread fills one map with device fields plus the output of
 * collectAdvertisingIds, which probes the Google, Huawei and Amazon id clients in turn.
 */
package games.my.mrgs.internal.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.webkit.WebSettings;

import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.huawei.hms.api.HuaweiApiAvailability;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.DeviceImpl;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.identifier.AdvertisingIdClientWrapper;
import games.my.mrgs.internal.identifier.IdClient;
import games.my.mrgs.internal.identifier.IdClient.Info;
import games.my.mrgs.internal.identifier.OpenUDID;
import games.my.mrgs.internal.identifier.VendorIdClientWrapper;
import games.my.mrgs.internal.identifier.advertising.AmazonAdvertisingIdClient;
import games.my.mrgs.internal.identifier.advertising.GoogleAdvertisingIdClient;
import games.my.mrgs.internal.identifier.advertising.HuaweiAdvertisingIdClient;
import games.my.mrgs.internal.identifier.vendor.GoogleVendorIdClient;
import games.my.mrgs.internal.identifier.vendor.HuaweiVendorIdClient;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.Consumer;
import games.my.mrgs.utils.optional.Optional;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class DeviceUtils {

    private DeviceUtils() {

    }

    /**
     * When true, getAndroidId returns null and hasAndroidId returns false, whatever the device
     * holds.
     */
    public static boolean isAnonymizationEnabled = false;

    /**
     * Get id from Amazon, Google or HMS devices.
     * @return string representation of device id. Null if device doesn't have any or an error was happened.
     */
    public static String getAdvertisingId() {
        // Both a missing id and one listed in IdClient.INVALID_IDS become null, so callers never
        // receive a listed placeholder id.
        String id = AdvertisingIdClientWrapper.getClient().getId();
        if (id == null || IdClient.INVALID_IDS.contains(id)) {
            return null;
        }
        return id;
    }

    /**
     * Check if we have device id.
     * Be advised that calling this method implicitly requests the IdClient's Info and can be quite long.
     * Use with caution.
     * @return true device id is valid and false otherwise.
     */
    public static boolean hasAdvertisingId() {
        // Applies the same null and INVALID_IDS test as getAdvertisingId, so this is true exactly
        // when getAdvertisingId would return non-null for the same client answer.
        String id = AdvertisingIdClientWrapper.getClient().getId();
        return id != null && !IdClient.INVALID_IDS.contains(id);
    }

    /**
     * Get id from Google or HMS devices.
     * @return string representation of device id. Null if device doesn't have any or an error was happened.
     */
    @Nullable
    public static String getVendorId() {
        // Same filtering as getAdvertisingId, applied to the vendor id client.
        String id = VendorIdClientWrapper.getClient().getId();
        if (id == null || IdClient.INVALID_IDS.contains(id)) {
            return null;
        }
        return id;
    }

    /**
     * Check if we have vendor id.
     * Be advised that calling this method implicitly requests the IdClient's Info and can be quite long.
     * Use with caution.
     * @return true vendor id is valid and false otherwise.
     */
    public static boolean hasVendorId() {
        String id = VendorIdClientWrapper.getClient().getId();
        return id != null && !IdClient.INVALID_IDS.contains(id);
    }

    public static boolean isNetworkAvailable() {
        try {
            // A reachability of 0 reads as offline; any exception from getInstance or
            // getReachability also yields false.
            return MRGSDevice.getInstance().getReachability() != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isTestDevice() {
        try {
            // Any exception from MRGService.getInstance or isTestDevice yields false.
            return MRGService.getInstance().isTestDevice();
        } catch (Exception e) {
            return false;
        }
    }

    @Nullable
    public static String getAndroidId() {
        try {
            // Anonymization short-circuits before the device is asked; an exception also yields
            // null.
            return !isAnonymizationEnabled ? MRGSDevice.getInstance().getAndroidId() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean hasAndroidId() {
        // True only for a non-empty id, so enabling anonymization makes this false.
        return MRGSStringUtils.isNotEmpty(getAndroidId());
    }

    /**
     * Cached user agent and the number of lookups tried; once USER_AGENT_MAX_ATTEMPTS lookups have
     * run without a value, getUserAgent stops trying and returns empty.
     */
    private static Optional<String> userAgent = Optional.empty();
    private static int userAgentAttempts = 0;
    private static final int USER_AGENT_MAX_ATTEMPTS = 3;

    public static void getUserAgentAsync(Context context, Consumer<String> resultListener) {
        // Runs getUserAgent off the calling thread; result.orElse hands the listener an empty
        // string where no value arrives.
        MRGSThreadUtil.invokeInBackground(
                () -> getUserAgent(context).get(),
                result -> resultListener.accept(result.orElse(""))
        );
    }

    public static Optional<String> getUserAgent(Context context) {
        Optional<String> instance = userAgent;
        // Unlocked fast path: returns the cached value, or skips work when attempts are spent or
        // no context is given; a null context never consumes an attempt.
        if (!instance.isPresent() && userAgentAttempts < USER_AGENT_MAX_ATTEMPTS && context != null) {
            synchronized (DeviceUtils.class) {
                // Re-read under the lock so two threads that both passed the outer check run only
                // one lookup.
                instance = userAgent;
                if (!instance.isPresent() && userAgentAttempts < USER_AGENT_MAX_ATTEMPTS) {
                    // Counted before the call, so a lookup that returns null or throws still uses
                    // an attempt. Example: three calls that each get null leave userAgent empty
                    // and attempts at 3, and a fourth call returns empty at once.
                    userAgentAttempts++;
                    try {
                        Optional<String> newUserAgent = Optional.ofNullable(WebSettings.getDefaultUserAgent(context));
                        userAgent = newUserAgent;
                        instance = newUserAgent;
                    } catch (Throwable e) {
                        MRGSLog.vp("DeviceUtils#getUserAgent exception: " + e);
                        // On failure the http.agent system property is cached instead; if it is
                        // non-null, later calls stop retrying.
                        instance = userAgent = Optional.ofNullable(System.getProperty("http.agent"));
                    }
                }
            }
        }
        return instance;
    }

    public static int getTargetVersion(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            return appInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            MRGSLog.vp("DeviceUtils#getTargetVerion exception: " + e);
        }
        return 0;
    }

    public static boolean isPortraitOrientation(Context context) {
        // Only ORIENTATION_PORTRAIT gives true; landscape and undefined both give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static void getDeviceIdAsync(final Consumer<String> callback) {
        // The OpenUDID request is issued from a background thread, and the callback runs wherever
        // getOpenUDID delivers it.
        MRGSThreadUtil.invokeInBackground(() -> MRGSDevice.getInstance().getOpenUDID(callback::accept));
    }

    @Nullable
    public static String getDeviceIdBlocking() {
        // Requires MRGSDevice.getInstance() to be a DeviceImpl; the cast throws ClassCastException
        // otherwise.
        DeviceImpl device = (DeviceImpl) MRGSDevice.getInstance();

        // A non-empty known id is returned at once with no waiting.
        String deviceId = device.getDeviceId();
        if (MRGSStringUtils.isNotEmpty(deviceId)) {
            return deviceId;
        }
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            // Volatile because onDeviceId may run on a different thread from the polling loop in
            // call, and the loop must see its writes.
            private volatile String result;
            private volatile boolean isDone = false;

            private volatile boolean isRunning = false;

            @Override
            public String call() throws InterruptedException {
                // isRunning guards against issuing the OpenUDID request a second time from this
                // Callable.
                if (!isRunning) {
                    isRunning = true;
                    // запросить UUID
                    MRGSDevice.getInstance().getOpenUDID(this::onDeviceId);
                }
                // Polls every 100 ms until onDeviceId sets isDone; the timeout on task.get bounds
                // how long the caller waits.
                while (!isDone) {
                    Thread.sleep(100);
                }
                return result;
            }

            private void onDeviceId(final String deviceId) {
                // result is written before isDone, so once the loop sees isDone it also sees the
                // id.
                result = deviceId;
                isDone = true;
            }
        });
        try {
            ThreadUtils.getSerialExecutor().execute(task);
            // The 15 second limit counts from this call, including any time the task spends before
            // it starts running.
            return task.get(15, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            MRGSLog.vp("DeviceUtils#getDeviceIdBlocking exception: " + e);
            // On timeout, interruption or failure, returns whatever id the device holds at that
            // moment, which may still be empty.
            return device.getDeviceId();
        }
    }

    public static String getAppsFlyerId() {
        try {
            // Requires the MRGService instance to be MRGServiceImpl; a failed cast or any other
            // exception gives null.
            return ((MRGServiceImpl) MRGService.getInstance()).getAppsFlyerId();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean hasAppsFlyerId() {
        return MRGSStringUtils.isNotEmpty(getAppsFlyerId());
    }

    /**
     * Tri-state cache where null means not yet checked; volatile so the unlocked read sees a value
     * stored under the lock.
     */
    private static volatile Boolean hasGoogleServices = null;
    public static boolean hasGoogleServices() {
        Boolean result = hasGoogleServices;
        if (result == null) {
            synchronized (DeviceUtils.class) {
                result = hasGoogleServices;
                // Second read under the class lock, so only the first caller runs the availability
                // check.
                if (result == null) {
                    try {
                        Context context = MRGService.getAppContext();
                        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
                        // Only ConnectionResult.SUCCESS counts as available; any other status
                        // gives false, and the answer is kept for the life of the process.
                        result = api.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
                        hasGoogleServices = result;
                    } catch (Throwable e) {
                        // Any Throwable, including errors from a missing library class, caches
                        // false, so the check is not retried.
                        result = hasGoogleServices = false;
                        MRGSLog.warning("Couldn't check Google services on this device, cause: " + e);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same double-checked scheme as hasGoogleServices, with its own cache, for Huawei Mobile
     * Services.
     */
    private static volatile Boolean hasHuaweiServices = null;
    public static boolean hasHuaweiServices() {
        Boolean result = hasHuaweiServices;
        if (result == null) {
            synchronized (DeviceUtils.class) {
                result = hasHuaweiServices;
                if (result == null) {
                    try {
                        Context context = MRGService.getAppContext();
                        HuaweiApiAvailability api = HuaweiApiAvailability.getInstance();
                        result = api.isHuaweiMobileServicesAvailable(context) == com.huawei.hms.api.ConnectionResult.SUCCESS;
                        hasHuaweiServices = result;
                    } catch (Throwable e) {
                        result = hasHuaweiServices = false;
                        MRGSLog.warning("Couldn't check Huawei services on this device, cause: " + e);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Each get...Info method here asks its client for Info with the app context and returns null
     * after logging if anything throws; each is...Available partner returns false in the same
     * case.
     */
    public static Info getAfidInfo() {
        Info info = null;
        try {
            Context context = MRGService.getAppContext();
            info = AmazonAdvertisingIdClient.INSTANCE.getInfo(context);
        } catch (final Throwable e) {
            MRGSLog.error("getAfidInfo", e);
        }
        return info;
    }

    public static boolean isAfidAvailable() {
        try {
            Context context = MRGService.getAppContext();
            return AmazonAdvertisingIdClient.INSTANCE.isAvailable(context);
        } catch (final Throwable e) {
            MRGSLog.error("isAfidAvailable failed", e);
            return false;
        }
    }

    public static Info getGaidInfo() {
        Info info = null;
        try {
            Context context = MRGService.getAppContext();
            info = GoogleAdvertisingIdClient.getClient().getInfo(context);
        } catch (final Throwable e) {
            MRGSLog.error("getGaidInfo failed", e);
        }
        return info;
    }

    public static boolean isGaidAvailable() {
        try {
            Context context = MRGService.getAppContext();
            return GoogleAdvertisingIdClient.getClient().isAvailable(context);
        } catch (final Throwable e) {
            MRGSLog.error("isGaidAvailable", e);
            return false;
        }
    }

    public static Info getAsidInfo() {
        Info info = null;
        try{
            Context context = MRGService.getAppContext();
            info = GoogleVendorIdClient.getClient().getInfo(context);
        }catch(final Throwable e) {
            MRGSLog.error("getAsidInfo", e);
        }
        return info;
    }

    public static boolean isAsidAvailable() {
        try{
            Context context = MRGService.getAppContext();
            return GoogleVendorIdClient.getClient().isAvailable(context);
        }catch(final Throwable e) {
            MRGSLog.error("isAsidAvailable", e);
            return false;
        }
    }

    public static Info getOaidInfo() {
        Info info = null;
        try{
            Context context = MRGService.getAppContext();
            info = HuaweiAdvertisingIdClient.getClient().getInfo(context);
        }catch(final Throwable e) {
            MRGSLog.error("getOaidInfo", e);
        }
        return info;
    }

    public static boolean isOaidAvailable() {
        try{
            Context context = MRGService.getAppContext();
            return HuaweiAdvertisingIdClient.getClient().isAvailable(context);
        }catch(final Throwable e) {
            MRGSLog.error("isOaidAvailable", e);
            return false;
        }
    }

    public static Info getOdidInfo() {
        Info info = null;
        try{
            Context context = MRGService.getAppContext();
            info = HuaweiVendorIdClient.getClient().getInfo(context);
        }catch(final Throwable e) {
            MRGSLog.error("etOdidInfo", e);
        }
        return info;
    }

    public static boolean isOdidAvailable() {
        try{
            Context context = MRGService.getAppContext();
            return HuaweiVendorIdClient.getClient().isAvailable(context);
        }catch(final Throwable e) {
            MRGSLog.error("isOdidAvailable(", e);
            return false;
        }
    }

    public static void collectDeviceInfo(Consumer<Map<String, Object>> callback) {
        // Throws at once for a null callback, before any asynchronous work starts.
        Preconditions.checkNotNull(callback, "Callback cannot be null");
        final MRGSDevice device = MRGSDevice.getInstance();
        // The map is built only after getOpenUDID reports an id, and on a background thread, so
        // the callback runs there; if getOpenUDID never calls back, the callback is never invoked.
        device.getOpenUDID((openUDID) -> MRGSThreadUtil.invokeInBackground(() -> {
            Map<String, Object> data = new HashMap<>();

            data.put("openUDID", openUDID);
            // A fixed 1, not read from the device.
            data.put("screenScale", 1);

            data.put("udid", getDeviceIdOrUUID());
            data.put("language", device.getLanguage());
            data.put("country", device.getCountry());
            data.put("systemVersion", device.getSystemVersion());
            data.put("name", device.getName());
            data.put("model", device.getModel());
            // localizedModel repeats the value of getModel.
            data.put("localizedModel", device.getModel());
            data.put("systemName", device.getSystemName());
            data.put("memoryMax", device.getHwMemoryMax());
            data.put("memoryUse", device.getHwMemoryUse());
            data.put("screenWidth", device.getScreenWidth());
            data.put("screenHeight", device.getScreenHeight());
            data.put("applicationWidth", device.getApplicationWidth());
            data.put("applicationHeight", device.getApplicationHeight());
            data.put("scaleDensity", device.getScreenScaleDensity());
            data.put("screenDpiX", device.getScreenDpiX());
            data.put("screenDpiY", device.getScreenDpiY());
            data.put("timeZone", device.getTimeZone());
            data.put("platform", device.getPlatform());
            data.put("reachability", device.getReachability());
            data.put("carrier", device.getCarrier());
            // Rooted state is sent as the string "1" or "0", not a boolean.
            data.put("jailbreak", device.isRooted() ? "1" : "0");
            // Each identifier key is added only when its id is valid, so an absent key means no
            // usable id.
            if (DeviceUtils.hasAdvertisingId()) {
                data.put("advertisingIdentifier", DeviceUtils.getAdvertisingId());
            }
            if (DeviceUtils.hasVendorId()) {
                data.put("identifierForVendor", DeviceUtils.getVendorId());
            }

            // testDevice appears only as 1; for other devices the key is left out.
            if (DeviceUtils.isTestDevice()) {
                data.put("testDevice", 1);
            }

            // One timestamp feeds both currentTime and eventTime, so they are always equal.
            long deviceTime = MRGS.timeUnix();
            data.put("currentTime", deviceTime);
            data.put("eventTime", deviceTime);
            data.put("eventBootTime", DeviceUtils.getBootTime());

            long serverTime = MRGService.getInstance().getServerTime();
            // A zero or negative server time leaves eventServerTime out of the map.
            if (serverTime > 0) {
                data.put("eventServerTime", serverTime);
            }

            // Merged last; none of its keys repeats a key set above, so nothing is overwritten.
            data.putAll(collectAdvertisingIds());

            callback.accept(data);
        }));
    }

    private static String getDeviceIdOrUUID() {
        try {
            Context context = MRGService.getAppContext();
            // The udid key is always put, with an empty string when generation throws.
            return OpenUDID.getInstance().generateDeviceIdDefault(context);
        } catch (Throwable e) {
            MRGSLog.warning("Couldn't generate DeviceIdOrUUID");
            return "";
        }
    }

    /**
     * Runs synchronously on the calling thread and may wait on each client's Info;
     * collectDeviceInfo calls it from its background task.
     */
    public static Map<String, Object> collectAdvertisingIds() {
        Map<String, Object> data = new HashMap<>();

        boolean hasGms = DeviceUtils.hasGoogleServices();
        // deviceHasGms and deviceHasHms are always present; each id is added only when its service
        // check, the client's isAvailable and a non-null Info all succeed.
        data.put("deviceHasGms", hasGms);
        if (hasGms) {
            if (DeviceUtils.isGaidAvailable()) {
                Info info = DeviceUtils.getGaidInfo();
                if (info != null) {
                    data.put("gaid", info.getId());
                    data.put("gaidLatStatus", info.isLimitAdTrackingEnabled());
                }
            }
            if (DeviceUtils.isAsidAvailable()) {
                Info info = DeviceUtils.getAsidInfo();
                if (info != null) {
                    data.put("appSetId", info.getId());
                }
            }
        }

        boolean hasHms = DeviceUtils.hasHuaweiServices();
        data.put("deviceHasHms", hasHms);
        if (hasHms) {
            if (DeviceUtils.isOaidAvailable()) {
                Info info = DeviceUtils.getOaidInfo();
                if (info != null) {
                    data.put("oaid", info.getId());
                    data.put("oaidLatStatus", info.isLimitAdTrackingEnabled());
                }
            }
            if (DeviceUtils.isOdidAvailable()) {
                Info info = DeviceUtils.getOdidInfo();
                if (info != null) {
                    data.put("odid", info.getId());
                }
            }
        }

        // The Amazon id is probed whatever the Google and Huawei results were.
        if (DeviceUtils.isAfidAvailable()) {
            Info info = DeviceUtils.getAfidInfo();
            if (info != null) {
                data.put("amazonAdvertisingId", info.getId());
                data.put("amazonLatStatus", info.isLimitAdTrackingEnabled());
            }
        }

        return data;
    }

    public static long getBootTime() {
        // Estimated wall-clock boot time in ms, as now minus time since boot. Example:
        // currentTimeMillis 1,700,000 and elapsedRealtime 200,000 give 1,500,000; changing the
        // system clock shifts the result.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    public static String getGPStoreCountryCode() {
        try {
            // Reads the stored value under billing.google.country_code with null as the default;
            // an exception also gives null.
            return MRGS.getUserDefaults("billing.google.country_code", null);
        } catch (Exception e) {
            MRGSLog.error("MRGSDevice couldn't get google play store country code, cause: ", e);
            return null;
        }
    }
}
