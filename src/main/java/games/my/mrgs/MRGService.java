package games.my.mrgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.utils.optional.Consumer;

import java.util.List;

/**
 * The interface provides methods for starting the work of the sdk, as well as methods for setting parameters for the game.
 * <p/>
 * Initialize SDK:<br/>
 * <code>
 * MRGServiceParams params = MRGServiceParams.init("APP_ID", "APP_SECRET", MRGSPlatform.Android);<br/>
 * params.setClearNotificationTrayEnabled(false);<br/>
 * params.setDebuggable(BuildConfig.DEBUG);<br/>
 * MRGService.service(this, params);
 * </code>
 */
public abstract class MRGService {

    /**
     * Volatile for the same reason as the other lazy singletons: the double-checked locking below
     * needs the new MRGServiceImpl to be safely published.
     */
    private static volatile MRGService instance = null;

    /**
     * The entry point for all data-related service methods.
     *
     * @return data related MRGService instance.
     */
    public static MRGService getInstance() {
        // The fast path does one volatile read, and the lock is taken only while the instance is
        // still null.
        MRGService localInstance = instance;
        if (localInstance == null) {
            synchronized (MRGService.class) {
                // Second check under the class lock so two racing threads cannot both construct an
                // instance.
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new MRGServiceImpl();
                }
            }
        }
        return localInstance;
    }

    /**
     * The method is used to initialize the library.
     * It is necessary to pass in the constructor the application context and parameters.
     *
     * @param appContext    context.
     * @param appId         application identifier.
     * @param apiKey        key for working with api.
     * @param openClosePush delegate notified about server data loading.
     */
    public static void service(Context appContext, String appId, String apiKey, MRGSServerData.MRGSServerDataDelegate openClosePush) {
        MRGServiceImpl.service(appContext, appId, apiKey, openClosePush);
    }

    /**
     * Same as passing no modules and no server-data delegate, so both arrive as null.
     */
    public static void service(Context appContext, MRGServiceParams serviceParams) {
        service(appContext, serviceParams, null);
    }

    /**
     * The method is used to initialize the library.
     * It is necessary to pass in the constructor the application context and parameters.
     *
     * @param appContext    context.
     * @param serviceParams mrg service parameters.
     * @param modules       module parameters.
     */
    public static void service(Context appContext, MRGServiceParams serviceParams, List<MRGSModuleParams> modules) {
        service(appContext, serviceParams, modules, null);
    }

    /**
     * Every params-based overload ends here, with omitted arguments filled with null.
     */
    public static void service(Context appContext, MRGServiceParams serviceParams, List<MRGSModuleParams> modules, MRGSServerData.MRGSServerDataDelegate openClosePush) {
        MRGServiceImpl.service(appContext, serviceParams, modules, openClosePush);
    }

    /**
     * Shorthand for the id/key form without a server-data delegate.
     */
    public static void service(Context appContext, String appId, String apiKey) {
        service(appContext, appId, apiKey, null);
    }

    public abstract int getServerTime();

    /**
     * The method is used to determine whether MRGService is initialized or not
     *
     * @return true - service is initialized, false otherwise.
     */
    public abstract boolean isInitialized();

    /**
     * Method returns true if defined debug property is set. It can be specified through MRGServiceParams.setDebuggable(true);
     *
     * @return true if debug mode is enabled, otherwise false.
     */
    public abstract boolean isDebuggable();

    /**
     * Method returns true if defined test device property is set. It can be specified through MRGServiceParams.setTestDevice(true);
     *
     * @return true if device set as test device, otherwise false.
     */
    public abstract boolean isTestDevice();

    /**
     * Method returns true if app is active. Means user interacts with it, otherwise false.
     *
     * @return true if app is active, otherwise false.
     */
    public abstract boolean isAppActive();

    public abstract boolean isCrashReportEnabled();

    public abstract Activity getCurrentActivity();

    public abstract void setHost(String hostName);

    public abstract void checkIntegration();

    public abstract void checkIntegration(Consumer<MRGSIntegrationCheckResult> integrationCheckCompletion);

    public static Context getAppContext() {
        // The cast holds because getInstance only ever creates MRGServiceImpl. Calling this
        // creates the instance if none exists yet.
        return ((MRGServiceImpl) getInstance()).getContext();
    }

    /**
     * Static bridge that forwards an activity result into the implementation. Like getAppContext,
     * it creates the instance on first use.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ((MRGServiceImpl) MRGService.getInstance()).onActivityResultInternal(activity, requestCode, resultCode, data);
    }

    public static void mmCookieSend(String[] cookies) {
        ((MRGServiceImpl) MRGService.getInstance()).mmCookieSendInertanl(cookies);
    }
}
