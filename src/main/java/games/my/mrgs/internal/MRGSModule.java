package games.my.mrgs.internal;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;

import java.util.Map;

import org.json.JSONObject;

/**
 * A module found on the class path by MRGSModulesManager (see MRGSModules).
 */
public interface MRGSModule {

    /**
     * @return true when the module started; false or a throw leaves it uninitialised.
     */
    boolean init(MRGService service, MRGServiceParams serviceParams, Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> sdkParams, Map<String, JSONObject> xmlParams);

    String getName();

    String getVersion();

    String getBuild();

    String getVersionString();
}
