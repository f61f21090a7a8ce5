/*
 * Holds the host app's identity and session bookkeeping for the service. Package, label, version,
 * build and installer are looked up from the Android Context on first use and cached in fields.
 * getDictionary assembles them into the map sent with applicationRun and applicationExit events,
 * which startSession and endSession put in the sending buffer. Registration time and last login
 * time are kept in user defaults as an archived, encoded and Base64 string. Running session totals
 * are kept there as plain ints. share launches a proxy activity and guards against a second share
 * while one is open.
 */
package games.my.mrgs.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Base64;
import android.util.Log;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSArchive;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSShareOptions;
import games.my.mrgs.MRGSShareResult;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.diagnostics.SelfDiagnostics;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.internal.utils.ShareUtils;
import games.my.mrgs.utils.ContextExtKt;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.Date;

public final class MRGSApplicationImpl extends MRGSApplication {
    /**
     * User-defaults key for the encoded registration record written by saveAppInfo.
     */
    private static final String serviceAppKey = "MRGServiceApplication";
    private static final String bundleIdentifierKey = "applicationBundleIdentifier";
    private static final String registerTimeKey = "applicationRegisterTime";
    private static final String loginTimeKey = "applicationLoginTime";
    /**
     * allSessionKey, todaySessionKey and currentDayKey hold seconds of total use, seconds of use
     * today and the day value from MRGS.day() when the today counter was last reset.
     */
    private static final String allSessionKey = "allSessionKey";
    private static final String todaySessionKey = "todaySessionKey";
    private static final String currentDayKey = "currentDayKey";

    private String appId;
    private String appSecret;
    private String packageName;

    private String sessionId = "";
    /**
     * Unix time in seconds when the current session started; endSession and getTotalSessionTime
     * measure from here.
     */
    private int _currentSession = 0;

    private boolean markedAsUpdated = false;
    private long registrationDate = 0;

    private String applicationLabel;
    private String applicationVersionCode;
    private String applicationVersionName;

    private static final String effectiveRegAlreadyGiven = "effectiveRegAlreadyGiven";

    /**
     * Unix time of the last endSession; 0 until then, so the first startSession always makes a new
     * session id.
     */
    private int _logoutTime = 0;
    private String packageInstall = null;

    private volatile boolean isShareDialogRunning = false;


    @Override
    public String getAppId() {
        return appId != null ? appId : "";
    }

    void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public String getAppSecret() {
        return appSecret != null ? appSecret : "";
    }

    void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    @Override
    public String getPackageName() {
        // A failed lookup leaves the field null, so the next call tries again.
        if (packageName == null) {
            try {
                packageName = MRGService.getAppContext().getPackageName();
            } catch (Throwable e) {
                MRGSLog.error("getPackageName", e);
            }
        }
        return packageName;
    }

