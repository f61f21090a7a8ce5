/*
 * Persists the config's original JSON text in one file under the app's writable path. On write the
 * text is passed through MRGS.encode with a key from MRGSDefine and then Base64-encoded; read
 * reverses these steps. Both methods lock the instance, so a read never overlaps a write made
 * through the same object.
 */
package games.my.mrgs.internal.config;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.utils.MRGSFileManager;

import org.json.JSONObject;

final class RemoteConfigStorage {

    private static final String FILE_NAME = "mrgs.remote_config.ini";

    public void write(@NonNull MRGSConfig config) {
        synchronized (this) {
            byte[] originalJson = config.getOriginalJson().getBytes();
            byte[] key = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS).getBytes();
            // Base64 turns the encoded bytes into text, and read must Base64-decode the file
            // before MRGS.decode.
            String encodedData = Base64.encodeToString(MRGS.encode(originalJson, key), Base64.DEFAULT);
            MRGSFileManager.writeFile(encodedData.getBytes(), MRGSFileManager.getWritableAppPath() + FILE_NAME);
        }
    }

    @Nullable
    public MRGSConfig read() {
        synchronized (this) {
            byte[] data = MRGSFileManager.readFile(MRGSFileManager.getWritableAppPath() + FILE_NAME);
            // With no file yet this returns null, so getLatestConfig keeps its config null and
            // reads the disk again on its next call.
            if (data == null) {
                return null;
            }
            try {
                byte[] decodedData = Base64.decode(data, Base64.DEFAULT);
                byte[] key = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS).getBytes();
                byte[] decryptedData = MRGS.decode(decodedData, key);
                return MRGSConfig.from(new JSONObject(new String(decryptedData)));
            } catch (Exception e) {
                MRGSLog.error("MRGSRemoveConfigStorage failed: " + e);
                return null;
            }
        }
    }
}
