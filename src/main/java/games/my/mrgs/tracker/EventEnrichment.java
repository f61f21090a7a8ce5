/*
 * Adds device, session, user, app and SDK fields to a tracker event. enrich first waits for the
 * asynchronous device id from MRGSDevice. It then writes each field into the same JSONObject in
 * place, overwriting keys of the same name, and hands that object to the callback.
 */
package games.my.mrgs.tracker;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGSApplicationImpl;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.mygames.MyGamesUtils;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

final class EventEnrichment {
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_SESSION_ID = "sessionId";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_IDFA = "idfa";
    private static final String KEY_IDFV = "idfv";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_APP_BUILD = "appBuild";
    private static final String KEY_EVENT_TIME = "eventTime";
    private static final String KEY_SYSTEM_VERSION = "systemVersion";
    private static final String KEY_MY_GAMES_USER_ID = "mygamesUserId";
    private static final String KEY_MRGS_SDK_VERSION = "mrgsSDKVersion";


    public static void enrich(JSONObject event, Consumer<JSONObject> callback) {
        // The callback is only reached from inside the device id callback, so enrich returns
        // before the event is complete. Anything needing the enriched fields must happen in the
        // callback.
        MRGSDevice.getInstance().getOpenUDID(deviceId -> {
            try {
                // org.json's put with a null value removes the key, so any field whose getter
                // returns null ends up absent.
                event.put(KEY_DEVICE_ID, deviceId);
                // The cast requires the application singleton to be MRGSApplicationImpl. Any other
                // type throws ClassCastException, which the JSONException handler below does not
                // catch.
                event.put(KEY_SESSION_ID, ((MRGSApplicationImpl) MRGSApplication.getInstance()).getSessionId());
                event.put(KEY_USER_ID, MRGSUsers.getInstance().getCurrentUserId());
                event.put(KEY_MY_GAMES_USER_ID, MyGamesUtils.retrieveUserId());
                event.put(KEY_IDFA, DeviceUtils.getAdvertisingId());
                event.put(KEY_IDFV, DeviceUtils.getVendorId());
                event.put(KEY_COUNTRY, MRGSDevice.getInstance().getCountry());
                event.put(KEY_LANGUAGE, MRGSDevice.getInstance().getLanguage());
                event.put(KEY_APP_VERSION, MRGSApplication.getInstance().getApplicationVersion());
                event.put(KEY_APP_BUILD, MRGSApplication.getInstance().getApplicationBuild());
                event.put(KEY_EVENT_TIME, MRGS.timeUnix());
                event.put(KEY_SYSTEM_VERSION, MRGSDevice.getInstance().getSystemVersion());
                // The SDK version is a fixed literal written into every event.
                event.put(KEY_MRGS_SDK_VERSION, "6.25.1:11420");

                MRGServiceImpl mrgService = (MRGServiceImpl) MRGService.getInstance();
                String appsFlyerId = mrgService.getAppsFlyerId();
                // Unlike the fields above, this key is added only when the AppsFlyer id is
                // non-empty.
                if (MRGSStringUtils.isNotEmpty(appsFlyerId)) {
                    event.put("appsflyerId", appsFlyerId);
                }

                callback.accept(event);
            } catch (JSONException e) {
                MRGSLog.error("MRGSTracker#enrich event failed, cause: " + e);
            }
        });

    }
}
