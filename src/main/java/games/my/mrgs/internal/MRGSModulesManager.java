/*
 * Creates the SDK's optional modules by reflection and fans lifecycle, config, user, notification,
 * integration and advertising events out to them. initModules must run first: before that the
 * module list is empty and every dispatch method does nothing. Each dispatch walks the list in
 * creation order and calls only the modules that implement the matching listener interface. Two
 * roles found during initialisation are also kept directly, AppsFlyerProvider and
 * MobTrackingBridge, so callers can reach them without searching the list.
 */
package games.my.mrgs.internal;

import android.app.Activity;
import android.content.Context;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.advertising.MRGSAdvertisingProvider;
import games.my.mrgs.internal.appsflyer.AppsFlyerProvider;
import games.my.mrgs.internal.config.MRGSConfig;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.internal.integration.CheckIntegrationRequest;
import games.my.mrgs.internal.integration.CheckIntegrationResult;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.integration.OnIntegrationInterceptor;
import games.my.mrgs.internal.notification.NotificationListener;
import games.my.mrgs.internal.users.UserChangeListener;
import games.my.mrgs.internal.utils.AppsFlyerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class MRGSModulesManager implements OnIntegrationInterceptor {

    /**
     * Starts empty and is replaced by the created modules. That includes modules whose init
     * failed, so they still receive later callbacks.
     */
    private List<MRGSModule> mrgsModules = new ArrayList<>();

    private AppsFlyerProvider appsFlyerProvider;
    private MobTrackingBridge mobTrackingBridge;

    public void initModules(MRGService service, MRGServiceParams mrgsParams, Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> sdkParams,  Map<String, JSONObject> xmlParams) {
        // The guard depends on the list being non-empty. If no module class is present,
        // createModules returns an empty list and a later call tries again.
        if (!mrgsModules.isEmpty()) return;    // prevent multiple initialisation / duplicating;
        mrgsModules = createModules();
        for (MRGSModule module : mrgsModules) {
            try {
                // A false result and an exception are reported differently. False only marks that
                // some SDK was not initialised, while an exception records a problem under the
                // module's name with its message.
                if (module.init(service, mrgsParams, sdkParams, xmlParams)) {
                    MRGSLog.d(String.format("Module %s (%s) was initialised",
                            module.getName(), module.getVersionString()));
                    // If several modules implement one role, the last one initialised successfully
                    // wins.
                    if (module instanceof AppsFlyerProvider) {
                        appsFlyerProvider = (AppsFlyerProvider) module;
                        MRGSLog.d("ModuleManger: AppsFlyerProvider was found");
                    }
                    if (module instanceof MobTrackingBridge) {
                        mobTrackingBridge = (MobTrackingBridge) module;
                        MRGSLog.d("MobTrackingBridge was found");
                    }
                } else {
                    MRGSLog.d("Couldn't initialise module " + module.getName() + "!!!");
                    MRGSIntegrationCheck.getInstance().setSomeSdkWasNotInitialized();
                }
            } catch (Throwable throwable) {
                MRGSLog.error("Couldn't initialise module " + module.getName() + " : " + throwable.getMessage(), throwable);
                MRGSIntegrationCheck.getInstance().addProblems(module.getName(), throwable.getMessage());
            }
        }
    }

    private List<MRGSModule> createModules() {
        // One slot is reserved for each known module, although only the modules whose classes are
        // present get added.
        final List<MRGSModule> modules = new ArrayList<>(MRGSModules.values().length);

        for (MRGSModules module : MRGSModules.values()) {
            final String fullClassName = module.fullName();

            // Missing classes are skipped silently. createDeclaredInstance uses the no-argument
            // constructor even if it is private, and on failure it returns a wrapper holding null,
            // which is then left out.
            if (MRGSReflection.isClassExists(fullClassName)) {
                final MRGSReflection.Instance instance = MRGSReflection.createDeclaredInstance(fullClassName);
                if (instance.getOriginalInstance() != null)
                    modules.add((MRGSModule) instance.getOriginalInstance());
            }
        }

        return modules;
    }

    public MobTrackingBridge getMobTrackingBridge() {
        return mobTrackingBridge;
    }

    public void onAppStart(Activity activity) {
        for (MRGSModule module : mrgsModules) {
            if (module instanceof MRGSLifecycleListener) {
                ((MRGSLifecycleListener) module).onAppStart(activity);
            }
        }
    }

    public void onStart(Activity activity) {
        for (MRGSModule module : mrgsModules) {
            if (module instanceof MRGSLifecycleListener) {
                ((MRGSLifecycleListener) module).onStart(activity);
            }
        }
    }

    public void onStop(Activity activity) {
        for (MRGSModule module : mrgsModules) {
            if (module instanceof MRGSLifecycleListener) {
                ((MRGSLifecycleListener) module).onStop(activity);
            }
        }
    }

    public void onAppStop(Activity activity) {
        for (MRGSModule module : mrgsModules) {
            if (module instanceof MRGSLifecycleListener) {
                ((MRGSLifecycleListener) module).onAppStop(activity);
            }
        }
    }

    public void onConfigUpdated(final MRGSConfig config) {
        for (MRGSModule module : mrgsModules) {
            if (module instanceof MRGSRemoteConfig.OnUpdateConfigListener) {
                ((MRGSRemoteConfig.OnUpdateConfigListener) module).onConfigUpdated(config);
            }
        }
    }

    public void onSetCustomerUserId(String id) {
        // A null id is not passed to AppsFlyer but is still given to every UserChangeListener.
        if (appsFlyerProvider != null && id != null) {
            appsFlyerProvider.setCustomerUserId(id);
        }

        for (MRGSModule module : mrgsModules) {
            if (module instanceof UserChangeListener) {
                ((UserChangeListener) module).onUserChanged(id);
            }
        }
    }

    public String getAppsFlyerId(Context context) {
        // Without an AppsFlyer module, the id is taken from AppsFlyerUtils using the context.
        return appsFlyerProvider != null
                ? appsFlyerProvider.getAppsFlyerId()
                : AppsFlyerUtils.getAppsFlyerId(context);
    }

    @Override
    public void onInterceptRequest(CheckIntegrationRequest request) {
        for (MRGSModule module : mrgsModules) {
            if (module instanceof OnIntegrationInterceptor) {
                ((OnIntegrationInterceptor) module).onInterceptRequest(request);
            }
        }
    }

    @Override
    public void onIntegrationResult(CheckIntegrationResult result) {
        for (MRGSModule module : mrgsModules) {
            if (module instanceof OnIntegrationInterceptor) {
                ((OnIntegrationInterceptor) module).onIntegrationResult(result);
            }
        }
    }

    public void onNotificationClick(final MRGSMap data) {
        for (MRGSModule module : mrgsModules) {
            if (module instanceof NotificationListener) {
                ((NotificationListener) module).onNotificationClicked(data);
            }
        }
    }

    public AppsFlyerProvider getAppsFlyerProvider() {
        return appsFlyerProvider;
    }

    public void onAdLoaded(double lifeTimeValue, String currency, String type) {
        for (MRGSModule module : mrgsModules) {
            if (module instanceof MRGSAdvertisingProvider) {
                ((MRGSAdvertisingProvider) module).onAdLoaded(lifeTimeValue, currency, type);
            }
        }
    }

    public void onAdOpen(String zoneId) {
        for (MRGSModule module : mrgsModules) {
            if (module instanceof MRGSAdvertisingProvider) {
                ((MRGSAdvertisingProvider) module).onAdOpen(zoneId);
            }
        }
    }

    /**
     * Compares module names exactly and case-sensitively, and only against modules that were
     * created, whether or not their init succeeded.
     */
    public boolean doesModuleExists(final String moduleName) {
        if (!mrgsModules.isEmpty()) {
            for (MRGSModule module : mrgsModules) {
                if (module.getName().equals(moduleName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
