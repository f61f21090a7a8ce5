/*
 * Gathers device facts for the SDK: display metrics, build strings, identifiers, network state,
 * carrier, locale, time zone, memory figures and a root check. Most getters compute a value once,
 * keep it in a field and return that field afterwards. Zero, null or false in a field means the
 * value has not been computed yet. getSendDictionary waits for the asynchronous OpenUDID lookup
 * and then fills one map by calling the other getters in turn. The advertising and vendor ID
 * methods do their lookups on a background thread and post results to the UI thread. Every system
 * service is reached through the application context from MRGService, which can be null.
 */
package games.my.mrgs.internal;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSGeoIpInfo;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.identifier.AdvertisingIdClientWrapper;
import games.my.mrgs.internal.identifier.IdClient;
import games.my.mrgs.internal.identifier.OpenUDID;
import games.my.mrgs.internal.identifier.VendorIdClientWrapper;
import games.my.mrgs.internal.identifier.advertising.GoogleAdvertisingIdClient;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fields below are lazy caches. The volatile ones are written from background threads started by
 * getHwMemoryMax, retrieveGoogleAdvertisingId and isRooted, and read by callers on other threads.
 */
public final class DeviceImpl extends MRGSDevice {

    private static final String DEFAULT_SYSTEM_NAME = "Android";
    private int applicationWidth = 0;
    private int applicationHeight = 0;
    private float screenDpiX = 0;
    private float screenDpiY = 0;
    private float screenScaledDensity = 0;
    private DisplayMetrics _displayMetrics = null;
    private String _androidId = null;
    /**
     * Has three states: null means not checked, and true or false is a result. Both isRooted and
     * isRootedAsync write it.
     */
    private volatile Boolean isRooted = null;
    private String _macAddress = null;
    private String _macAddressMD5 = null;
    private String _carrier = null;
    private String _model = null;
    /**
     * Filled only inside the retrieveOpenUDID callback. Until then getDeviceId returns null.
     */
    private volatile String _openUDID = null;
    private volatile String googleAdvertisingId;
    /**
     * Becomes true only once a non-null Google advertising ID has been fetched. A null result
     * leaves it false, so the next retrieveGoogleAdvertisingId call fetches again.
     */
    private volatile boolean hasGoogleAdvertisingId;
    private volatile String _memoryMax = null;
    /**
     * Guards getHwMemoryMax so that only one /proc/meminfo read runs at a time. It is cleared when
     * that read finishes, whether the read succeeded or not.
     */
    private volatile boolean _memoryMaxRunning = false;
    /**
     * updateHwMemoryUse resets this to null so that the next getHwMemoryUse call measures again.
     */
    private volatile String _memoryUse = null;

