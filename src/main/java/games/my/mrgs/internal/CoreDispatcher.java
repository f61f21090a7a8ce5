package games.my.mrgs.internal;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;

/**
 * Hands events of other modules to the core's integrations.
 */
public final class CoreDispatcher {

    private static final String APPSFLYER_CLASS_NAME = "com.appsflyer.AppsFlyerLib";

    private CoreDispatcher() {
    }

    /**
     * The Firebase push token goes to AppsFlyer's uninstall measurement, when AppsFlyer is in the
     * app.
     */
    public static void dispatchFirebasePushToken(String token) {
        final Context context = MRGService.getAppContext();
        if (context == null || !MRGSReflection.isClassExists(APPSFLYER_CLASS_NAME)) {
            return;
        }
        MRGSLog.d("CoreDispatcher: Firebase push token goes to AppsFlyer");
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
    }
}