    @Override
    public String getApplicationBundleName() {
        // Only a non-empty label counts as cached; otherwise the PackageManager lookup runs again.
        if(MRGSStringUtils.isNotEmpty(applicationLabel)) {
            return applicationLabel;
        }

        String result = "";
        Context context = MRGService.getAppContext();
        if (context == null) {
            MRGSLog.d("Context is null, looks like MRGService wasn't initialised.");
            return result;
        }

        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                applicationLabel = pm.getApplicationLabel(ai).toString();
            }
        } catch (Throwable e) {
            MRGSLog.error("Exception on getApplicationBundleName - " + e.getMessage(), e);
        }
        return applicationLabel != null ? applicationLabel : result;
    }

    @Override
    public String getApplicationVersion() {
        // A missing package or an error leaves the value null, so each call retries until a
        // version is found.
        if (applicationVersionName == null) {
            try {
                Context context = MRGService.getAppContext();
                if (context != null) {
                    String pakName = context.getPackageName();
                    PackageManager pm = context.getPackageManager();
                    if (pm != null) {
                        PackageInfo pInfo = pm.getPackageInfo(pakName, 0);
                        applicationVersionName = pInfo.versionName;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                applicationVersionName = null;
            } catch (Throwable e) {
                MRGSLog.error("Exception on getApplicationVersion - " + e.getMessage(), e);
            }
        }
        return applicationVersionName;
    }

    @Override
    public String getApplicationBuild() {
        if (applicationVersionCode == null) {
            try {
                Context context = MRGService.getAppContext();
                if (context != null) {
                    PackageManager pm = context.getPackageManager();
                    if (pm != null) {
                        PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
                        // The integer versionCode is stored as a string, for example 42 becomes
                        // "42".
                        applicationVersionCode = pInfo.versionCode + "";
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                applicationVersionCode = null;
            } catch (Throwable e) {
                Log.e("MRGSApplication", "getApplicationBuild " + e.getMessage(), e);
            }
        }
        return applicationVersionCode;
    }

    @Override
    public int getLauncherIconId(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 signals no icon when the package can't be found.
            return 0;
        }
    }

    /**
     * Entries are added only when their value is known, so the map can lack any key; "updated"
     * appears only after markAsUpdated.
     */
    @Override
    public MRGSMap getDictionary() {
        MRGSMap params = new MRGSMap();

        if (getPackageName() != null) {
            params.put(bundleIdentifierKey, getPackageName());
        }
        String appName = getApplicationBundleName();
        if (MRGSStringUtils.isNotEmpty(appName)) {
            params.put("applicationBundleName", appName);
            params.put("applicationBundleDisplayName", appName);
        }
        if (getApplicationVersion() != null) {
            params.put("applicationVersion", getApplicationVersion());
        }
        if (getApplicationBuild() != null) {
            params.put("applicationBuild", getApplicationBuild());
        }
        String installer = getInstallerAppPackage();
        if (MRGSStringUtils.isNotEmpty(installer)) {
            params.put("installerSource", installer);
        }
        if (markedAsUpdated) {
            params.put("updated", registrationDate);
        }

        return params;
    }

    @Override
    public void markAsUpdated(Date registrationDate) {
        markedAsUpdated = true;
        // Stored in Unix seconds, for example 1700000000123 ms becomes 1700000000; a null date
        // gives 0.
        this.registrationDate = registrationDate != null ? registrationDate.getTime() / 1000 : 0;
    }

    @Override
    public long getInstallTime() {
        // Returns the registration time in milliseconds. When nothing is stored, the Base64 decode
        // of null throws a NullPointerException. When the stored archive is not a map, the lookup
        // on null throws one too. Either way -1 is returned, and startSession treats that as a
        // first launch.
        String encryptApplicationData = (String) MRGS.getUserDefaults(serviceAppKey, null);

        int registerTime;

        try {
            registerTime = (int) loadAppInfo(encryptApplicationData).get(registerTimeKey);
        } catch (NullPointerException e) {
            return -1;
        }

        // Stored seconds are widened to long before scaling, so the product can't overflow int.
        return registerTime * 1000L;
    }

    @Override
    public void share(Context context, MRGSShareOptions options) {
        share(context, options, null);
    }

    @Override
    public void share(final Context context, MRGSShareOptions shareOptions, final BiConsumer<MRGSShareResult, MRGSError> callback) {
        MRGSLog.function();

        Preconditions.checkNotNull(context, "Context cannot be null.");
        Preconditions.checkNotNull(shareOptions, "MRGSShareOptions cannot be null.");

        // Each early exit reports NOT_SHARED with its own code (-1 busy, -2 no data, -3 no
        // FileProvider) on the UI thread, and none of them sets the running flag.
        if (isShareDialogRunning) {
            MRGSLog.d("MRGSApplication#share failed, cause: Share dialog is running.");
            if (callback != null) {
                MRGSShareResult result = new ShareResultImpl(MRGSShareResult.Status.NOT_SHARED, null);
                MRGSError error = new MRGSError(-1, "Share dialog is running.");
                MRGSThreadUtil.runOnUiThread(() -> callback.accept(result, error));
            }
            return;
        }

        if (ShareUtils.isShareConfigEmpty(shareOptions)) {
            MRGSLog.d("MRGSApplication#share failed, cause: MRGSShareOptions doesn't have any data.");
            if (callback != null) {
                MRGSShareResult result = new ShareResultImpl(MRGSShareResult.Status.NOT_SHARED, null);
                MRGSError error = new MRGSError(-2, "MRGSShareOptions doesn't have any data.");
                MRGSThreadUtil.runOnUiThread(() -> callback.accept(result, error));
            }
            return;
        }

        // Files can only be shared through a FileProvider declared in the manifest, so without one
        // the request is refused before any UI opens.
        if (shareOptions.getFiles().size() > 0) {
            String fileProviderAuthority = ShareUtils.getFileProviderAuthority(context);
            if (fileProviderAuthority == null) {
                MRGSLog.d("MRGSApplication#share failed, cause: Couldn't find FileProvider.");
                if (callback != null) {
                    MRGSShareResult result = new ShareResultImpl(MRGSShareResult.Status.NOT_SHARED, null);
                    MRGSError error = new MRGSError(-3, "Couldn't find FileProvider in manifest.");
                    MRGSThreadUtil.runOnUiThread(() -> callback.accept(result, error));
                }
                return;
            }
        }

        // From here until callbackProxy runs, further share calls are refused with code -1.
        isShareDialogRunning = true;

        // Every result path goes through this proxy, which clears the running flag and the static
        // listener before calling the caller's callback.
        BiConsumer<MRGSShareResult, MRGSError> callbackProxy = new ShareResultCallback() {
            @Override
            public void onResult(MRGSShareResult result, MRGSError error) {
                isShareDialogRunning = false;
                MRGSShareBroadcastReceiver.shareResultListener = null;

                MRGSLog.d("MRGSApplication#share result: result - " + result + ", error: " + error);
                if (callback != null) {
                    callback.accept(result, error);
                }
            }
        };

        // Published statically so MRGSShareBroadcastReceiver can deliver the result through the
        // same proxy.
        MRGSShareBroadcastReceiver.shareResultListener = callbackProxy;

        // The handler is on the main looper, so onReceiveResult and the user callback run on the
        // UI thread; only RESULT_OK counts as SHARED.
        ResultReceiver resultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                MRGSShareResult.Status status;
                if (resultCode == Activity.RESULT_OK) {
                    status = MRGSShareResult.Status.SHARED;
                } else {
                    status = MRGSShareResult.Status.NOT_SHARED;
                }
                MRGSShareResult result = new ShareResultImpl(status, null);
                callbackProxy.accept(result, null);
            }
        };

        MRGSShareActivityProxy.start(context, shareOptions, resultReceiver);
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Returns true only the first time, when no record is stored, and writes registration, login
     * time and package. Afterwards it only updates the login time and returns false, even when the
     * stored record can't be decoded.
     */
    synchronized boolean registerApplication() {
        int currentTime = MRGS.timeUnix();

        String encryptApplicationData = (String) MRGS.getUserDefaults(serviceAppKey, null);

        if (encryptApplicationData != null) {
            MRGSMap appInfo = loadAppInfo(encryptApplicationData);
            if (appInfo != null) {
                appInfo.addObject(loginTimeKey, currentTime);
                saveAppInfo(appInfo);
            }
            return false;
        } else {
            MRGSMap applicationParams = new MRGSMap();
            applicationParams.addObject(bundleIdentifierKey, getPackageName());
            applicationParams.addObject(registerTimeKey, currentTime);
            applicationParams.addObject(loginTimeKey, currentTime);
            saveAppInfo(applicationParams);
            return true;
        }
    }

    /**
     * Serialises the map with MRGSArchive, encodes the bytes with MRGS.encode using the key from
     * MRGSDefine, then Base64 encodes them for storage; loadAppInfo reverses these steps in the
     * opposite order.
     */
    private void saveAppInfo(MRGSMap applicationParams) {
        MRGSArchive archive = MRGSArchive.archiveWithObject(applicationParams);
        byte[] archiveData = archive.encodeObject();
        String encryptParams = Base64.encodeToString(MRGS.encode(archiveData, MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS).getBytes()), Base64.DEFAULT);
        MRGS.setUserDefaults(serviceAppKey, encryptParams);
    }

    private MRGSMap loadAppInfo(String encryptedData) {
        byte[] appData = Base64.decode(encryptedData, Base64.DEFAULT);
        byte[] archiveData = MRGS.decode(appData, MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS).getBytes());
        Object archiveObj = MRGSArchive.unarchiveObjectWithData(archiveData);
        // A payload that doesn't unarchive into a map gives null, which callers must handle.
        return (archiveObj instanceof MRGSMap) ? (MRGSMap) archiveObj : null;
    }

    void startSession() {
        SelfDiagnostics.core.onApplicationRunCalled();

        _currentSession = MRGS.timeUnix();
        // The session id is kept when the app comes back within 5 minutes: logout at 1000 and
        // start at 1200 gives 200 < 300, so the old id stays; start at 1400 gives 400, so a new id
        // is made.
        if ((_currentSession - _logoutTime) >= 5 * 60) {
            generateNewSessionId();
        }

        // On the first start of a new day the today counter is reset before any time is added to
        // it.
        int currentDay = (int) MRGS.getUserDefaults(currentDayKey, 0);
        if (currentDay != MRGS.day()) {
            MRGS.setUserDefaults(todaySessionKey, 0);
            MRGS.setUserDefaults(currentDayKey, MRGS.day());
        }

        SelfDiagnostics.core.onApplicationRunWithDeviceIdCalled();
        // Worked out before device info is collected, so the flag reflects the stored state at
        // session start rather than when the callback runs.
        boolean firstLaunch = getInstallTime() <= 0;

        // The applicationRun event is built inside the callback, so it is queued only after device
        // info has been collected.
        DeviceUtils.collectDeviceInfo(params -> {
            MRGSMap params2Send = new MRGSMap();
            params2Send.put("GET", new MRGSMap("action", "applicationRun"));
            MRGSMap post = new MRGSMap();
            post.putAll(params);


            MRGSMap appParams = getSendDictionary();
            if (firstLaunch) {
                appParams.put("isFirstLaunch", 1);
            }

            post.addObject("application", appParams);
            params2Send.put("POST", post);
            SelfDiagnostics.core.onApplicationRunRequestCalled();
            MRGSTransferManager.addToSendingBuffer(params2Send);
        });

    }

    private void generateNewSessionId() {
        sessionId = MRGS.generateUniqueIdNew();
        MRGSLog.d("generateNewSessionId: " + getSessionId());
    }

    void endSession() {
        int curTime = MRGS.timeUnix();
        // Seconds since startSession or the last dateChange; both running totals get the same
        // amount, for example 120 s adds 120 to each.
        int session = curTime - _currentSession;
        _logoutTime = curTime;

        int allSessions = (int) MRGS.getUserDefaults(allSessionKey, 0);
        allSessions += session;

        int todaySession = (int) MRGS.getUserDefaults(todaySessionKey, 0);
        todaySession += session;

        MRGS.setUserDefaults(allSessionKey, allSessions);
        MRGS.setUserDefaults(todaySessionKey, todaySession);

        MRGSMap params2Send = new MRGSMap();
        params2Send.put("GET", new MRGSMap("action", "applicationExit"));
        MRGSMap post = new MRGSMap();
        post.addObject("session", session);
        post.addObject("allSession", allSessions);
        post.addObject("todaySession", todaySession);
        post.addObject("application", getSendDictionary());
        params2Send.put("POST", post);
        MRGSTransferManager.addToSendingBuffer(params2Send);
    }

    /**
     * Stored total plus the time elapsed in the open session, in seconds.
     */
    public int getTotalSessionTime() {
        int totalSession = (int) MRGS.getUserDefaults(allSessionKey, 0);
        int currentTime = MRGS.timeUnix();
        int session = currentTime - _currentSession;

        return totalSession + session;
    }

    /**
     * The send dictionary leaves out version and build that getDictionary added.
     */
    private MRGSMap getSendDictionary() {
        MRGSMap dictionary = getDictionary();
        dictionary.remove("applicationVersion");
        dictionary.remove("applicationBuild");
        return dictionary;
    }

    /**
     * Double-checked: the cheap check runs without locking, and the day is read again under the
     * lock so only one thread does the rollover.
     */
    void dateChange() {
        int currentDay = (int) MRGS.getUserDefaults(currentDayKey, 0);
        if (currentDay != MRGS.day()) {
            synchronized (this) {
                currentDay = (int) MRGS.getUserDefaults(currentDayKey, 0);
                if (currentDay != MRGS.day()) {
                    // Time from session start to now is added only to the all-time total; anything
                    // over a day or negative is treated as 0.
                    float sessionTime = MRGS.timeUnix() - _currentSession;

                    if (sessionTime > 24 * 60 * 60 || sessionTime < 0) {
                        sessionTime = 0;
                    }

                    int allSessions = (int) MRGS.getUserDefaults(allSessionKey, 0);
                    allSessions += sessionTime;
                    // Restarting the session clock here means endSession later counts only time
                    // since the day change, so no time is counted twice.
                    _currentSession = MRGS.timeUnix();

                    MRGS.setUserDefaults(todaySessionKey, 0);
                    MRGS.setUserDefaults(allSessionKey, allSessions);
                    MRGS.setUserDefaults(currentDayKey, MRGS.day());
                }
            }
        }
    }

    public String getInstallerAppPackage() {

        // Cached after the first lookup with a context; a null installer is stored as "" so the
        // lookup is not repeated, and null is returned only when there is no context.
        if (packageInstall != null) {
            return packageInstall;
        }

        Context context = MRGService.getAppContext();
        if(context == null) {
            MRGSLog.d("MRGSApplication couldn't get installer package name, cause: Context is null.");
            return null;
        }

        String installer = ContextExtKt.getInstallerPackageName(context);
        packageInstall = installer != null ? installer : "";
        return packageInstall;
    }
}