    @Override
    public void getSendDictionary(final Callback callback) {
        MRGSLog.function();

        getOpenUDID(new CallbackOpenUDID() {
            @Override
            public void result(String openUDID) {

                MRGSMap params = new MRGSMap();

                params.addObject("openUDID", openUDID);
                // Generated from the app context by generateDeviceIdDefault. This is separate from
                // the OpenUDID value above.
                params.addObject("udid", getDeviceIdOrUUID());

                // The advertising and vendor keys are added only when DeviceUtils reports a value,
                // so the receiver must handle maps that lack them.
                if(DeviceUtils.hasAdvertisingId()){
                    params.addObject("advertisingIdentifier", DeviceUtils.getAdvertisingId());
                }

                if(DeviceUtils.hasVendorId()){
                    params.addObject("identifierForVendor", DeviceUtils.getVendorId());
                }

                params.addObject("language", getLanguage());
                params.addObject("country", getCountry());
                params.addObject("systemVersion", getSystemVersion());
                params.addObject("name", getName());
                params.addObject("model", getModel());
                params.addObject("localizedModel", getModel());
                params.addObject("systemName", getSystemName());
                // getHwMemoryMax only starts a background read, so on the first call this value
                // can still be null.
                params.addObject("memoryMax", getHwMemoryMax());
                params.addObject("memoryUse", getHwMemoryUse());
                // The screen and application sizes are the same DisplayMetrics pixel values,
                // because getScreenWidth and getScreenHeight delegate to the application getters.
                params.addObject("screenWidth", getScreenWidth());
                params.addObject("screenHeight", getScreenHeight());
                params.addObject("applicationWidth", getApplicationWidth());
                params.addObject("applicationHeight", getApplicationHeight());
                params.addObject("screenScale", 1);
                params.addObject("scaleDensity", getScreenScaleDensity());
                params.addObject("screenDpiX", getScreenDpiX());
                params.addObject("screenDpiY", getScreenDpiY());
                params.addObject("currentTime", MRGS.timeUnix());
                params.addObject("timeZone", getTimeZone());
                params.addObject("platform", getPlatform());
                params.addObject("reachability", getReachability());
                params.addObject("carrier", getCarrier());
                params.addObject("bootTime", DeviceUtils.getBootTime());

                if (DeviceUtils.isTestDevice()) {
                    params.addObject("testDevice", 1);
                }

                // isRooted returns false until its background check has finished, so an early call
                // reports "0".
                params.addObject("jailbreak", isRooted() ? "1" : "0");

                callback.callback(params);
            }
        });
    }

    @Override
    public int getStatusBarHeight() {
        MRGSLog.function();

        if (getDisplayMetrics() != null) {
            // The 25 dp height is converted with the display density and rounded up. For example,
            // density 2.625 gives 65.625, which becomes 66 pixels. The method returns 0 when no
            // metrics are available.
            return (int) Math.ceil(getDisplayMetrics().density * 25.0f);
        }

        return 0;
    }

    @Override
    public int getApplicationWidth() {
        MRGSLog.function();
        // Zero doubles as "not cached". If the metrics are unavailable the method returns 0, and
        // the next call tries again.
        if(applicationWidth == 0) {
            if (getDisplayMetrics() != null) {
                applicationWidth = getDisplayMetrics().widthPixels;
            }
        }

        return applicationWidth;
    }

    @Override
    public int getApplicationHeight() {
        MRGSLog.function();
        if(applicationHeight == 0) {
            if (getDisplayMetrics() != null) {
                applicationHeight = getDisplayMetrics().heightPixels;
            }
        }

        return applicationHeight;
    }

    @Override
    public int getScreenWidth() {
        MRGSLog.function();
        return getApplicationWidth();
    }

    @Override
    public int getScreenHeight() {
        MRGSLog.function();
        return getApplicationHeight();
    }

    @Override
    public float getScreenDpiX() {
        MRGSLog.function();
        if(screenDpiX == 0){
            if(getDisplayMetrics() != null){
                screenDpiX = getDisplayMetrics().xdpi;
            }
        }

        return screenDpiX;
    }

    @Override
    public float getScreenDpiY() {
        MRGSLog.function();
        if(screenDpiY == 0){
            if(getDisplayMetrics() != null){
                screenDpiY = getDisplayMetrics().ydpi;
            }
        }

        return screenDpiY;
    }

    @Override
    public float getScreenScaleDensity() {
        MRGSLog.function();
        if (screenScaledDensity == 0) {
            if(getDisplayMetrics() != null){
                screenScaledDensity = getDisplayMetrics().scaledDensity;
            }
        }

        return screenScaledDensity;
    }

    private DisplayMetrics getDisplayMetrics() {
        // Keeps the DisplayMetrics of the application context's resources. A null context, a null
        // application context or any throwable leaves the field null, so the next call tries
        // again.
        if(_displayMetrics == null){
            try {
                Context context = getContext();
                if (context != null) {
                    Context appContext = context.getApplicationContext();
                    if(appContext != null) {
                        _displayMetrics = appContext.getResources().getDisplayMetrics();
                    }
                }
            } catch (Throwable e) {
                Log.e("MRGSDevice", "getDisplayMetrics exception " + e.getMessage(), e);
            }
        }

        return _displayMetrics;
    }

