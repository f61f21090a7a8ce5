/*
 * Runs the SDK's central service: a single instance, reached through MRGService.getInstance(),
 * that starts every subsystem and passes events and server responses between them. A static
 * service call reaches serviceInternal, which runs once. It stores settings and options, sets up
 * identifiers, modules, a main-thread handler, the transfer managers, source tracking, lifecycle
 * forwarding and remote config, and then marks itself initialized. Lifecycle callbacks from
 * LifecycleWatcher are passed on to the store manager, transfer managers, session and modules.
 * Responses from MRGSTransferManager arrive in uploadFinished or uploadFailed, which call the
 * delegates registered for the response's action key and post server-data results to the main
 * thread.
 */
package games.my.mrgs.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSBroadcastReceiver;
import games.my.mrgs.MRGSCrashReports;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSIntegrationCheckResult;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGSServerData;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.appsflyer.AppsFlyerProvider;
import games.my.mrgs.internal.config.MRGSConfig;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.internal.config.RemoteConfigImpl;
import games.my.mrgs.internal.diagnostics.SelfDiagnostics;
import games.my.mrgs.internal.identifier.AdvertisingIdClientWrapper;
import games.my.mrgs.internal.identifier.OpenUDID;
import games.my.mrgs.internal.identifier.VendorIdClientWrapper;
import games.my.mrgs.internal.integration.IntegrationCheckResult;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.lifecycle.ActivityLifecycleWatcher;
import games.my.mrgs.internal.lifecycle.LifecycleWatcher;
import games.my.mrgs.internal.logger.MRGSFileLogger;
import games.my.mrgs.internal.logger.MRGSLogger;
import games.my.mrgs.internal.payautotracker.InAppPurchaseTracker;
import games.my.mrgs.internal.settings.MRGSSettings;
import games.my.mrgs.internal.store.StoreManager;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class MRGServiceImpl extends MRGService implements MRGSTransferManager.MRGSTransferManagerDelegate, MRGSRemoteConfig.OnUpdateConfigListener {
    private static final String SOURCE_APP_PACKAGE_NAME = "com.my.games.vendorapp";
    /**
     * Message kinds carried in Message.arg1, not in Message.what; the handler built in initHandler
     * switches on arg1, so senders must set that field.
     */
    private static final int HANDLER_TYPE_SERVER_DATA = 1000;
    private static final int HANDLER_TYPE_SERVER_PROMOBANNER = 1001;

    /**
     * Holds the host set through setHost and is returned by getHost.
     */
    private final MRGSHostImpl mHost = new MRGSHostImpl();
    private final MRGSModulesManager moduleManager = new MRGSModulesManager();

    private final List<OnActivityResultListener> resultListeners = new ArrayList<>();

    /**
     * Delegates keyed by the action string of a request, for example "config" for remote config.
     * Each list holds a delegate at most once. Reads and writes are guarded by this object's
     * monitor.
     */
    private final Map<String, List<MRGSTransferManager.MRGSTransferManagerDelegate>> transferManagerDelegates = new HashMap<>();
    private Context context;
    private MRGSLogger m_logger;
    private StoreManager m_storeManager;
    private ServerTimeManager m_serverTimeManager;
    private Handler m_handler = null;
    /**
     * initCalled is set at the start of serviceInternal and isInitialized only at its end. If
     * initialization throws partway, later calls are still refused while isInitialized stays
     * false.
     */
    private boolean initCalled = false;
    private boolean isInitialized = false;
    private boolean isDebuggable = false;
    private boolean isTestDevice = false;
    private boolean isCrashReportEnabled = false;
    private String utmSource = null;
    /**
     * True until the first app start in this process that is not a new registration. compareAndSet
     * flips it only once, so only that start reports the clean-start metric.
     */
    private final AtomicBoolean isCleanStart = new AtomicBoolean(true);
    /**
     * Receives server-data and promo-banner results on the main thread. While null, those
     * responses are only logged.
     */
    private MRGSServerData.MRGSServerDataDelegate serverDataDelegate = null;

    @Override
    public void setHost(@Nullable String host) {
        mHost.setHost(host);
    }

    /**
     * set application context
     *
     * @param value context value
     */
    public static void setAppContext(@NonNull Context value) {
        // The parameter is annotated non-null but still checked, so a null from unchecked callers
        // logs an error instead of throwing.
        if (value == null) {
            MRGSLog.error("setAppContext value is null!!!");
        } else {
            MRGServiceImpl mrgService = (MRGServiceImpl) MRGService.getInstance();
            // An Application is stored as it is; any other context, such as an Activity, is
            // swapped for its application context so no shorter-lived context is kept.
            // serviceInternal later overwrites this field.
            if (value instanceof Application) {
                mrgService.context = value;
            } else {
                mrgService.context = value.getApplicationContext();
            }
        }
    }

    /**
     * starts analitics service
     *
     * @param context          context
     * @param appId            application id
     * @param appSecret        application secret
     * @param loadServerData   delegate
     */
    public static void service(@NonNull Context context,
                               @NonNull String appId,
                               @NonNull String appSecret,
                               @Nullable MRGSServerData.MRGSServerDataDelegate loadServerData) {
        // The three-argument form reads the XML config from assets for the given id and secret,
        // then calls the parameter-object overload with an empty module list. It throws
        // IllegalArgumentException when the config can't be read.
        Preconditions.checkNotNull(context, "context cannot be null");
        Preconditions.checkStringNotEmpty(appId, "MRGS appId cannot be null or empty");
        Preconditions.checkStringNotEmpty(appSecret, "MRGS appSecret cannot be null or empty");

        MRGSSettings mrgsSettings = MRGSSettings.getDefault();
        if (!mrgsSettings.readXmlConfig(context, appId, appSecret)) {
                throw new IllegalArgumentException("Couldn't read MRGService.xml config!"
                        + " \nMake sure you put your xml config in root assets folder or use"
                        + " MRGService.service(Context, MRGServiceParams, List<MRGSModuleParams>, MRGSServerDataDelegate); "
                        + "to initialise MRGService through code."
                        + " \nLearn more: https://docs.example/install/android/#2-");
        }

        // Module parameters passed here are empty, so module settings come only from what the XML
        // read put into MRGSSettings.
        service(context, mrgsSettings.getOptions(), Collections.emptyList(), loadServerData);
    }

    /**
     * This method initialize mrgservice and other modules.
     *
     * @param context          context
     * @param serviceParams    service parameters
     * @param moduleParams     list of module params
     * @param loadServerData   callback
     */
    public static synchronized void service(@NonNull Context context,
                                            @NonNull MRGServiceParams serviceParams,
                                            @NonNull List<MRGSModuleParams> moduleParams,
                                            @Nullable MRGSServerData.MRGSServerDataDelegate loadServerData) {
        // Synchronized on the class, while serviceInternal also locks the instance. Only null
        // context and params are rejected here; the one-time rule lives in serviceInternal.
        Preconditions.checkNotNull(context, "context cannot be null");
        Preconditions.checkNotNull(serviceParams, "MRGServiceParams cannot be null");
        ((MRGServiceImpl) MRGService.getInstance()).serviceInternal(context, serviceParams, moduleParams, loadServerData);
    }

    @SuppressWarnings("WeakerAccess")
    private synchronized void serviceInternal(@NonNull Context context,
                                              @NonNull MRGServiceParams serviceParams,
                                              @NonNull List<MRGSModuleParams> moduleParams,
                                              @Nullable MRGSServerData.MRGSServerDataDelegate loadServerData) {
        // A repeat call is reported to the integration check and ignored, even if the earlier call
        // threw before finishing.
        if (initCalled) {
            MRGSLog.warning("MRGService initialization method was called more than once!");
            MRGSIntegrationCheck.getInstance().initializationMethodCalledMoreThanOnce();

            return;
        }

        initCalled = true;

        SelfDiagnostics.core.onCoreInitializationCalled();

        final long startTs = System.currentTimeMillis();
        MRGSLog.function();

        MRGSIntegrationCheck.getInstance().setApplicationId(context.getPackageName());
        MRGSIntegrationCheck.getInstance().mrgsStartedInitialization();

        MRGSLog.d(String.format("MRGS Initialization (%s:%s)", "6.25.1", Integer.valueOf(11420)));

        // The application context is kept so the stored context outlives any Activity passed in.
        this.context = context.getApplicationContext();
        serverDataDelegate = loadServerData;

        // The file logger is created before MRGSLogImpl is pointed at it, and uploadFinished later
        // toggles its sending.
        m_logger = MRGSFileLogger.newInstance(context);
        m_storeManager = new StoreManager(context);
        m_serverTimeManager = ServerTimeManager.getInstance(context);

        MRGSLogImpl.getInstance().setLogger(m_logger);

        final MRGSApplicationImpl application = (MRGSApplicationImpl) MRGSApplication.getInstance();
        application.setAppId(serviceParams.getAppId());
        application.setAppSecret(serviceParams.getAppSecret());

        final MRGSSettings settings = MRGSSettings.getDefault();
        // A copy of the params is stored, so later changes to the caller's object don't reach the
        // saved settings. The settings are persisted before any module reads them.
        settings.setOptions(serviceParams.copy());
        settings.setExtSdkOptions(moduleParams);
        settings.saveSettings(this.context);

        updateOptions(serviceParams);

        MRGSPlatform platform = serviceParams.getPlatform();
        final boolean doAnonymizeUserData = serviceParams.isUserAnonymizationEnabled();

        // The anonymization flag is pushed to device utils and to the advertising, vendor and
        // OpenUDID identifiers before modules start, so they never see identifiers computed
        // without it.
        DeviceUtils.isAnonymizationEnabled = doAnonymizeUserData;

        AdvertisingIdClientWrapper.init(platform, doAnonymizeUserData);
        VendorIdClientWrapper.init(platform, doAnonymizeUserData);

        OpenUDID.getInstance().setPlatform(platform);
        OpenUDID.getInstance().setAnonymizationEnabled(doAnonymizeUserData);

        Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParamsMap = settings.getExtSdkOptions();
        Map<String, JSONObject> xmlParams = settings.getXmlParams();

        // Modules get the stored copy of options plus the per-class module params and raw XML
        // blocks merged by MRGSSettings.
        moduleManager.initModules(this, settings.getOptions(), moduleParamsMap, xmlParams);

        // The main-thread handler exists before the transfer managers start, so m_handler is set
        // by the time uploadFinished posts server data.
        initHandler();
        MRGSCrashReports.subscribe(Thread.currentThread());

        MRGSLog.d("initialization MRGService!");
        // Throws RuntimeException when the dependencies library reports a different version. This
        // stops initialization with initCalled true and isInitialized false.
        checkMRGServiceDependencies();
        MRGSTransferManager.run(m_logger, this);
        TransferManager.run(this);

        // Runs after the transfer managers start because it may queue a tracking request.
        trackSource(context);

        // Server data is enabled only when a delegate was given, which is the only case where its
        // results have a receiver.
        if (loadServerData != null) {
            MRGSServerData.getInstance().enable();
        }

        subscribeOnLifecycle();

        // Set up remote config
        RemoteConfigImpl remoteConfig = (RemoteConfigImpl) MRGSRemoteConfig.getInstance();
        // Must follow initModules, because the mob-tracking bridge is taken from the loaded
        // modules.
        remoteConfig.setMobTrackingEnabled(getMobTrackingBridge() != null);
        remoteConfig.addOnUpdateConfigListener(this);
        // Responses whose action is "config" then reach remote config through
        // callUploadFinishedOnDelegates before updateConfig issues its first request.
        registerTransferManagerDelegate("config", remoteConfig);
        remoteConfig.updateConfig();

        isInitialized = true;
        MRGSIntegrationCheck.getInstance().mrgsInitialized();

        SelfDiagnostics.core.onCoreInitializationFinished();

        // Automatic payment tracking uses the built-in billing wrapper only when no billing module
        // is loaded, leaving billing to that module when it exists.
        if (settings.getOptions().isAutomaticPaymentTracking()) {
            if (!moduleManager.doesModuleExists(MRGSModules.BILLING.moduleName)) {
                InAppPurchaseTracker
                        .getInstance()
                        .initializeBillingWrapper(context);
            }
        }

        final long endTs = System.currentTimeMillis();
        MRGSLog.d("[TIMING] MRGS.service() took " + (endTs - startTs) + " ms");
    }

    /**
     * Copies the flags the getters return. Reflection helpers throw instead of failing quietly
     * only in debuggable builds.
     */
    private void updateOptions(MRGServiceParams serviceParams) {
        MRGSLog.function();
        isDebuggable = serviceParams.isDebuggable();
        isCrashReportEnabled = serviceParams.isCrashReportEnabled();
        isTestDevice = serviceParams.isTestDevice();
        utmSource = serviceParams.getUtmSource();
        MRGSReflection.THROW_EXCEPTIONS = isDebuggable;
    }

    private void initHandler() {
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                // Returns true only when arg1 is a known kind and obj is an MRGSMap; anything else
                // returns false. serverDataDelegate is dereferenced without a check because
                // uploadFinished posts only when it is non-null.
                switch (msg.arg1) {
                    case HANDLER_TYPE_SERVER_DATA: {
                        if (msg.obj instanceof MRGSMap) {
                            final MRGSMap clientData = (MRGSMap) msg.obj;
                            serverDataDelegate.loadServerDataDidFinished(clientData);
                            return true;
                        }
                        break;
                    }
                    case HANDLER_TYPE_SERVER_PROMOBANNER: {
                        if (msg.obj instanceof MRGSMap) {
                            final MRGSMap clientData = (MRGSMap) msg.obj;
                            serverDataDelegate.loadPromoBannersDidFinished(clientData);
                            return true;
                        }
                        break;
                    }
                }
                return false;
            }
        };

        // Bound to the main looper, so delegate callbacks run on the UI thread whatever thread
        // uploadFinished ran on.
        m_handler = new Handler(Looper.getMainLooper(), callback);
    }

    private void checkMRGServiceDependencies() {
        // Compares against the version string this class was built with.
        if (!MRGSDependenciesChecker.hasSameVersion("6.25.1")) {
            throw new RuntimeException("MRGService and MRGServiceDependencies have different version!!!");
        }
    }

    /**
     * Sends the install source at most until one send succeeds. MRGSIsSourceSent is set only in
     * uploadFinished after an OK Tracking response that carried the VENDOR flag, so a failed send
     * is retried on the next service call.
     */
    private void trackSource(Context context) {
        final boolean isSourceAlreadySent = MRGS.getUserDefaults("MRGSIsSourceSent", false);
        if (isSourceAlreadySent) {
            return;
        }

        String value = null;
        // A non-empty utm source from the params wins. Otherwise the source app's package is
        // opened, and a string resource named after this app's package is read from it.
        if (MRGSStringUtils.isNotEmpty(utmSource)) {
            value = utmSource;
        } else {
            try {
                Context sourceAppContext = context.createPackageContext(SOURCE_APP_PACKAGE_NAME, Context.CONTEXT_RESTRICTED);
                String currentPackageName = context.getPackageName();
                int identifier = sourceAppContext.getResources().getIdentifier(currentPackageName, "string", sourceAppContext.getPackageName());
                // getIdentifier returns 0 when no such resource exists, so the value stays null
                // and nothing is sent.
                if ((identifier > 0)) {
                    value = sourceAppContext.getResources().getString(identifier);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The source app not being installed is a normal case; it is only logged and value
                // stays null.
                MRGSLog.d(String.format("Could not find source app %s", SOURCE_APP_PACKAGE_NAME));
            }
        }

        if (value != null && value.length() > 0) {
            final MRGSMap params2Send = new MRGSMap();
            params2Send.put("GET", new MRGSMap("action",
                    "Tracking"));
            params2Send.put("POST", new MRGSMap("tracking", new MRGSMap("utm_source", value)));
            // The VENDOR flag marks this request so uploadFinished can tell it apart from referrer
            // tracking, which sends the same action without it.
            params2Send.put("SENDING_PARAMS", new MRGSMap("SEND_NOW", Boolean.valueOf(true)).addObject("VENDOR", true));
            MRGSTransferManager.addToSendingBuffer(params2Send);

            // The source is stored locally and broadcast right away, before the server confirms
            // it.
            MRGS.setUserDefaults("MRGSUtmSource", value);
            MRGSBroadcastReceiver.onVendorReceive(context, value);
        }
    }

    private void subscribeOnLifecycle() {
        SelfDiagnostics.core.onSubscribeOnLifecycleCalled();

        // Forwards each lifecycle event to a private method of this instance. The watcher's own
        // rules decide which activity transitions count as app start and stop.
        LifecycleWatcher.getInstance().setOnLifecycleListener(new LifecycleWatcher.OnLifecycleListener() {
            @Override
            public void onApplicationStarted(@NonNull Activity activity) {
                MRGServiceImpl.this.onApplicationStarted(activity);
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                MRGServiceImpl.this.onActivityResumed(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                MRGServiceImpl.this.onActivityPaused(activity);
            }

            @Override
            public void onApplicationStopped(@NonNull Activity activity) {
                MRGServiceImpl.this.onApplicationStopped(activity);
            }
        });
    }

    /**
     * The store manager and both transfer managers resume and a session starts before modules see
     * the start, so module calls made then are queued in a running transfer pipeline.
     */
    private void onApplicationStarted(@NonNull Activity context) {
        MRGSLog.d("App is starting");

        SelfDiagnostics.core.onAppStartCalled();
        MRGSLog.d("MRGService#onApplicationStarted called: " + context.getClass().getName());

        MRGSIntegrationCheck.getInstance().onStartCalled();

        final long startTs = System.currentTimeMillis();

        m_storeManager.onAppStarted();
        MRGSTransferManager.onResume();
        TransferManager.onResume();

        final MRGSApplicationImpl application = (MRGSApplicationImpl) MRGSApplication.getInstance();
        application.startSession();

        moduleManager.onAppStart(context);

        // Report the application status metric: registered, clean start or regular start
        ThreadUtils.invokeInBackground(() -> {
            if (application.registerApplication()) {
                MRGSMetrics.addMetric(-1, 1, 0, 1);
            } else {
                if (isCleanStart.compareAndSet(true, false)) {
                    MRGSMetrics.addMetric(-1, 1, 0, 3);
                } else {
                    MRGSMetrics.addMetric(-1, 1, 0, 2);
                }
            }
        });

        final long endTs = System.currentTimeMillis();

        MRGSLog.d("[TIMING] MRGService#onApplicationStarted took " + (endTs - startTs) + "ms");
    }

    /**
     * Activity resume maps to the modules' onStart; the app-level start is handled separately in
     * onApplicationStarted.
     */
    private void onActivityResumed(@NonNull Activity context) {
        SelfDiagnostics.core.onActivityResumeCalled();
        MRGSLog.d("MRGService#onActivityResumed called: " + context.getClass().getName());

        final long startTs = System.currentTimeMillis();

        moduleManager.onStart(context);

        final long endTs = System.currentTimeMillis();

        MRGSLog.d("[TIMING] MRGService#onActivityResumed took " + (endTs - startTs) + "ms");
    }

    private void onActivityPaused(@NonNull Activity context) {
        MRGSLog.d("MRGService#onActivityPaused called: " + context.getClass().getName());

        final long startTs = System.currentTimeMillis();

        // Pending purchases are tracked before the modules get onStop for this activity.
        InAppPurchaseTracker.getInstance().trackPurchasesIfAvailable(context);
        moduleManager.onStop(context);

        final long endTs = System.currentTimeMillis();

        MRGSLog.d("[TIMING] MRGService#onActivityPaused took " + (endTs - startTs) + "ms");
    }

    /**
     * Mirror of onApplicationStarted: the memory figure is refreshed and the session ended before
     * the modules stop. The transfer managers and store manager are paused last.
     */
    private void onApplicationStopped(@NonNull Activity context) {
        MRGSLog.d("App is closing");
        MRGSLog.d("MRGService#onApplicationStopped called: " + context.getClass().getName());

        MRGSIntegrationCheck.getInstance().onStopCalled();

        final long startTs = System.currentTimeMillis();

        ((DeviceImpl) MRGSDevice.getInstance()).updateHwMemoryUse();
        ((MRGSApplicationImpl) MRGSApplication.getInstance()).endSession();

        moduleManager.onAppStop(context);

        MRGSTransferManager.onPause();
        TransferManager.onPause();
        m_storeManager.onAppStopped();

        final long endTs = System.currentTimeMillis();

        MRGSLog.d("[TIMING] MRGService#onApplicationStopped took " + (endTs - startTs) + "ms");
    }

    public Context getContext() {
        return context;
    }

    public MRGSHost getHost() {
        return mHost;
    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    @Override
    public boolean isDebuggable() {
        return isDebuggable;
    }

    @Override
    public boolean isTestDevice() {
        return isTestDevice;
    }

    @Override
    public boolean isCrashReportEnabled() {
        return isCrashReportEnabled;
    }

    @Override
    public int getServerTime() {
        // Returns 0 before initialization has created the time manager. The long server time is
        // narrowed to int, keeping its low 32 bits.
        return (m_serverTimeManager != null ? ((int) m_serverTimeManager.getServerTime()) : 0);
    }

    @Override
    public Activity getCurrentActivity() {
        return ActivityLifecycleWatcher.getInstance().getCurrentActivity();
    }

    @Override
    public boolean isAppActive() {
        return ActivityLifecycleWatcher.getInstance().isApplicationActive();
    }

    @Override
    public void checkIntegration() {
        checkIntegration(null);
    }

    @Override
    public void checkIntegration(@Nullable Consumer<MRGSIntegrationCheckResult> callback) {
        // Before initialization the callback, if any, gets a FAILED result at once. A null
        // callback just logs.
        if (!isInitialized) {
            MRGSLog.error("MRGService#checkIntegration failed: MRGService wasn't initialised");
            if (callback != null) {
                callback.accept(
                        IntegrationCheckResult.newInstance(
                                MRGSIntegrationCheckResult.Status.FAILED,
                                "MRGService wasn't initialised"));
            }
            return;
        }

        MRGSSettings settings = MRGSSettings.getDefault();
        MRGServiceParams serviceOptions = settings.getOptions();

        // Checks the options stored in MRGSSettings, which are a copy of those passed to service.
        MRGSIntegrationCheck.getInstance().checkIntegration(serviceOptions, moduleManager, callback);
    }

    /**
     * Creates the list on the first registration for a key, skips a delegate that is already
     * present, and stores the list back under the key.
     */
    public synchronized void registerTransferManagerDelegate(String methodKey, MRGSTransferManager.MRGSTransferManagerDelegate delegate) {
        List<MRGSTransferManager.MRGSTransferManagerDelegate> delegatesList = transferManagerDelegates.get(methodKey);
        if (delegatesList == null) {
            delegatesList = new LinkedList<>();
        }

        if (!delegatesList.contains(delegate)) {
            delegatesList.add(delegate);
        }

        transferManagerDelegates.put(methodKey, delegatesList);
    }

    public synchronized void unregisterTransferManagerDelegate(String methodKey, MRGSTransferManager.MRGSTransferManagerDelegate delegate) {
        // Unknown keys are ignored. An emptied list stays in the map.
        if (transferManagerDelegates.get(methodKey) == null) {
            return;
        }

        transferManagerDelegates.get(methodKey).remove(delegate);
    }

    @Override
    public void uploadFinished(@NonNull String loadData, @NonNull MRGSMap source) {
        MRGSLog.function();
        MRGSLog.d("loadData = " + loadData);

        // Only JSON carrying an "action" key is handled; anything else, including text that fails
        // to parse into a map, is silently dropped.
        MRGSMap info = MRGSJson.mapWithString(loadData);

        if (info != null && info.valueForKey("action") != null) {
            // Any response with isTest "1" makes isDebuggable true for the rest of the process.
            // Log sending, by contrast, follows each response: a later value other than "1" turns
            // it off again. The value is read as a String.
            if (info.containsKey("isTest")) {
                final String isTestValue = (String) info.get("isTest");
                isDebuggable = isDebuggable || "1".equals(isTestValue);
                if (m_logger != null) {
                    m_logger.setSendingEnabled("1".equals(isTestValue));
                }
            }

            String action = info.valueForKey("action").toString();
            // Delegates for the action run before server time and tracking flags are updated, and
            // they run even when the response carries errorText.
            callUploadFinishedOnDelegates(loadData, source, action);

            if (info.containsKey("currentTime")) {
                // currentTime is parsed with Long.parseLong, so it must be a plain integer.
                long newServerTime = Long.parseLong(info.valueForKey("currentTime").toString());
                m_serverTimeManager.setServerTime(newServerTime);
            }

            // An OK Tracking response clears stored referral params and marks the referrer as
            // checked, whichever request sent it. Only a request that set SENDING_PARAMS.VENDOR to
            // true, as trackSource does, also marks the source as sent.
            if (action.equals("Tracking") && info.containsKey("response") &&
                    info.get("response").equals("OK")) {
                MRGSBroadcastReceiver.removeReferralParams();
                MRGS.setUserDefaults("MRGSIsRefferChecked", true);
                Object isVendor = source.getFromPath("SENDING_PARAMS", "VENDOR");
                final boolean isVendorBoolean = isVendor != null ? (Boolean) isVendor : false;
                if (isVendorBoolean) {
                    MRGS.setUserDefaults("MRGSIsSourceSent", true);
                }
            }

            Object errorText = info.valueForKey("errorText");
            // A response with errorText is only logged, so its server-data or promo-banner payload
            // is never passed on.
            if (errorText != null) {
                errorText = errorText.toString();
                MRGSLog.d("action = " + action);
                MRGSLog.d("errorText = " + errorText);
            } else if (action.equals("ServerData")) {
                if (info != null) {
                    final MRGSMap response = (MRGSMap) info.valueForKey("response");

                    if (response != null) {
                        // Only the "client" map inside "response" is passed on; if either is
                        // missing, no callback is made.
                        final MRGSMap clientData = (MRGSMap) response.valueForKey("client");

                        if (serverDataDelegate != null) {
                            if (clientData != null) {
                                // The map is posted to the main-thread handler tagged
                                // HANDLER_TYPE_SERVER_DATA; the handler calls
                                // loadServerDataDidFinished.
                                Message msg = new Message();
                                msg.arg1 = HANDLER_TYPE_SERVER_DATA;
                                msg.obj = clientData;
                                m_handler.sendMessage(msg);
                            }
                        } else {
                            MRGSLog.error("_loadDelegate is null");
                        }
                    }
                }
            } else if (action.equals("PromoBanners")) {
                // Same path as ServerData, but the handler calls loadPromoBannersDidFinished.
                if (serverDataDelegate != null) {
                    final MRGSMap response = (MRGSMap) info.valueForKey("response");
                    final MRGSMap clientData = response != null ? (MRGSMap) response.valueForKey("client") : null;

                    if (clientData != null) {
                        Message msg = new Message();
                        msg.arg1 = HANDLER_TYPE_SERVER_PROMOBANNER;
                        msg.obj = clientData;
                        m_handler.sendMessage(msg);
                    }
                } else {
                    MRGSLog.error("_loadDelegate is null");
                }
            }
        }
    }

    /**
     * Copies the delegate list under the lock and calls delegates outside it. A delegate that
     * registers or unregisters during the callback can't disturb the iteration or block on this
     * monitor.
     */
    private void callUploadFinishedOnDelegates(@NonNull String loadData, @NonNull MRGSMap source, String action) {
        List<MRGSTransferManager.MRGSTransferManagerDelegate> copies;
        synchronized (this) {
            List<MRGSTransferManager.MRGSTransferManagerDelegate> delegates = transferManagerDelegates.get(action);
            copies = delegates != null ? new ArrayList<>(delegates) : null;
        }
        if (copies != null) {
            for (MRGSTransferManager.MRGSTransferManagerDelegate delegate : copies) {
                delegate.uploadFinished(loadData, source);
            }
        }
    }

    /**
     * Same snapshot-then-call pattern as callUploadFinishedOnDelegates, but for failures.
     */
    private void callUploadFailedOnDelegates(@NonNull MRGSMap request, @Nullable String error, @NonNull MRGSMap source, String action) {
        List<MRGSTransferManager.MRGSTransferManagerDelegate> copies;
        synchronized (this) {
            List<MRGSTransferManager.MRGSTransferManagerDelegate> delegates = transferManagerDelegates.get(action);
            copies = delegates != null ? new ArrayList<>(delegates) : null;
        }
        if (copies != null) {
            for (MRGSTransferManager.MRGSTransferManagerDelegate delegate : copies) {
                delegate.uploadFailed(request, error, source);
            }
        }
    }

    @Override
    public void uploadFailed(@NonNull MRGSMap request, @Nullable String error, @NonNull MRGSMap sended) {
        MRGSLog.error("uploadFailed error = " + error);

        // No response body exists on failure, so the action key comes from the original request's
        // params.GET.action. Requests without that path reach no delegate.
        if (request != null) {
            MRGSMap params = (MRGSMap) request.valueForKey("params");

            if (params != null) {
                MRGSMap get = (MRGSMap) params.valueForKey("GET");
                if (get != null) {

                    String action = (String) get.valueForKey("action");

                    MRGSLog.error("action = " + action + " uploadFailed error = " + error);
                    callUploadFailedOnDelegates(request, error, sended, action);
                }
            }
        }
    }

    @Override
    public void onConfigUpdated(@NonNull MRGSConfig config) {
        // Remote config updates go straight to the modules.
        moduleManager.onConfigUpdated(config);
    }

    public void onActivityResultInternal(@NonNull Activity context, int requestCode, int resultCode, @Nullable Intent data) {
        MRGSLog.d(String.format("MRGService.onActivityResult(%s, %d, %d, %s)", context.getComponentName().flattenToShortString(), requestCode, resultCode, data));
        // The list is copied, but the loop still runs under the lock. A listener may register or
        // unregister itself, since the monitor is reentrant, without a
        // ConcurrentModificationException.
        synchronized (resultListeners) {
            List<OnActivityResultListener> tmp = new ArrayList<>(resultListeners);
            for (OnActivityResultListener listener : tmp) {
                listener.onActivityResult(context, requestCode, resultCode, data);
            }
        }
    }

    public void registerResultListener(@Nullable OnActivityResultListener listener) {
        synchronized (resultListeners) {
            // Null and duplicate listeners are ignored, so each listener is called at most once
            // per result.
            if (listener != null && !resultListeners.contains(listener)) {
                resultListeners.add(listener);
            }
        }
    }

    public void unregisterResultListener(OnActivityResultListener listener) {
        synchronized (resultListeners) {
            resultListeners.remove(listener);
        }
    }

    /**
     * Returns true only when referral params exist, haven't been marked with "_mrgs_removed", and
     * a tracking request was queued. It returns false when no context has been set or no params
     * are stored.
     */
    public boolean checkReferrer() {
        boolean result = false;
        if (context != null) {
            Map<String, String> referrerParams = MRGSBroadcastReceiver.retrieveReferralParams();

            MRGSMap partContainer = new MRGSMap();
            partContainer.putAll(referrerParams);

            if (partContainer.size() > 0) {
                if (partContainer.containsKey("_mrgs_removed")) {
                    return false;
                }

                MRGSMap params2Send = new MRGSMap();
                params2Send.put("GET", new MRGSMap("action", "Tracking"));
                params2Send.put("POST", new MRGSMap("tracking", partContainer));
                // No VENDOR flag here, so a success clears referral params but leaves
                // MRGSIsSourceSent unchanged.
                params2Send.put("SENDING_PARAMS", new MRGSMap("SEND_NOW", Boolean.valueOf(true)));
                MRGSTransferManager.addToSendingBuffer(params2Send);

                result = true;
            }
        }
        return result;
    }

    public void mmCookieSendInertanl(String[] cookes) {
        // Array positions become string keys: {"a","b"} becomes {"0":"a","1":"b"}. An empty array
        // still sends an empty cookie map.
        MRGSMap cookieMap = new MRGSMap();
        for (int i = 0; i < cookes.length; i++) {
            cookieMap.addObject("" + i, cookes[i]);
        }

        MRGSMap params2Send = new MRGSMap();
        params2Send.put("GET", new MRGSMap("action", "mmCookieSend"));
        params2Send.put("POST", new MRGSMap("cookie", cookieMap));
        MRGSMap setting = new MRGSMap();
        setting.put("SEND_NOW", true);
        // Unlike the tracking requests, this one is marked SECURE as well as SEND_NOW.
        setting.put("SECURE", true);
        params2Send.put("SENDING_PARAMS", setting);

        MRGSTransferManager.addToSendingBuffer(params2Send);
    }

    /**
     * Passed on to the module manager.
     */
    public void setCustomerUserId(final String customerUserId) {
        moduleManager.onSetCustomerUserId(customerUserId);
    }

    @Nullable
    public String getAppsFlyerId() {
        // The context may be null if neither service nor setAppContext has run; the module manager
        // receives it as is.
        return moduleManager.getAppsFlyerId(context);
    }

    @Nullable
    MobTrackingBridge getMobTrackingBridge() {
        return moduleManager.getMobTrackingBridge();
    }

    public void onNotificationClicked(@NonNull MRGSMap data) {
        // Notification clicks go only to the modules; this class keeps no state for them.
        moduleManager.onNotificationClick(data);
    }

    @Nullable
    AppsFlyerProvider getAppsFlyerProvider() {
        return moduleManager.getAppsFlyerProvider();
    }

    /**
     * Ad revenue and ad-open events go straight to the modules with their arguments unchanged.
     */
    public void onAdLoaded(double revenue, @NonNull String currency, @NonNull String adType) {
        moduleManager.onAdLoaded(revenue, currency, adType);
    }

    public void onAdOpen(@NonNull String adType) {
        moduleManager.onAdOpen(adType);
    }
}
