/*
 * Returns the AppsFlyer UID for a context, or null when a reflection check cannot find the
 * AppsFlyer library class.
 */
package games.my.mrgs.internal.utils;

import android.content.Context;

import androidx.annotation.Nullable;

import com.appsflyer.AppsFlyerLib;

import games.my.mrgs.internal.MRGSReflection;

public class AppsFlyerUtils {

    private static final String APPSFLYER_CLASS_NAME = "com.appsflyer.AppsFlyerLib";

    @Nullable
    public static String getAppsFlyerId(Context context) {
        String appsflyerId = null;
        // Checking first keeps AppsFlyerLib from being touched when the library is absent at
        // runtime.
        if (MRGSReflection.isClassExists(APPSFLYER_CLASS_NAME)) {
            appsflyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        }
        return appsflyerId;
    }
}