    @Override
    public String getName() {
        MRGSLog.function();
        return getModel();
    }

    @Override
    public String getModel() {
        MRGSLog.function();
        if (_model == null) {
            // Built once from the manufacturer and model joined by a single space. getName and
            // both model keys in the send map reuse this value.
            _model = Build.MANUFACTURER + " " + Build.MODEL;
        }

        return _model;
    }

    @Override
    public String getPlatform() {
        MRGSLog.function();
        return DEFAULT_SYSTEM_NAME;
    }

    @Override
    public String getSystemName() {
        MRGSLog.function();
        return DEFAULT_SYSTEM_NAME;
    }

    @Override
    public String getSystemVersion() {
        MRGSLog.function();
        return Build.VERSION.RELEASE;
    }


    /**
     * Returns only the value cached by getOpenUDID. It never starts a lookup.
     */
    public String getDeviceId(){
        return _openUDID;
    }

    @Override
    public void getOpenUDID(final CallbackOpenUDID callback) {
        MRGSLog.function();
        Log.d("MRGSDevice", "getOpenUDID, called with callback = [" + callback + "]");

        // On a cache hit the callback runs synchronously on the caller's thread. Otherwise it runs
        // when OpenUDID answers.
        if(_openUDID != null){
            Log.d("MRGSDevice", "getOpenUDID, return cached result: " + _openUDID);

            callback.result(_openUDID);
            return;
        }

        Context context = MRGService.getAppContext();
        if(context == null){
            // Nothing is cached on this path, so a later call with a context available tries
            // again.
            Log.e("MRGSDevice", "Could getOpenUDID because context is null");
            callback.result(null);
            return;
        }

        OpenUDID.getInstance().retrieveOpenUDID(context, new Consumer<String>() {
            @Override
            public void accept(String openUDID) {
                // The ID is cached before the callback runs, so calls made from inside the
                // callback hit the cache.
                _openUDID = openUDID;
                callback.result(openUDID);
            }
        });
    }

    private String getDeviceIdOrUUID() {
        MRGSLog.function();
        return OpenUDID.getInstance().generateDeviceIdDefault(getContext());
    }

    @Override
    public String getMacAddressWiFiMD5() {
        MRGSLog.function();

        // The hash is computed and cached only for a non-empty MAC address. When the address comes
        // back empty, the method returns the field, which is still null.
        if(_macAddressMD5 == null){
            String macAddress = getMacAddressWiFi();
            if(MRGSStringUtils.isNotEmpty(macAddress)) {
                _macAddressMD5 = MRGS.md5(macAddress);
                return _macAddressMD5;
            }
        }
        
        return _macAddressMD5;
    }

    @Override
    public String getMacAddressWiFi() {
        MRGSLog.function();

        try {
            // On success the upper-cased address is cached. Any exception returns "" without
            // caching, so the next call tries again. This covers a null context, null connection
            // info and a null MAC.
            if(_macAddress == null) {
                WifiManager wifiMan;
                try {
                    wifiMan = (WifiManager) getContext().getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                } catch (Exception e) {
                    return "";
                }
                WifiInfo wifiInf = wifiMan.getConnectionInfo();

                _macAddress = wifiInf.getMacAddress().toUpperCase();
            }
            return _macAddress;
        } catch (Exception e){
            return "";
        }
    }

    @Override
    public String getBuildSerial() {
        MRGSLog.function();

        return Build.SERIAL;
    }

