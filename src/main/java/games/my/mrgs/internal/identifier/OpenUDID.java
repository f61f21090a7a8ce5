/*
 * Resolves one device identifier per process and keeps it in memory and in OpenUDIDStorage.
 * Lookups run on a single-thread executor and try the sources in order: memory, the stored value,
 * another app's shared service, the advertising id, the vendor id, and finally a generated id. The
 * first usable value wins. A new value is saved before the callback fires, and the callback is
 * posted to the UI thread when the request came from it. Both id wrappers must be initialized
 * before a lookup reaches the advertising step; otherwise the callback receives null.
 */
package games.my.mrgs.internal.identifier;

import android.content.Context;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.Consumer;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class OpenUDID {

    private static volatile OpenUDID instance = null;

    private static final String FACEBOOK_ID_KEY = "fbid";

    private static final String TAG = OpenUDID.class.getSimpleName();
    /**
     * Retry budget for timeouts in tryRetrieveInfo: up to three retries after the first call, so
     * four attempts in all.
     */
    private static final int MAX_TRIES = 3;
    /**
     * Base delay that grows with each retry: 3 s, then 6 s, then 9 s.
     */
    private static final long RETRY_DELAY = TimeUnit.SECONDS.toMillis(3L);

    private final OpenUDIDStorage storage;
    /**
     * A single worker thread serializes lookups, so a second request sees the value the first one
     * stored.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Nullable
    private MRGSPlatform platform;

    /**
     * volatile because the executor thread writes it and retrieveOpenUDID reads it without a lock
     * on the caller's thread.
     */
    @Nullable
    private volatile String openUDID;

    @VisibleForTesting
    boolean isAnonymizationEnabled = false;

    private OpenUDID() {
        storage = new OpenUDIDStorage();
    }

    @VisibleForTesting
    OpenUDID(OpenUDIDStorage storage) {
        this.storage = storage;
    }

    public static OpenUDID getInstance() {
        OpenUDID singleton = instance;
        if (singleton == null) {
            synchronized (OpenUDID.class) {
                singleton = instance;
                if (singleton == null) {
                    singleton = instance = new OpenUDID();
                }
            }
        }

        return singleton;
    }

    public void setPlatform(MRGSPlatform platform) {
        this.platform = platform;
    }

    public void setAnonymizationEnabled(boolean withAnonymization) {
        this.isAnonymizationEnabled = withAnonymization;
    }

    @VisibleForTesting
    void setUDID(@Nullable String openUDID) {
        this.openUDID = openUDID;
    }

    public void retrieveOpenUDID(@NonNull Context context, @NonNull final Consumer<String> callback) {
        // Fast path: a known id is delivered synchronously on the calling thread.
        if (openUDID != null) {
            callback.accept(openUDID);
        } else {
            retrieveOpenUDIDInternal(context, callback);
        }
    }

    private void retrieveOpenUDIDInternal(@NonNull Context context, @NonNull final Consumer<String> callback) {
        // Captured before submitting, because inside the task the current thread is always the
        // executor thread.
        final boolean isUiThread = MRGSThreadUtil.isMainThread();

        executor.submit(() -> {
            // Checked again inside the task, because an earlier queued task may already have set
            // it.
            if (openUDID != null) {
                delegateResult(callback, openUDID, isUiThread);
                return;
            }

            String cachedOpenUDID = storage.getOpenUDID();
            // A stored value listed in IdClient.INVALID_IDS is ignored, and the lookup goes on to
            // the other sources.
            if (cachedOpenUDID != null && !IdClient.INVALID_IDS.contains(cachedOpenUDID)) {
                openUDID = cachedOpenUDID;
                MRGSLog.d(TAG + "#retrieveOpenUDID, was restored from storage: " + openUDID);
                delegateResult(callback, openUDID, isUiThread);
                return;
            }

            try {
                MRGSOpenUdidClient client = MRGSOpenUdidClient.getClient(context);
                if (client.isServiceAvailable()) {
                    // Blocks the executor thread. Any Throwable here is only logged, and the
                    // lookup falls through to the advertising id.
                    String sharedUDID = client.getOpeUDIDIBlocking();
                    if (MRGSStringUtils.isNotEmpty(sharedUDID)) {
                        MRGSLog.d(TAG + "#retrieveOpenUDID, got UDID from another application");
                        openUDID = sharedUDID;
                        storage.setOpenUDID(openUDID);
                        delegateResult(callback, openUDID, isUiThread);
                        return;
                    }
                } else {
                    MRGSLog.d(TAG + "#retrieveOpenUDID, shared udid service is not available.");
                }
            } catch (Throwable e) {
                MRGSLog.d(TAG + "#retrieveOpenUDID, get shared udid failed, cause: " + e);
            }

            // If either wrapper lacks a delegate, nothing is generated or stored and the callback
            // receives null, so a later call tries again.
            if (AdvertisingIdClientWrapper.isInitialized() && VendorIdClientWrapper.isInitialized()) {
                IdClient advertisingClient = AdvertisingIdClientWrapper.getClient();
                // Each id must be non-empty and not in INVALID_IDS. When the wrappers were set up
                // with anonymization, both ids come from NoneIdClient and are null, so the flow
                // ends in generateDeviceId.
                String idfa = tryRetrieveInfo(context, advertisingClient, 0);
                if (MRGSStringUtils.isNotEmpty(idfa) && !IdClient.INVALID_IDS.contains(idfa)) {
                    openUDID = idfa;
                    MRGSLog.vp(TAG + "#retrieveOpenUDID, was set from advertising id: " + openUDID);
                    storage.setOpenUDID(openUDID);
                    delegateResult(callback, openUDID, isUiThread);
                    return;
                }

                IdClient vendorClient = VendorIdClientWrapper.getClient();
                String vendorId = tryRetrieveInfo(context, vendorClient, 0);
                if (MRGSStringUtils.isNotEmpty(vendorId) && !IdClient.INVALID_IDS.contains(vendorId)) {
                    openUDID = vendorId;
                    MRGSLog.vp(TAG + "#retrieveOpenUDID, was set from vendor id: " + openUDID);
                    storage.setOpenUDID(openUDID);
                    delegateResult(callback, openUDID, isUiThread);
                    return;
                }

                // Reached only when both the advertising and the vendor id are unusable; the
                // generated value is stored like the others.
                openUDID = generateDeviceId(context);
                storage.setOpenUDID(openUDID);
                MRGSLog.d(TAG + "#retrieveOpenUDID, was set from device id: " + openUDID);
                delegateResult(callback, openUDID, isUiThread);
            } else {
                MRGSLog.error(TAG + "#retrieveOpenUDID, return null, because MRGService wasn't initialized");
                delegateResult(callback, null, isUiThread);
            }
        });
    }

    @Nullable
    String tryRetrieveInfo(Context context, IdClient client, int currentTry) {
        String providerName = client.getClass().getSimpleName();
        try {
            return client.getInfo(context).getId();
        } catch (TimeoutException e) {
            if (currentTry < MAX_TRIES) {
                int nextTry = currentTry + 1;
                long delay = RETRY_DELAY * nextTry;
                MRGSThreadUtil.sleepSilently(delay);
                return tryRetrieveInfo(context, client, nextTry);
            }
            MRGSLog.error(providerName + " Couldn't retrieve id, because of timeout", e);
        } catch (Exception e) {
            MRGSLog.error(providerName + " Couldn't retrieve id", e);
        } catch (NoClassDefFoundError error) {
            MRGSLog.error(providerName + " don't have dependencies", error);
        }
        return null;
    }

    private void delegateResult(@NonNull Consumer<String> callback,
                                @Nullable String result,
                                boolean isUiThread) {
        // The result goes back to the main thread only if the request started there; otherwise the
        // callback runs on the executor thread.
        if (isUiThread) {
            MRGSThreadUtil.invokeInUiThread(() -> callback.accept(result));
        } else {
            callback.accept(result);
        }
    }

    String generateDeviceId(Context context) {
        // FACEBOOK_CLOUD gets a random id kept in its own key. Every other platform, and an unset
        // platform, takes the default path.
        if (platform == MRGSPlatform.FACEBOOK_CLOUD) {
            return generateDeviceIdFacebookCloud();
        } else {
            return generateDeviceIdDefault(context);
        }
    }

    @NonNull
    public String generateDeviceIdDefault(Context context) {
        // A value saved earlier under "OpenUdid" is reused, so repeated generation returns the
        // same id.
        String openUDID = MRGS.getUserDefaults("OpenUdid", null);
        if (MRGSStringUtils.isNotEmpty(openUDID)) {
            return openUDID;
        }

        // Sources in order: the ANDROID_ID setting, skipped under anonymization; then a
        // MediaDrm-derived id; then a random UUID. The winner is saved under "OpenUdid".
        if (!isAnonymizationEnabled) {
            String androidId = getAndroidId(context);
            // ANDROID_ID is used only if it differs from the excluded constant and has at least 15
            // characters. The empty string that getAndroidId returns for null fails the length
            // check.
            if (!androidId.equals("9774d56d682e549c") && androidId.length() >= 15) {
                openUDID = androidId;
            }
        }
        if (MRGSStringUtils.isEmpty(openUDID)) {
            openUDID = generateDrmDeviceId();
        }
        if (MRGSStringUtils.isEmpty(openUDID)) {
            openUDID = UUID.randomUUID().toString();
        }
        MRGS.setUserDefaults("OpenUdid", openUDID);
        return openUDID;
    }

    private String generateDrmDeviceId() {
        MediaDrm mediaDrm = null;
        try {
            UUID wideVineUUID = new UUID(-1301668207276963122L, -6645017420763422227L);
            mediaDrm = new MediaDrm(wideVineUUID);
            byte[] deviceIdArray = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            // nameUUIDFromBytes hashes the device bytes into a name-based UUID, so the same device
            // always yields the same string.
            return UUID.nameUUIDFromBytes(deviceIdArray).toString();
        } catch (Exception e) {
            // Any exception gives null, and the caller falls back to a random UUID.
            MRGSLog.error("Couldn't generate device id with MediaDrm, cause: " + e);
        } finally {
            // Releases the MediaDrm object after both success and failure.
            if (mediaDrm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mediaDrm.release();
                } else {
                    mediaDrm.release();
                }
            }
        }
        return null;
    }

    @NonNull
    private String generateDeviceIdFacebookCloud() {
        String facebookId = MRGS.getUserDefaults(FACEBOOK_ID_KEY, null);
        // Only null triggers generation. The new id is saved so later calls return the same value.
        if (facebookId == null) {
            facebookId = UUID.randomUUID().toString();
            MRGS.setUserDefaults(FACEBOOK_ID_KEY, facebookId);
        }

        return facebookId;
    }

    @NonNull
    private String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return (androidId == null) ? "" : androidId;
    }
}
