/*
 * SDK lifecycle module that starts the notification system and reports on it to the integration
 * check. init stores the tray-clearing option and initializes the notification center unless the
 * platform is RSTORE. onAppStart then asks for permissions and, if the option is on, clears stored
 * groups and every shown notification. The integration request gets a flag saying whether the
 * center is initialized, and the check result goes to the notification diagnostic object.
 */
package games.my.mrgs.notifications.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.integration.CheckIntegrationRequest;
import games.my.mrgs.internal.integration.CheckIntegrationResult;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.integration.OnIntegrationInterceptor;

import java.util.Map;

import org.json.JSONObject;

final class MRGSNotificationsModule extends MRGSLifecycleModule implements OnIntegrationInterceptor {

    private final static String KEY_USING_NOTIFICATIONS = "is_using_mrgs_notifications";

    private boolean isClearNotificationTrayEnabled = true;

    @Override
    public boolean init(@NonNull MRGService service, @NonNull MRGServiceParams initParams,
                        @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> sdkParams,
                        @NonNull Map<String, JSONObject> xmlParams) {

        // Requested before the RSTORE return, so this runs on every platform.
        MRGSIntegrationCheck.getDiagnosticInfo(NotificationDiagnostic.class);

        final Context context = MRGService.getAppContext();
        // Read before the platform check, so the option is kept even when init returns false.
        this.isClearNotificationTrayEnabled = initParams.isClearNotificationTrayEnabled();

        // Returning false leaves the notification center uninitialized, so onAppStart does nothing
        // and the integration flag reports 0.
        if (initParams.getPlatform() == MRGSPlatform.RSTORE) {
            return false;
        }

        return NotificationCenterImpl.initialize(context, initParams, NotificationDiagnostic.class, null);
    }

    @NonNull
    @Override
    public String getName() {
        return MRGSModules.NOTIFICATIONS.moduleName;
    }

    @NonNull
    @Override
    public String getVersion() {
        return "6.25.1";
    }

    @NonNull
    @Override
    public String getBuild() {
        return String.valueOf(11420);
    }

    @NonNull
    @Override
    public String getVersionString() {
        // Joins version and build with a colon, giving 6.25.1:11420.
        return getVersion() + ":" + getBuild();
    }

    @Override
    public void onAppStart(@NonNull Activity activity) {
        // Without an initialized center, no permission request is made and the tray is not
        // cleared.
        if (!NotificationCenterImpl.isInitialized()) {
            return;
        }
        NotificationCenterImpl.requestNotificationPermissionsIfNeed();
        if (this.isClearNotificationTrayEnabled) {
            // The grouping singleton gets the application context; the activity is used to cancel
            // shown notifications.
            MRGSPushNotificationGrouping.instance(activity.getApplicationContext()).clearAll(activity);
        }
    }

    @Override
    public void onInterceptRequest(@NonNull CheckIntegrationRequest request) {
        // Sends 1 when the center is initialized and 0 otherwise.
        request.addPostParam(KEY_USING_NOTIFICATIONS, NotificationCenterImpl.isInitialized() ? 1 : 0);
    }

    @Override
    public void onIntegrationResult(@NonNull CheckIntegrationResult result) {
        NotificationDiagnostic notificationDiagnostic = MRGSIntegrationCheck.getDiagnosticInfo(NotificationDiagnostic.class);
        notificationDiagnostic.onIntegrationResult(result.getOriginalResponse());
    }
}
