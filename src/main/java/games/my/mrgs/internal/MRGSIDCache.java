package games.my.mrgs.internal;

import android.content.SharedPreferences;

import games.my.mrgs.MRGS;
import games.my.mrgs.utils.MRGSSharedPreferences;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Optional;

/**
 * Ids kept by other parts of the library. The GDPR hash is stored in the GDPR preferences by the
 * GDPR part, which this project does not hold; until it is there, requests go without it.
 */
final class MRGSIDCache {

    private static final String KEY_GDPR_HASH = "gdpr_hash";

    private MRGSIDCache() {
    }

    static Optional<String> getGDPRHash() {
        final SharedPreferences prefs = MRGSSharedPreferences.newInstance(MRGS.PREFS_NAME_GDPR);
        final String hash = prefs.getString(KEY_GDPR_HASH, null);
        return MRGSStringUtils.isEmpty(hash) ? Optional.<String>empty() : Optional.of(hash);
    }
}
