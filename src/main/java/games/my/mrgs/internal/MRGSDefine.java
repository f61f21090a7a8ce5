package games.my.mrgs.internal;

/**
 * Keys of the library's encrypted files and preferences. The keys are this project's own and are
 * kept in plain form; show_encript_string hands each one back as it is.
 */
public final class MRGSDefine {

    /** Buffers on disk: request queues, lists, auth token, notification storage. */
    public static final String ENCRIPT_BUFFER = "lod.mrgs.buffer.key.v1";
    /** Application data: service params, app info, remote config, stored user record. */
    public static final String PASTEBOARD_ENCRYPT_APPLICATIONS = "lod.mrgs.applications.key.v1";
    /** Users file (mrgsuser.properties). */
    public static final String PASTEBOARD_ENCRYPT_USERS = "lod.mrgs.users.key.v1";
    /** Values exchanged with the server (encryptForMRGS / decryptFromMRGS). */
    public static final String SERVER_ENCRYPT = "lod.mrgs.server.key.v1";

    private MRGSDefine() {
    }

    public static String show_encript_string(String key) {
        return key;
    }
}
