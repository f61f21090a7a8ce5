/*
 * Persists an AuthToken to the file oauth_token.dat under the writable app path. write turns the
 * token into JSON, Base64-encodes it and passes it through MRGS.encode with a key built from
 * MRGSDefine; read reverses those steps in the opposite order. Both methods log and swallow every
 * exception, so a failed write silently leaves the old file. A failed read returns null, which
 * AuthCenterImpl treats as having no stored token.
 */
package games.my.mrgs.internal.auth;

import android.util.Base64;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.utils.MRGSFileManager;

import java.io.File;

import org.json.JSONObject;

final class AuthStorage {
    private static final String AUTH_TOKEN_FILE_NAME = "oauth_token.dat";

    private String getFilePath() {
        return MRGSFileManager.getWritableAppPath() + AUTH_TOKEN_FILE_NAME;
    }

    public void write(AuthToken authToken) {
        try {
            String json = authToken.toJson().toString();
            // Read derives the key the same way. Changing this derivation makes existing files
            // fail to decode, and read then returns null instead of a token.
            byte[] key = MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).getBytes();
            byte[] tokenData = Base64.encode(json.getBytes(), Base64.DEFAULT);
            byte[] encryptData = MRGS.encode(tokenData, key);

            MRGSFileManager.writeFile(encryptData, getFilePath());
        } catch (Exception ex) {
            MRGSLog.error("API couldn't save oauth token, cause: ", ex);
        }
    }

    public AuthToken read() {
        try {
            byte[] encryptTokenData = MRGSFileManager.readFile(getFilePath());
            // A missing file gives null here, so authorization falls through to a network request.
            if (encryptTokenData == null) {
                return null;
            }

            byte[] key = MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).getBytes();
            byte[] decryptedData = MRGS.decode(encryptTokenData, key);
            if (decryptedData == null) {
                return null;
            }

            String json = new String(Base64.decode(decryptedData, Base64.DEFAULT));
            // The JSONObject constructor requires every field except timestamp, so a file without
            // one of them fails and is logged.
            return new AuthToken(new JSONObject(json));
        }
        catch (Exception ex) {
            MRGSLog.error("API couldn't restore oauth token, cause: ", ex);
            return null;
        }
    }

    public void clear() {
        MRGSFileManager.deleteFileSilently(new File(getFilePath()));
    }
}