    @Override
    public void getGoogleAccountAsync(final Activity activity, final MRGSGoogleAccountListener listener) {
        MRGSLog.function();

        // Lets the shared result listener pick this chooser's result out of the others that
        // MRGServiceImpl dispatches.
        final int GOOGLE_ACCOUNT_REQUEST_CODE = 10012;

        final String[] accountType = new String[]{"com.google"};

        final MRGServiceImpl service = (MRGServiceImpl)MRGService.getInstance();

        service.registerResultListener(new OnActivityResultListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                if(requestCode == GOOGLE_ACCOUNT_REQUEST_CODE) {
                    service.unregisterResultListener(this);

                    if (resultCode == Activity.RESULT_OK && data != null) {

                        String type = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
                        String userMail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                        listener.onGoogleAccountReceived(userMail);
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        listener.onGoogleAccountReceived("");
                        MRGSLog.d("getGoogleAccountAsync user canceled account choosing");
                    }
                }
            }
        });

        // Limits the chooser to accounts of type "com.google". The other arguments are null, which
        // leaves the remaining chooser options unset.
        Intent intent = AccountManager.newChooseAccountIntent(null, null, accountType, null, null, null, null);
        activity.startActivityForResult(intent, GOOGLE_ACCOUNT_REQUEST_CODE);
    }

    @Override
    public String getAndroidId() {

        MRGSLog.function();

        if(_androidId == null) {
            // A null ANDROID_ID is stored as "", so the lookup is not repeated and callers never
            // receive null.
            _androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if(_androidId == null){
                _androidId = "";
            }
        }

        return _androidId;
    }

    @Override
    public int getReachability() {
        MRGSLog.function();

        // Returns 0 when no network is connected, 1 when connected without Wi-Fi or Ethernet, and
        // 2 when connected with one of them.
        return isConnected(getContext());
    }

    /**
     * Scans every network, and each connected one overwrites fastInternet. The last connected
     * network in array order therefore decides between 1 and 2. For example, [Wi-Fi, cellular],
     * both connected, gives 1, while [cellular, Wi-Fi] gives 2. An empty array gives 0.
     */
    private int isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean fastInternet = false;
        boolean isConnect = false;
        Network[] networks = cm.getAllNetworks();
        for (Network n : networks) {
            NetworkInfo networkInfo = cm.getNetworkInfo(n);
            if (networkInfo != null && networkInfo.isConnected()) {
                fastInternet = isFastInternet(networkInfo.getType());
                isConnect = true;
            }
        }
        return isConnect ? (fastInternet ? 2 : 1) : 0;
    }

    /**
     * Return true when the NetworkInfo type
     * is related to fast internet connection
     * TYPE_ETHERNET
     * TYPE_WIFI
     */
    private static boolean isFastInternet(int type) {
        switch (type){
            case ConnectivityManager.TYPE_ETHERNET:
            case ConnectivityManager.TYPE_WIFI:
                return true;
            default:
                return false;
        }
    }

    @Override
    public String getCarrier() {
        MRGSLog.function();
        
        if(_carrier == null) {

            try {
                TelephonyManager manager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                // Any failure or a null operator name is stored as "", so the carrier is looked up
                // at most once per instance.
                _carrier = manager.getSimOperatorName();
            } catch (Throwable e) {
                Log.e("MRGSDevice::getCarrier", "Throwable " + e.getMessage(), e);
            }
            if (_carrier == null) {
                _carrier = "";
            }
        }

        return _carrier;
    }

    @Override
    public String getTimeZone() {
        MRGSLog.function();

        TimeZone tz = TimeZone.getDefault();

        // Uses the offset at the current instant, so daylight saving time is included.
        // Milliseconds are divided down to minutes.
        int timeOffset = tz.getOffset(new Date().getTime()) / 1000 / 60; // in minutes

        // For an offset of -330 minutes, -330 / 60 is -5 and -330 % 60 is -30. Taking absolute
        // values gives 5 and 30, and the sign comes from the offset, so the result is "-0530". An
        // offset of +60 gives "+0100".
        int tzH = Math.abs(timeOffset / 60); // hours
        int tzM = Math.abs(timeOffset % 60); // minutes

        // RFC822 - +-HHMM
        return String.format(Locale.ENGLISH, "%s%02d%02d",
                (timeOffset >= 0 ? "+" : "-"), tzH, tzM);

    }

    @Override
    public String getLanguage() {
        MRGSLog.function();

        return Locale.getDefault().getLanguage();
    }

    @Override
    public String getCountry() {
        MRGSLog.function();

        // Not cached. It tries the network country ISO, then the SIM country ISO, then the default
        // locale's country. The result is upper-cased and falls back to "".
        String country = "";

        try {
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if(tm != null) {
                country = tm.getNetworkCountryIso();

                if (country == null || country.length() < 1) {
                    country = tm.getSimCountryIso();
                }
            }
        } catch (Throwable e) {
            Log.e("MRGSDevice::getCountry", "Throwable " + e.getMessage(), e);
        }

        if((country == null || country.length() < 1) && Locale.getDefault() != null){
            country = Locale.getDefault().getCountry();
        }

        if(country != null) {
            country = country.toUpperCase();
        } else {
            country = "";
        }
        return country;
    }

    @Override
    public void getGeoIpInfo(BiConsumer<MRGSGeoIpInfo, MRGSError> callback) {
        MRGSLog.function();

        // A null callback fails here, before the fetcher is called.
        Preconditions.checkNotNull(callback, "callback cannot be null");

        GeoIpInfoFetcher.getDefault()
                .fetchGeoIpInfo(callback);
    }

    @Override
    public String getHwMemoryUse() {
        MRGSLog.function();
        // Runs on the caller's thread the first time and caches the result. With no context or no
        // ActivityManager, the cached value is "0".
        if(_memoryUse == null) {
            ActivityManager activityManager = (ActivityManager) (getContext() != null ? getContext().getSystemService(Context.ACTIVITY_SERVICE) : null);
            if (activityManager == null) {
                _memoryUse = "0";
            } else {
                int useMemory = 0;

                // Queries only this process. The total PSS comes in kilobytes and is divided by
                // 1024 to give megabytes; for example, 153600 KB becomes "150". The loop keeps the
                // last entry, and with one pid there is only one entry.
                int[] pids = {android.os.Process.myPid()};

                Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);
                if (memoryInfoArray != null) {
                    for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
                        useMemory = pidMemoryInfo.getTotalPss() / 1024;
                    }
                }
                _memoryUse = "" + useMemory;
            }
        }
        return _memoryUse;
    }

    /**
     * Clears the cache, then recomputes on a background thread. A getHwMemoryUse call in between
     * measures on its own thread.
     */
    public void updateHwMemoryUse() {
        _memoryUse = null;
        MRGSThreadUtil.invokeInBackground(this::getHwMemoryUse);
    }

    @Override
    public String getHwMemoryMax() {
        MRGSLog.function();

        // The first call starts the background read and returns the current field, which is null
        // until the read finishes. Calls made while the read is running also return the current
        // value.
        if(_memoryMax == null && !_memoryMaxRunning) {
            _memoryMaxRunning = true;

            ThreadUtils.invokeInBackground(new Runnable() {
                @Override
                public void run() {
                    long total = 0;
                    long free = 0;
                    int rate = 0;
                    RandomAccessFile reader = null;
                    try {
                        reader = new RandomAccessFile("/proc/meminfo", "r");
                        long[] mems = new long[4];

                        // Expects each of the first four lines to look like "Label:   value kB". A
                        // shorter file or a line in another format throws, and the catch below
                        // handles it.
                        for (int i = 0; i < 4; ++i) {
                            String load = reader.readLine();
                            String[] toks = load.split(":");
                            mems[i] = Long.parseLong(toks[1].replace("kB", "").trim());
                        }

                        // Converts kilobytes to megabytes. For example, mems {4000000, 500000,
                        // 100000, 1400000} gives total 3906 and free 1953, so rate is
                        // (3906-1953)/3906*100 = 50. rate is only logged.
                        total = mems[0] / 1024;
                        free = (mems[1] + mems[2] + mems[3]) / 1024;
                        rate = (int) (((total - free) / (float) (total)) * 100.0f);
                        MRGSLog.d("total " + total + " free " + free + " rate " + rate);
                    } catch (Exception ex) {
                        Log.e("MRGService", ex.getMessage(), ex);
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException ex) {
                                Log.e("MRGService", ex.getMessage(), ex);
                            }
                        }
                        // Sits in the finally block, so a failed read still stores total (0 if
                        // parsing failed first) and clears the running flag. That lets a later
                        // call start a new read.
                        _memoryMax = "" + total;
                        _memoryMaxRunning = false;
                    }
                }
            });
        }
        return _memoryMax;
    }

    @Override
    public String getAdvertisingId() {
        MRGSLog.function();
        // Reads whatever ID the wrapper's client already holds, without a lookup.
        return AdvertisingIdClientWrapper.getClient().getId();
    }

    @Override
    public boolean isAdvertisingIdSet() {
        MRGSLog.function();
        return AdvertisingIdClientWrapper.getClient().hasId();
    }

    @Override
    public void retrieveGoogleAdvertisingId(final AdvertisingIdCallback callback) {
        MRGSLog.function();
        // Even the cached value is delivered through the UI thread, so callers always get the
        // callback on the UI thread.
        if (hasGoogleAdvertisingId) {
            MRGSThreadUtil.invokeInUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(googleAdvertisingId);
                }
            });
            return;
        }

        ThreadUtils.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    IdClient client = GoogleAdvertisingIdClient.getClient();
                    googleAdvertisingId = client.getInfo(getContext()).getId();
                    // A null ID is still passed to onSuccess, but the flag stays false, so the
                    // next call fetches again.
                    hasGoogleAdvertisingId = googleAdvertisingId != null;
                    MRGSThreadUtil.invokeInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(googleAdvertisingId);
                        }
                    });

                } catch (final NoClassDefFoundError err) {
                    Log.v("MRGSDevice", "retrieveGoogleAdvertisingId failed, Google Play Services not found! Could not retrieve Advertising ID: " + err.getMessage());
                    MRGSThreadUtil.invokeInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new ClassNotFoundException(err.getMessage(), err.getCause()));
                        }
                    });
                } catch (final Exception ex) {
                    Log.v("MRGSDevice", "retrieveGoogleAdvertisingId, fail to retrieve Advertising ID: " + ex.getMessage());
                    MRGSThreadUtil.invokeInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(ex);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void getAdvertisingId(final Context context, final AdvertisingIdCallback callback) {
        MRGSLog.function();

        final IdClient client = AdvertisingIdClientWrapper.getClient();

        final String advertisingId = client.getId();
        if (MRGSStringUtils.isNotEmpty(advertisingId)) {
            MRGSThreadUtil.invokeInUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(advertisingId);
                }
            });
            return;
        }

        ThreadUtils.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    final String id = client.getInfo(context).getId();

                    MRGSThreadUtil.invokeInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(MRGSStringUtils.isNotEmpty(id) ? id : "");
                        }
                    });

                } catch (final NoClassDefFoundError err) {
                    Log.v("MRGSDevice", "#getAdvertisingId failed, cause: " + err.getMessage());
                    MRGSThreadUtil.invokeInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new ClassNotFoundException(err.getMessage(), err.getCause()));
                        }
                    });
                } catch (final Exception ex) {
                    Log.v("MRGSDevice", "#getAdvertisingId, fail to retrieve advertising ID: " + ex.getMessage());
                    MRGSThreadUtil.invokeInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(ex);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void getVendorId(final Context context, final OnVendorIdCallback callback) {
        MRGSLog.function();

        final IdClient client = VendorIdClientWrapper.getClient();

        final String vendorId = client.getId();
        if (MRGSStringUtils.isNotEmpty(vendorId)) {
            MRGSThreadUtil.invokeInUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(vendorId);
                }
            });
            return;
        }

        ThreadUtils.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    final String id = client.getInfo(context).getId();
                    MRGSThreadUtil.invokeInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(id);
                        }
                    });

                } catch (final NoClassDefFoundError err) {
                    Log.v("MRGSDevice", "getVendorId failed, cause: " + err.getMessage());

                    MRGSThreadUtil.invokeInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new ClassNotFoundException(err.getMessage(), err.getCause()));
                        }
                    });
                } catch (final Exception ex) {
                    Log.v("MRGSDevice", "getVendorId, fail to retrieve vendor ID: " + ex.getMessage());
                    MRGSThreadUtil.invokeInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(ex);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean hasVendorId() {
        MRGSLog.function();
        return VendorIdClientWrapper.getClient().hasId();
    }

    @Override
    public boolean isRooted() {
        MRGSLog.function();

        if (isRooted == null) {
            isRooted = false;
            ThreadUtils.invokeInBackground(new Runnable() {
                @Override
                public void run() {
                    if (new File("/system/app/Superuser.apk").exists()) {
                        isRooted = true;
                    } else {
                        String path = System.getenv("PATH");
                        if (path != null) {
                            String[] paths = path.split(":");
                            if (isSuExists(paths)) {
                                isRooted = true;
                            } else {
                                String[] suPaths = new String[]{
                                        "/sbin/", "/system/bin/", "/system/xbin/",
                                        "/data/local/xbin/", "/data/local/bin/",
                                        "/system/sd/xbin/", "/system/bin/failsafe/",
                                        "/data/local/"
                                };
                                if (isSuExists(suPaths)) {
                                    isRooted = true;
                                }
                            }
                        }
                    }
                }
            });
        }
        return isRooted;
    }

    @Override
    public void isRootedAsync(Consumer<Boolean> rootedCallback) {
        MRGSLog.function();

        if (isRooted != null) {
            rootedCallback.accept(isRooted);
            return;
        }

        ThreadUtils.invokeInBackground(() -> {
            // Locking on the instance and checking again means concurrent async calls run hasRoot
            // only once. Later waiters get the stored result.
            synchronized (DeviceImpl.this) {
                if (isRooted != null) {
                    rootedCallback.accept(isRooted);
                    return;
                }

                isRooted = hasRoot();
                rootedCallback.accept(isRooted);
            }
        });
    }

    /**
     * Checks in order: the Superuser.apk file, then an su binary in each PATH directory, then a
     * fixed list of directories. The fixed list is checked only when PATH is set.
     */
    private boolean hasRoot() {
        if (new File("/system/app/Superuser.apk").exists()) {
            return true;
        }

        String path = System.getenv("PATH");
        if (path != null) {
            String[] paths = path.split(":");
            if (isSuExists(paths)) {
                return true;
            }

            String[] suPaths = new String[]{"/sbin/", "/system/bin/", "/system/xbin/",
                    "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/",
                    "/data/local/"};
            if (isSuExists(suPaths)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds the slash only when it is missing, so "/system/bin" and "/sbin/" become
     * "/system/bin/su" and "/sbin/su". The loop stops at the first match, and an empty array gives
     * false.
     */
    private static boolean isSuExists(String[] paths) {
        boolean flag = false;

        for (String path : paths) {
            String completePath = path.endsWith("/")
                    ? path + "su"
                    : path + "/su";
            if (new File(completePath).exists()) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * Every lookup in this class goes through this application context. It can be null, and
     * several getters call methods on it directly.
     */
    private Context getContext(){
        return MRGService.getAppContext();
    }

    @Override
    public void openApplicationDetailsSettings(Context context) {
        MRGSLog.function();

        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // NEW_TASK is required to start an activity from a context that is not an Activity. The
        // package: URI opens the details page for this app's own package.
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri = Uri.parse("package:" + context.getPackageName());
        settingsIntent.setData(uri);
        context.startActivity(settingsIntent);

    }
}
