/*
 * Holds SDK configuration in one shared instance: service options and external-SDK parameters
 * parsed from the MRGService.xml asset, module params supplied in code, and a saved copy of the
 * options in SharedPreferences. readXmlConfig opens the asset, and parse expects the root tag,
 * then an Options section, then an ExternalSDK section, in that order, filling serviceParams and
 * xmlParams. saveSettings stores serviceParams as JSON, encoded with a key from MRGSDefine and
 * then Base64. When no options are in memory, latestOptions lazily reverses those steps.
 */
package games.my.mrgs.internal.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.utils.MRGSStringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class MRGSSettings {
    private static final String TAG = MRGSSettings.class.getSimpleName();

    private static final String SERVICE_PREF_NAME = "MRGService";
    private static final String SERVICE_PARAMS_KEY = "service_params";

    // Constants for config file parsing
    private static final String CONFIG_FILE_NAME = "MRGService.xml";
    private static final String CONFIG_TAG_ROOT = "MRGService";

    /**
     * Shared instance returned by getDefault; the state below lives on it.
     */
    private static final MRGSSettings DEFAULT = new MRGSSettings();

    /**
     * Keyed by each params object's runtime class, so a later object of the same class replaces
     * the earlier one.
     */
    private final Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> modulesParams = new HashMap<>();
    /**
     * Volatile because latestOptions reads it without a lock as the first step of double-checked
     * initialization.
     */
    private volatile MRGServiceParams serviceParams;
    /**
     * Starts empty and is replaced as a whole by parse, never merged.
     */
    private Map<String, JSONObject> xmlParams = new HashMap<>();

    MRGSSettings() {
    }

    public static MRGSSettings getDefault() {
        return DEFAULT;
    }

    public boolean isXmlConfigExist(final Context context) {
        try {
            // Lists only the root of the assets directory, so the config is found only when it
            // sits there, not in a subfolder.
            List<String> filesList = Arrays.asList(context.getAssets().list(""));
            return filesList.contains(CONFIG_FILE_NAME);
        } catch (IOException e) {
            MRGSLog.d(TAG + " couldn't check the " + CONFIG_FILE_NAME + " - " + e.getMessage());
        } catch (@SuppressWarnings("ConstantConditions") Throwable t) {
            MRGSLog.error(TAG + " " + CONFIG_FILE_NAME + " other error - " + t.getMessage());
        }
        return false;
    }

    public boolean readXmlConfig(final Context context, String appId, String secret) {
        try {
            final InputStream is = context.getAssets().open(CONFIG_FILE_NAME);
            // A failed parse returns false. An IOException from opening, such as a missing asset,
            // is logged at debug level and also gives false.
            return parse(is, appId, secret);
        } catch (IOException e) {
            MRGSLog.d(TAG + " couldn't check the " + CONFIG_FILE_NAME + " - " + e.getMessage());
        } catch (@SuppressWarnings("ConstantConditions") Throwable t) {
            MRGSLog.error(TAG + " " + CONFIG_FILE_NAME + " other error - " + t.getMessage());
        }
        return false;
    }

    private boolean parse(InputStream is, String appId, String secret) throws XmlPullParserException, IOException {
        final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);

        final XmlPullParser xpp = factory.newPullParser();
        final Reader reader = new InputStreamReader(is);
        xpp.setInput(reader);

        try {
            // Each nextTag skips whitespace and comments, so the file may be formatted freely. Any
            // text or other element between the sections throws and fails the whole parse.
            xpp.nextTag(); //START_TAG
            xpp.require(XmlPullParser.START_TAG, null, CONFIG_TAG_ROOT);
            xpp.nextTag(); //START_TAG - Option section

            final OptionsXmlDeserializer optionsDeserializer =
                    OptionsXmlDeserializer.newInstance(appId, secret);
            // Assigned before the ExternalSDK section is read, so a later failure returns false
            // but leaves the new options in place.
            serviceParams = optionsDeserializer.deserialize(xpp);

            xpp.nextTag(); //START_TAG - External sdks section

            final ExternalSDKDeserializer sdkDeserializer = ExternalSDKDeserializer.newInstance();
            xmlParams = sdkDeserializer.deserialize(xpp);

        } catch (Exception e) {
            MRGSLog.error(e);
            MRGSIntegrationCheck.getInstance().addProblems(CONFIG_FILE_NAME, e.getLocalizedMessage());
            return false;
        } finally {
            // Runs on success and on failure. An IOException from close goes up to readXmlConfig,
            // which logs it.
            is.close();
        }

        return true;
    }

    public MRGServiceParams getOptions() {
        return serviceParams;
    }

    /**
     * Double-checked lazy load: the first call with no options in memory reads the saved copy
     * under the lock. A null result is not remembered, so later calls retry the read until options
     * exist.
     */
    public MRGServiceParams latestOptions(Context context) {
        MRGServiceParams instance = serviceParams;
        if (instance == null) {
            synchronized (this) {
                instance = serviceParams;
                if (instance == null) {
                    instance = serviceParams = readLatestOptions(context);
                }
            }
        }
        return instance;
    }

    /**
     * Reverses saveSettings: Base64 decode, decode with the MRGSDefine key, then parse JSON.
     * Returns null when nothing is stored or the JSON is invalid.
     */
    private MRGServiceParams readLatestOptions(Context context) {
        final SharedPreferences sp =
                context.getSharedPreferences(SERVICE_PREF_NAME, Context.MODE_PRIVATE);

        final String data =
                sp.getString(SERVICE_PARAMS_KEY, null);

        if (MRGSStringUtils.isEmpty(data)) {
            return null;
        }

        final byte[] decodedData = Base64.decode(data, Base64.DEFAULT);
        final byte[] key = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS).getBytes();
        final byte[] decryptedData = MRGS.decode(decodedData, key);

        try {
            // new String uses the default charset, the same one getBytes uses in saveSettings.
            final JSONObject serviceParamsJson = new JSONObject(new String(decryptedData));
            return MRGServiceParams.from(serviceParamsJson);
        } catch (JSONException e) {
            MRGSLog.d("MRGService#readLatestOptions: " + e);
        }

        return null;
    }

    public void setOptions(MRGServiceParams options) {
        serviceParams = options;
    }

    public Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> getExtSdkOptions() {
        return modulesParams;
    }

    /**
     * Null items are skipped. What is stored is the result of item.copy(), not the item itself.
     */
    public void setExtSdkOptions(List<MRGSModuleParams> params) {
        if (params == null || params.isEmpty()) {
            return;
        }

        for (MRGSModuleParams item : params) {
            if (item != null) {
                modulesParams.put(item.getClass(), item.copy());
            }
        }
    }

    public Map<String, JSONObject> getXmlParams() {
        return xmlParams;
    }

    /**
     * Does nothing when no options are set. apply updates the in-memory preferences at once and
     * writes to disk in the background.
     */
    public void saveSettings(final Context context) {

        if (serviceParams == null) {
            return;
        }

        try {
            final String key = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS);
            final String serviceParamsJson = serviceParams.toJson().toString();
            final String serviceParamsEncoded = Base64.encodeToString(MRGS.encode(serviceParamsJson.getBytes(), key.getBytes()), Base64.DEFAULT);

            final SharedPreferences sp =
                    context.getSharedPreferences(SERVICE_PREF_NAME, Context.MODE_PRIVATE);

            sp.edit()
                    .putString(SERVICE_PARAMS_KEY, serviceParamsEncoded)
                    .apply();

        } catch (JSONException e) {
            MRGSLog.d("MRGService#saveSettings: " + e);
        }
    }
}
