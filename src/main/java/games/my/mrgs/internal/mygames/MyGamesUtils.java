/*
 * Reads a cached user record from the auth storage directory and exposes its userId. load reads
 * the file bytes, decodes them with a key built once from an MRGSDefine constant, and unmarshalls
 * the result as a parcel. A missing file, a failed decode, a failed unmarshall or any thrown error
 * each end as null, not an exception.
 */
package games.my.mrgs.internal.mygames;

import games.my.mrgs.MRGS;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSParcelableUtil;

import java.io.File;

public class MyGamesUtils {
    private static final String MYGAMES = "mygames.user.dat";
    private static final String encryptString = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS);

    /** Stored user id
     * @return userId or null on error
     */
    public static String retrieveUserId() {
        try {
            final MyGamesUser user = load();
            return user == null ? null : user.userId;
        } catch (Throwable e) {
            return null;
        }
    }

    private static MyGamesUser load() {
        final File path = new File(MRGSFileManager.getAuthPath());
        final File cache = new File(path, MYGAMES);

        final byte[] encryptData = MRGSFileManager.readFile(cache);
        if (encryptData == null) {
          return null;
        }

        // The key is the default-charset bytes of encryptString, which is computed once when the
        // class loads.
        final byte[] decryptData = MRGS.decode(encryptData, encryptString.getBytes(), false);
        if (decryptData == null) {
            return null;
        }

        try {
            return MRGSParcelableUtil.unmarshall(decryptData, MyGamesUser.CREATOR);
        } catch (Exception e) {
          return null;
        }
    }
}
