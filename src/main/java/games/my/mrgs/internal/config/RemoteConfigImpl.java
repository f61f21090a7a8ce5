/*
 * Holds the remote config in memory, loads it lazily from encrypted local storage, and replaces it
 * when a config request sent through the transfer service gets a reply. updateConfig only sends
 * the request. The reply arrives later in uploadFinished, which parses the "response" object and
 * hands the result to setConfig. setConfig stores it, writes it to disk and notifies every
 * registered listener, all under the instance lock. getConfig returns only what is already in
 * memory, while getLatestConfig falls back to a disk read; on any failure the previous config
 * stays in place and the error is only logged.
 */
package games.my.mrgs.internal.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.TransferManager;
import games.my.mrgs.utils.MRGSJson;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfigImpl extends MRGSRemoteConfig implements MRGSTransferManager.MRGSTransferManagerDelegate {

    /**
     * volatile so the unlocked first read in getLatestConfig sees a config that setConfig
     * published on another thread.
     */
    @Nullable
    private volatile MRGSConfig config = null;

    private final RemoteConfigStorage storage = new RemoteConfigStorage();
    private final List<OnUpdateConfigListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Passed unchanged to the config request, so it must be set before updateConfig is called to
     * take effect.
     */
    private boolean isMobTrackingEnabled = false;

    RemoteConfigImpl() {
    }

    @Override
    public boolean hasConfig() {
        return config != null;
    }

    @Nullable
    @Override
    public MRGSConfig getConfig() {
        return config;
    }

    @Nullable
    @Override
    public MRGSConfig getLatestConfig() {
        // Double-checked: the lock is taken only while nothing is loaded, and the field is checked
        // again inside it. A null read from disk leaves the field null, so the next call reads the
        // disk again.
        MRGSConfig instance = config;
        if (instance == null) {
            synchronized (this) {
                instance = config;
                if (instance == null) {
                    instance = config = storage.read();
                }
            }
        }
        return instance;
    }

    public void setMobTrackingEnabled(boolean isMobTrackingEnabled) {
        this.isMobTrackingEnabled = isMobTrackingEnabled;
    }

    @Override
    public void addOnUpdateConfigListener(@NonNull OnUpdateConfigListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public boolean removeOnUpdateConfigListener(@NonNull OnUpdateConfigListener listener) {
        return listeners.remove(listener);
    }

    @Override
    public void updateConfig() {
        TransferManager.serviceApi().config(isMobTrackingEnabled);
    }

    /**
     * Storing, writing and notifying happen under the same lock that getLatestConfig holds while
     * it reads the disk. This keeps a disk copy that is being read from replacing a config the
     * server has just delivered.
     */
    private void setConfig(MRGSConfig config) {
        synchronized (this) {
            this.config = config;
            saveConfig();
            notifyUpdate();
        }
    }

    private void saveConfig() {
        if (config != null) {
            storage.write(config);
        }
    }

    private void notifyUpdate() {
        if (config != null) {
            // The list is copy-on-write, so a listener may add or remove listeners from its
            // callback without a ConcurrentModificationException.
            for (OnUpdateConfigListener listener : listeners) {
                listener.onConfigUpdated(config);
            }
        }
    }

    @Override
    public void uploadFinished(@Nullable String loadData, @Nullable MRGSMap originalParams) {
        MRGSMap jsonMap = MRGSJson.mapWithString(loadData);
        // A reply with no "action" key is dropped silently and is not reported through
        // uploadFailed.
        if (jsonMap == null || jsonMap.valueForKey("action") == null) {
            return;
        }
        if (!jsonMap.containsKey("response")) {
            uploadFailed(null, "response is null", originalParams);
            return;
        }
        MRGSMap response = (MRGSMap) jsonMap.get("response");
        if (response == null || response.isEmpty()) {
            uploadFailed(null, "response is null", originalParams);
            return;
        }

        try {
            // The map is turned back into a JSON string so MRGSConfig.from gets a JSONObject. A
            // parse error is routed to uploadFailed, and the current config is kept.
            MRGSConfig config = MRGSConfig.from(new JSONObject(response.asJsonString()));
            setConfig(config);
            MRGSLog.vp(TAG + " update config, successful: " + config.getOriginalJson());
        } catch (JSONException e) {
            uploadFailed(null, e.getMessage(), originalParams);
        }
    }

    /**
     * Only logs; the stored config and the listeners are left untouched.
     */
    @Override
    public void uploadFailed(MRGSMap item, String error, MRGSMap originalParams) {
        MRGSLog.vp(TAG + " update config, failed: " + error);
    }

}
