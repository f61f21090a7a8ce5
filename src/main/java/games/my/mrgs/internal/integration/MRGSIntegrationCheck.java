/*
 * Collects diagnostic state from across the service and, on request, turns it into a text report
 * with a passed, failed or disabled status. Other code records events through one-way setters on
 * the single shared instance, and modules register their own DiagnosticInfo objects through
 * getDiagnosticInfo. In debug mode, checkIntegration either builds the report at once, if the
 * server check already succeeded, or first sends a checkIntegration request and builds the report
 * in the transfer delegate's callback. The report joins raw state, status-deciding recommendations
 * and module settings.
 */
package games.my.mrgs.internal.integration;

import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSIntegrationCheckResult;
import games.my.mrgs.MRGSIntegrationCheckResult.Status;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSModulesManager;
import games.my.mrgs.internal.MRGSReflection;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MRGSIntegrationCheck {

    /**
     * Created lazily by getInstance; volatile so the double-checked lock publishes a fully built
     * object.
     */
    @Nullable
    private static volatile MRGSIntegrationCheck sInstance;

    /**
     * One instance per requested class. The report lists them in the map's iteration order.
     */
    private final Map<Class<?>, DiagnosticInfo> diagnostics = new ConcurrentHashMap<>();

    private String applicationId = "";

    // MRGS initialization flags
    private boolean mrgsInitialized;
    private boolean mrgsStartedInitialization;
    private boolean initializationMethodCalledMoreThanOnce;
    /**
     * Starts true and can only be cleared, by setSomeSdkWasNotInitialized. The boolean flags start
     * false and can only be set, and no method here resets any of them, so each records whether
     * the event ever happened.
     */
    private boolean allExternalSdkInitialized = true;

    // application state
    private boolean onStartCalled;
    private boolean onStopCalled;

    // user authorization and network flags
    private boolean userAuthorizationSuccessful;
    private boolean networkRequestCompletedSuccessfully;
    private boolean atLeastOneNetworkRequestCompleted;
    /**
     * Set by uploadFailed or setNetworkRequestFailReason. A later success does not clear it, so
     * any recorded reason keeps the network reported as failed.
     */
    private String networkRequestFailReason = "";

    // checkIntegration request depended fields
    private boolean integrationCheckNetworkRequestCompleted;
    /**
     * Set only by uploadFinished, and only when the reply carries a map under "response"; it stays
     * null after a failed upload or an unusable reply.
     */
    @Nullable
    private CheckIntegrationResult integrationResult;

    private final List<String> initialisationProblems = new ArrayList<>();

    /**
     * Returns the one shared diagnostic object for a class, creating it on first request through
     * MRGSReflection.createDeclaredInstance with the class name. The class must extend
     * DiagnosticInfo, or the cast throws. The second lookup inside the lock stops two threads that
     * both missed from each storing a different instance.
     */
    @NonNull
    public static <T> T getDiagnosticInfo(@NonNull Class<T> diagnosticInfoClass) {
        MRGSIntegrationCheck integrationCheck = getInstance();
        DiagnosticInfo diagnosticInfo = integrationCheck.diagnostics.get(diagnosticInfoClass);
        if (diagnosticInfo == null) {
            synchronized (MRGSIntegrationCheck.class) {
                diagnosticInfo = integrationCheck.diagnostics.get(diagnosticInfoClass);
                if (diagnosticInfo == null) {
                    MRGSReflection.Instance instance = MRGSReflection.createDeclaredInstance(diagnosticInfoClass.getName());
                    diagnosticInfo = (DiagnosticInfo) instance.getOriginalInstance();
                    integrationCheck.diagnostics.put(diagnosticInfoClass, diagnosticInfo);
                }
            }
        }

        //noinspection unchecked
        return (T) diagnosticInfo;
    }

    /**
     * Double-checked lazy singleton; the null test inside the lock keeps two racing callers from
     * creating two instances.
     */
    @NonNull
    public static MRGSIntegrationCheck getInstance() {
        if (sInstance == null) {
            synchronized (MRGSIntegrationCheck.class) {
                if (sInstance == null) {
                    sInstance = new MRGSIntegrationCheck();
                }
            }
        }

        return sInstance;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    // MRGS initialization flags
    public void mrgsInitialized() {
        this.mrgsInitialized = true;
    }

    public void mrgsStartedInitialization() {
        this.mrgsStartedInitialization = true;
    }

    public void initializationMethodCalledMoreThanOnce() {
        this.initializationMethodCalledMoreThanOnce = true;
    }

    // application state
    public void onStartCalled() {
        this.onStartCalled = true;
    }

    public void onStopCalled() {
        this.onStopCalled = true;
    }

    // user authorization flags
    public void userAuthorizationSuccessful() {
        this.userAuthorizationSuccessful = true;
    }

    // network flags
    public void networkRequestCompletedSuccessfully() {
        this.networkRequestCompletedSuccessfully = true;
    }

    public void atLeastOneNetworkRequestCompleted() {
        this.atLeastOneNetworkRequestCompleted = true;
    }

    public void setNetworkRequestFailReason(String failReason) {
        this.networkRequestFailReason = failReason;
    }

    // external SDK modules flags
    public void setSomeSdkWasNotInitialized() {
        this.allExternalSdkInitialized = false;
    }

    /**
     * Synchronized so that concurrent reports from several SDKs do not interleave inside the
     * ArrayList.
     */
    public synchronized void addProblems(String sdkName, String problem) {
        initialisationProblems.add(sdkName + ": " + problem);
    }

    /**
     * checkResult may be null when only the log output is wanted. Without debug mode the consumer
     * gets DISABLED and nothing is sent. After a successful check request the report is built at
     * once from current state. Otherwise the request is sent, and the consumer is called later
     * from the delegate, after this method has returned.
     */
    public void checkIntegration(@NonNull MRGServiceParams serviceParams, final @NonNull MRGSModulesManager modulesManager, final @Nullable Consumer<MRGSIntegrationCheckResult> checkResult) {
        if (!serviceParams.isDebuggable()) {
            Log.d("MRGService", "checkIntegration failed. Please enable debug mode");
            if (checkResult != null) {
                checkResult.accept(IntegrationCheckResult.newInstance(MRGSIntegrationCheckResult.Status.DISABLED, "checkIntegration failed. Please enable debug mode"));
            }
        } else if (integrationCheckNetworkRequestCompleted) {
            MRGSIntegrationCheckResult result = getCheckIntegrationResult(serviceParams);
            MRGSLog.d(result.getCheckResult());
            if (checkResult != null) {
                checkResult.accept(result);
            }
        } else {
            // A failed earlier attempt leaves integrationCheckNetworkRequestCompleted false, so
            // every call after a failure sends a new request.
            loadIntegrationData(serviceParams, modulesManager, checkResult);
        }
    }

    /**
     * Registers a one-shot delegate for the checkIntegration action before queuing the request, so
     * a reply cannot arrive before anyone is listening. Each callback unregisters the delegate,
     * logs the report and passes it to the consumer.
     */
    private void loadIntegrationData(@NonNull final MRGServiceParams serviceParams, @NonNull final MRGSModulesManager modulesManager, final @Nullable Consumer<MRGSIntegrationCheckResult> checkResult) {
        final MRGSTransferManager.MRGSTransferManagerDelegate tmDelegate = new MRGSTransferManager.MRGSTransferManagerDelegate() {

            @Override
            public void uploadFinished(@Nullable String response, MRGSMap params) {
                // Both flags are set even if the body turns out unusable below, so later
                // checkIntegration calls will not resend and will report from cached state.
                networkRequestCompletedSuccessfully = true;
                integrationCheckNetworkRequestCompleted = true;
                ((MRGServiceImpl) MRGService.getInstance()).unregisterTransferManagerDelegate(CheckIntegrationRequest.ACTION_INTEGRATION, this);
                final MRGSMap response1 = MRGSJson.mapWithString(response);
                // When mapWithString returns null the block is skipped with no log entry, and a
                // parsed body without a map under "response" is logged as an error. Either way
                // integrationResult keeps its earlier value and the report is still built.
                if (response1 != null) {
                    final Object temp = response1.get("response");
                    if (temp instanceof MRGSMap) {
                        integrationResult = CheckIntegrationResult.fromMap((MRGSMap) temp);
                        modulesManager.onIntegrationResult(integrationResult);
                    } else {
                        MRGSLog.error("MRGSIntegrationCheck request failed, cause response invalid: " + response);
                    }
                }
                MRGSIntegrationCheckResult report = getCheckIntegrationResult(serviceParams);
                MRGSLog.d(report.getCheckResult());
                if (checkResult != null) {
                    checkResult.accept(report);
                }
            }

            @Override
            public void uploadFailed(MRGSMap item, String error, MRGSMap params) {
                // Only the reason is stored. integrationCheckNetworkRequestCompleted stays false,
                // so the report adds the failed-request line and the next checkIntegration call
                // tries again.
                networkRequestFailReason = error;
                ((MRGServiceImpl) MRGService.getInstance()).unregisterTransferManagerDelegate(CheckIntegrationRequest.ACTION_INTEGRATION, this);
                MRGSIntegrationCheckResult result = getCheckIntegrationResult(serviceParams);
                MRGSLog.d(result.getCheckResult());
                if (checkResult != null) {
                    checkResult.accept(result);
                }
            }
        };
        ((MRGServiceImpl) MRGService.getInstance()).registerTransferManagerDelegate(CheckIntegrationRequest.ACTION_INTEGRATION, tmDelegate);
        requestIntegrationData(serviceParams, modulesManager);
    }

    private void requestIntegrationData(@NonNull MRGServiceParams serviceParams, @NonNull MRGSModulesManager modulesManager) {

        // The POST body carries the platform name and an "sdks" map holding a copy of the external
        // SDK versions.
        String platform = serviceParams.getPlatform().platformName;
        CheckIntegrationRequest request = CheckIntegrationRequest.createRequest(platform);
        MRGSMap sdks = new MRGSMap();
        sdks.putAll(ExternalSDKVersionsInfo.getInstance().getExternalSdkVersions());
        request.addPostParam("sdks", sdks);

        // Modules receive the request after the core parameters are in place and before it is
        // queued.
        modulesManager.onInterceptRequest(request);

        MRGSTransferManager.addToSendingBuffer(request);
    }

    /**
     * Assembles the report: a banner, the raw state from getIntegrationCheck, the recommendations,
     * the service params through their toString, and the module settings in brackets. The status
     * comes from the same getRecommendations call that supplies the recommendation text.
     */
    @NonNull
    private MRGSIntegrationCheckResult getCheckIntegrationResult(@NonNull MRGServiceParams serviceParams) {

        final Pair<Status, String> recommendations = getRecommendations();
        final StringBuilder output = new StringBuilder();

        output.append(CheckIntegrationRequest.ACTION_INTEGRATION).append("\n");
        output.append("---------------------------------------------------------------------------\n");
        output.append("---------------------- [MRGS INTEGRATION CHECK] ---------------------------\n");
        output.append("---------------------------------------------------------------------------\n");
        output.append("MRGS integration check results: \n");
        output.append(getIntegrationCheck()).append("\n");
        output.append("\n");
        output.append("---------------------------------------------------------------------------\n");
        output.append("MRGS integration recommendations:\n");

        output.append(recommendations.second);

        output.append("---------------------------------------------------------------------------\n");
        output.append("\n");
        output.append("MRGS settings: \n");
        output.append("\t").append(serviceParams).append("\n");
        output.append("\n");

        // The opening "[\n\t" together with the ",\n\t" separator in getModulesParams puts each
        // module's settings on its own indented line.
        output.append("MRGS external SDK settings: [\n\t");
        output.append(getModulesParams());
        output.append("\n]").append("\n");

        output.append("---------------------------------------------------------------------------\n");
        output.append("---------------------- [MRGS INTEGRATION CHECK] ---------------------------\n");
        output.append("---------------------------------------------------------------------------\n");

        return IntegrationCheckResult.newInstance(recommendations.first, output.toString());
    }

    /**
     * Lists raw state with no judgement: versions, app credentials, initialization, network and
     * user. Server-side checks follow if a reply was parsed, then every non-empty integration
     * result from the registered diagnostics.
     */
    @NonNull
    private String getIntegrationCheck() {

        final StringBuilder output = new StringBuilder();

        // MRGService info
        output.append("\nMRGService:");
        output.append("\n\tversionName: 6.25.1");
        output.append("\n\tversionCode: 11420");

        // Base MRGService settings
        output.append("\nBaseSettings:");
        output.append("\n\tappID: ").append(MRGSApplication.getInstance().getAppId());
        output.append("\n\tappSecret: ").append(MRGSStringUtils.cutCredentials(MRGSApplication.getInstance().getAppSecret()));
        output.append("\n\tisTestDevice: ").append(DeviceUtils.isTestDevice());
        if (!MRGSStringUtils.isEmpty(MRGSDevice.getInstance().getAdvertisingId())) {
            output.append("\n\tdeviceID: ").append(MRGSDevice.getInstance().getAdvertisingId());
        }
        output.append("\n\tbundleId: ").append(applicationId);

        // initialization process info
        output.append("\nInitialisationProcess:");
        output.append("\n\tmrgsStartedInitialization: ").append(mrgsStartedInitialization);
        output.append("\n\tmrgsInitialized: ").append(mrgsInitialized);
        output.append("\n\tinitializationMethodCalledOnlyOnce: ").append(!initializationMethodCalledMoreThanOnce);
        output.append("\n\tonStartCalled: ").append(onStartCalled);
        output.append("\n\tonStopCalled: ").append(onStopCalled);
        output.append("\n\tadvertisingIdentifierCollected: ").append(DeviceUtils.hasAdvertisingId());
        output.append("\n\tallExternalSDKStarted: ").append(allExternalSdkInitialized);

        // network
        output.append("\nNetwork:");
        // A recorded fail reason overrides the success flag. After a failed attempt and then a
        // successful one, both values are set and this line prints false.
        boolean hasNetworkError = networkRequestFailReason != null && networkRequestFailReason.length() > 0;
        output.append("\n\tnetworkRequestCompletedSuccessfully: ").append(!hasNetworkError && networkRequestCompletedSuccessfully);
        output.append("\n\tatLeastOneNetworkRequestCompleted: ").append(atLeastOneNetworkRequestCompleted);
        output.append("\n\tintegrationCheckNetworkRequestCompleted: ").append(integrationCheckNetworkRequestCompleted);

        // user authorization
        output.append("\nUsers:");
        output.append("\n\tuserAuthorizationSuccessful: ").append(userAuthorizationSuccessful);

        // MRGS server checks
        if (integrationResult != null) {
            output.append("\nMRGSServerChecks:");
            output.append("\n\tMRGSAppIdPlatformIsValid: ").append(integrationResult != null && !integrationResult.isInvalidPlatform());
            output.append("\n\tPaymentsSecretAreUpToDate: ").append(integrationResult != null && !integrationResult.isEmptyPaymentsSecret());
            // An empty invalid-payments string counts as correct, and so does the "" default for a
            // missing key.
            output.append("\n\tPaymentsSettingOnWebIsCorrect: ").append(integrationResult != null && integrationResult.getInvalidPaymentsSettings().length() == 0);
        }

        // integration check from internal modules
        for (DiagnosticInfo diagnosticInfo : diagnostics.values()) {
            String integrationResult = diagnosticInfo.getIntegrationResult();
            if (MRGSStringUtils.isNotEmpty(integrationResult)) {
                output.append("\n").append(integrationResult);
            }
        }
        return output.toString();
    }

    /**
     * Every line appended is a problem, so the status is PASSED only when nothing was appended,
     * and then a single success line is written. If initialization was never started or never
     * finished, the method returns FAILED at once with just that one line.
     */
    @NonNull
    private Pair<Status, String> getRecommendations() {

        final StringBuilder output = new StringBuilder();

        // check initialization process
        if (!mrgsStartedInitialization) {
            output.append("MRGS was not initialized at all. You should call method MRGService.service() to start MRGS.\n");
            return new Pair<>(Status.FAILED, output.toString());
        }

        if (!mrgsInitialized) {
            output.append("MRGS initialization was not finished. Please, look for some exceptions in log.\n");
            return new Pair<>(Status.FAILED, output.toString());
        }

        // check testDevice
        if (DeviceUtils.isTestDevice()) {
            output.append("Turn off testDevice setting in MRGService.xml or in mrgs initialization params.\n");
        }

        // check initialization method
        if (initializationMethodCalledMoreThanOnce) {
            output.append("Initialization method called more than once - you should call init method only once\n");
        }

        // check network
        if (atLeastOneNetworkRequestCompleted) {
            if (integrationCheckNetworkRequestCompleted) {
                // For example, a failed attempt followed by a success leaves
                // networkRequestCompletedSuccessfully true and the reason non-empty, so the
                // failure line with that reason still appears.
                if (!networkRequestCompletedSuccessfully || MRGSStringUtils.isNotEmpty(networkRequestFailReason)) {
                    output.append("Failed to connect to MRGS server. ");
                    if (MRGSStringUtils.isNotEmpty(networkRequestFailReason)) {
                        output.append(String.format("Network failure reason: %s. Maybe, did you initialize MRGService with wrong appId or secret?\n", networkRequestFailReason));
                    } else {
                        output.append("Unknown reason. Please, contact us.\n");
                    }
                }
            } else {
                output.append("No response-based network requests was completed to MRGS server. Just now we've added a special response-based request to server. Please, call this method later, to see, if networking is correct.\n");
            }
        } else {
            output.append("No network requests was completed to MRGS server, please, call this method later, to see, if networking is correct.\n");
        }

        // check user authorization history
        if (!userAuthorizationSuccessful) {
            output.append("User was not authorized! You MUST to authorize user by calling MRGSUsers#setUserId(<USER_ID>);.\n");
        }

        // recommendations from internal modules
        for (DiagnosticInfo diagnosticInfo : diagnostics.values()) {
            output.append(diagnosticInfo.getRecommendations());
        }

        // check IntegrationCheckResult from server side
        if (integrationCheckNetworkRequestCompleted && integrationResult != null) {
            if (integrationResult.isInvalidPlatform()) {
                output.append("MRGS appId is incorrect. Maybe you took it from IOS application. ");
                output.append("Please get valid appId from ").append("https://mrgs.my.games").append(". ");
                output.append("Learn more: ").append("https://mrgs.my.games/Doc/ru/install/").append("\n");
            }

            if (integrationResult.isEmptyPaymentsSecret()) {
                output.append("Payments validation key was not added to ").append("https://mrgs.my.games").append(". ");
                output.append("We can't track payments without it. Please add a valid payments validation key in app settings at ").append("https://mrgs.my.games").append(". ");
                output.append("Learn more: ").append("https://mrgs.my.games/Doc/ru/payments/environment-setting/#android").append("\n");
            }

            if (MRGSStringUtils.isNotEmpty(integrationResult.getInvalidPaymentsSettings())) {
                output.append("Payments settings of application at ").append("mrgs.my.games").append(" are incorrect: ");
                output.append(integrationResult.getInvalidPaymentsSettings()).append("\n");
            }

            // Compared only when the server sent a non-empty bundle id; a mismatch is decided by
            // an exact, case-sensitive equals against the client's applicationId.
            if (MRGSStringUtils.isNotEmpty(integrationResult.getApplicationId())) {
                if (!integrationResult.getApplicationId().equals(applicationId)) {
                    output.append(String.format("BundleId doesn't match with MRGS console. Client has %s, but MRGS console has %s.", applicationId, integrationResult.getApplicationId())).append("\n");
                }
            }
        } else {
            // checkIntegration request has not completed or returned no valid result
            output.append("Check integration request failed. Please check initialization params: MRGS APP_ID and MRGS SIGNATURE\n");
        }

        // check external SDKs
        if (!allExternalSdkInitialized) {
            // The problem list is printed only under this failure; problems added while every SDK
            // still counts as initialized never appear.
            output.append("Failed to start all external SDKs. Check linking of all external SDKs, which are enabled in MRGS settings.\n");
            if (!initialisationProblems.isEmpty()) {
                output.append("SDKs problems:").append("\n");
                for (String problem : initialisationProblems)
                    output.append("\t- ").append(problem).append("\n");
            }
        }

        // return result
        final Status status = output.length() == 0 ? Status.PASSED : Status.FAILED;
        // The status is taken before the success line is added, because that line would make the
        // output non-empty.
        if (output.length() == 0) {
            output.append("All checks have passed correctly.\n");
        }

        return new Pair<Status, String>(status, output.toString());
    }

    /**
     * Joins the settings text of each diagnostic whose hasSettings is true. "<empty>" means no
     * diagnostics are registered at all. If some are registered but none has settings, the result
     * is an empty string and the brackets enclose a blank line.
     */
    @NonNull
    private String getModulesParams() {
        Collection<DiagnosticInfo> dis = diagnostics.values();
        if (dis.isEmpty()) {
            return "<empty>";
        }

        StringBuilder params = new StringBuilder();
        for (DiagnosticInfo di : dis) {
            if (!di.hasSettings()) {
                continue;
            }

            // The separator goes before every printed entry except the first, so skipped
            // diagnostics leave no stray commas.
            if (params.length() > 0) {
                params.append(",").append("\n\t");
            }

            params.append(di.getSettingsInfo());
        }

        return params.toString();
    }
}
