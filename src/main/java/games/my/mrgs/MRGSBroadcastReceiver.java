/*
 * Handles install-referrer broadcasts. Each intent is offered to mob tracking unless flagged, then
 * to an AppsFlyer receiver and to the app's other receivers for the same action. The referrer is
 * then parsed into key/value params and saved. Parsed params and the raw referrer go to two
 * separate SharedPreferences files, which the static store, restore, remove and retrieve helpers
 * read and write. The static inWork flag makes a nested onReceive call return at once while
 * dispatch and forwarding run. After storing, the service's checkReferrer is called so it sees the
 * new data.
 */
package games.my.mrgs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import games.my.mrgs.internal.MRGSMobTrackingDispatcher;
import games.my.mrgs.internal.MRGSReflection;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.utils.MRGSSharedPreferences;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MRGSBroadcastReceiver extends BroadcastReceiver {
    private static final String INSTALL_REFERRER = "INSTALL_REFERRER";

    private static final String PREFS_FILE_NAME = "ReferralParamsFile";
    public static final String PREF_DEL_FIELD = "_mrgs_removed";
    private static final String REFERRAL_FILE_NAME = "ReferralFile";
    /**
     * Static, so every receiver instance shares it, including the ones onVendorReceive creates.
     */
    private static boolean inWork = false;
    /**
     * Set only on the instance built by onVendorReceive; onReceive clears it after checking it.
     */
    private boolean ignoreMobTracking = false;

    /**
     * Passes the given utm_source through this receiver as an
     * INSTALL_REFERRER intent, without mob tracking dispatch.
     */
    public static void onVendorReceive(Context context, String utmSource) {
        // Only the referrer extra is set. For example, utmSource "abc" stores utm_source=abc and
        // raw_referrer=utm_source%3Dabc.
        Intent intent = new Intent();
        intent.setAction("com.android.vending.INSTALL_REFERRER");
        intent.putExtra("referrer", "utm_source=" + utmSource);
        MRGSBroadcastReceiver receiver = new MRGSBroadcastReceiver();
        receiver.ignoreMobTracking = true;
        receiver.onReceive(context, intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A call made while another is dispatching or forwarding returns here and does nothing.
        if (inWork) {
            return;
        } else {
            inWork = true;
        }
        MRGSLog.v("MRGSBroadcastReceiver has started processing refer");

        // Gives the service a context before the dispatch and storage calls below use it.
        if (MRGService.getAppContext() == null) {
            MRGServiceImpl.setAppContext(context);
        }

        if (!ignoreMobTracking) {
            MRGSMobTrackingDispatcher.dispatchBroadcastReceiverResult(context, intent);
        }
        ignoreMobTracking = false;

        forwardToAppsFlyer(context, intent);
        forwardIntent(context, intent);

        // The flag is cleared before parsing, so the guard covers only dispatch and forwarding;
        // the finally block clears it again on every exit path.
        inWork = false;
        try {
            try {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // reading the bundle fails here if the extras cannot be unparcelled
                    extras.containsKey(null);
                }
            } catch (Exception e) {
                MRGSLog.error(e);
                return;
            }

            Map<String, String> referralParams = new HashMap<String, String>();
            // Other actions still go through forwarding but store nothing.
            if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
                String referrer = intent.getStringExtra("referrer");
                if (referrer == null || referrer.length() == 0) {
                    return;
                }

                MRGSLog.v("MRGSBroadcastReceiver referrer is " + referrer);

                // Each '&'-separated part is split at its first '=', and a part without '=' is
                // skipped. Example: "utm_source=a&x&utm_term=b=c" gives utm_source=a and
                // utm_term=b=c.
                String[] params = referrer.split("&");
                for (String s : params) {
                    String[] pair = s.split("=", 2);
                    if (pair.length < 2) {
                        continue;
                    }
                    referralParams.put(pair[0], pair[1]);
                }

                // The whole referrer is kept URL-encoded under raw_referrer, which replaces any
                // parsed key of that name.
                String urlEncodedRefer = URLEncoder.encode(referrer, "utf-8");
                referralParams.put("raw_referrer", urlEncodedRefer);
                // Both stores write with commit before checkReferrer runs, so the check reads the
                // new values.
                storeReferralParams(referralParams);
                storeReferrer(referrer);

                MRGServiceImpl service = (MRGServiceImpl) MRGService.getInstance();
                service.checkReferrer();
                MRGSLog.v("MRGSBroadcastReceiver has finished processing refer");
            }
        } catch (Throwable tr) {
            MRGSLog.error(tr);
            MRGSLog.v("MRGSBroadcastReceiver has finished processing refer");
        } finally {
            inWork = false;
        }

    }

    /**
     * Resets MRGSIsRefferChecked so the referrer is checked again. It then replaces the file's
     * whole contents with the given params, skipping null values.
     */
    public static void storeReferralParams(Map<String, String> params) {
        try {
            MRGS.setUserDefaults("MRGSIsRefferChecked", false);
            SharedPreferences storage = MRGSSharedPreferences.newInstance(PREFS_FILE_NAME);
            SharedPreferences.Editor editor = storage.edit();
            editor.clear();
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (value != null) {
                    editor.putString(key, value);
                }
            }
            editor.commit();
        } catch (Throwable tr) {
            MRGSLog.error(tr);
        }
    }

    /**
     * Keeps only the latest referrer, since the file is cleared before the single key is written.
     */
    public static void storeReferrer(String referrer) {
        try {
            SharedPreferences storage = MRGSSharedPreferences.newInstance(REFERRAL_FILE_NAME);
            SharedPreferences.Editor editor = storage.edit();
            editor.clear();
            editor.putString(INSTALL_REFERRER, referrer);
            editor.commit();
        } catch (Throwable tr) {
            MRGSLog.error(tr);
        }
    }

    /**
     * Returns an empty string when nothing is stored or reading fails.
     */
    public static String restoreReferer() {
        try {
            SharedPreferences storage = MRGSSharedPreferences.newInstance(REFERRAL_FILE_NAME);
            return storage.getString(INSTALL_REFERRER, "");
        } catch (Throwable tr) {
            MRGSLog.error(tr);
            return "";
        }
    }

    /**
     * Marks the stored referral params as removed.
     */
    public static void removeReferralParams() {
        // The params stay in the file, and only the marker key _mrgs_removed is added, written
        // asynchronously with apply. retrieveReferralParams returns the marker like any other key,
        // and the next storeReferralParams clears it.
        try {
            SharedPreferences storage = MRGSSharedPreferences.newInstance(PREFS_FILE_NAME);
            SharedPreferences.Editor editor = storage.edit();
            editor.putString(PREF_DEL_FIELD, "true");
            editor.apply();
        } catch (Throwable tr) {
            MRGSLog.error(tr);
        }
    }

    /**
     * Returns an empty map for an empty file; on an error it logs and returns whatever it had
     * collected.
     */
    public static Map<String, String> retrieveReferralParams() {
        Map<String, String> params = new HashMap<String, String>();
        try {
            SharedPreferences storage = MRGSSharedPreferences.newInstance(PREFS_FILE_NAME);
            Map<String, ?> all = storage.getAll();
            if (all != null) {
                for (String key : all.keySet()) {
                    String value = storage.getString(key, null);
                    if (value != null) {
                        params.put(key, value);
                    }
                }
            }
        } catch (Throwable tr) {
            MRGSLog.error(tr);
        }
        return params;
    }

    private static void forwardIntent(Context context, Intent intent) {

        try {
            // The query is limited to this app's package, so only the app's own receivers for the
            // action are found.
            Intent receiverIntent = new Intent("com.android.vending.INSTALL_REFERRER");
            receiverIntent.setPackage(context.getPackageName());

            final PackageManager pm = context.getPackageManager();
            if (pm != null) {
                @SuppressWarnings("deprecation") final List<ResolveInfo> receiverResolveInfos = pm.queryBroadcastReceivers(
                        receiverIntent, 0);
                if (receiverResolveInfos != null) {
                    for (ResolveInfo resolveInfo : receiverResolveInfos) {
                        ActivityInfo activityInfo = resolveInfo.activityInfo;
                        // This receiver is skipped because the current call already handles it.
                        // AppsFlyer's receiver is skipped because forwardToAppsFlyer already calls
                        // it, so neither gets the intent twice.
                        if (activityInfo != null && activityInfo.name != null) {
                            // if receiver class is not self and not appsflyer
                            // receiver
                            if (!activityInfo.name.equals(MRGSBroadcastReceiver.class.getName()) && !activityInfo.name.equals
                                    ("com.appsflyer.SingleInstallBroadcastReceiver")) {
                                forwardIntentToReceiver(activityInfo.name, context, intent);
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            MRGSLog.error("Fail to load meta-data. Name not found.", ex);
        }
    }

    /**
     * Forward intent to AppsFlyer receiver through reflection.
     */
    private static void forwardToAppsFlyer(Context context, Intent intent) {
        // Runs only when both the analytics module class and the AppsFlyer receiver class are
        // present; otherwise nothing happens.
        try {
            // if classes from af module exists
            if (MRGSReflection.isClassExists("games.my.mrgs.analytics.internal.MRGSAnalyticsModule")
                    && MRGSReflection.isClassExists("com.appsflyer.SingleInstallBroadcastReceiver")) {
                MRGSReflection.Instance appsFlyerReceiver = MRGSReflection.createInstance("com.appsflyer.SingleInstallBroadcastReceiver");
                appsFlyerReceiver.invokeMethod("onReceive", new Class<?>[]{Context.class, Intent.class}, context, intent);
            }
        } catch (Exception e) {
            MRGSLog.error("Error calling appsflyer receiver by reflection");
        }
    }

    /**
     * Builds the receiver with its no-argument constructor and calls onReceive directly on the
     * current thread. A class that cannot be loaded or built is logged, and one that is not a
     * BroadcastReceiver is skipped; neither stops the remaining receivers.
     */
    private static void forwardIntentToReceiver(String name, Context context, Intent intent) {
        if (name == null || name.length() == 0) {
            return;
        }
        try {
            Class<?> classToInvestigate = Class.forName(name);
            Object receiverObj = classToInvestigate.newInstance();
            if (receiverObj instanceof BroadcastReceiver) {
                BroadcastReceiver broadcastReceiver = (BroadcastReceiver) receiverObj;
                broadcastReceiver.onReceive(context, intent);
            }
        } catch (Exception ex) {
            MRGSLog.error(String.format("Cannot forward INSTALL_REFERRER to receiver '%s'.", name), ex);
        }
    }
}
