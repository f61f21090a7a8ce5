package games.my.mrgs;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * A user's profile in a social network, for MRGSSocial.setUserInfo. Fields left null are not sent.
 */
public class MRGSSocialUserInfo {
    /** The network, one of the MRGSSocial constants. */
    public String social;
    public String userId;
    public String name;
    public String nick;
    public String gender;
    public String birthDate;
    public String avatarUrl;
    public String accessToken;
    public String tokenSecret;
    /** Unix seconds; 0 = not set. */
    public long expirationDate;

    /**
     * The bundle under the keys MRGSSocial.setUserInfo reads; null without a network or a user id.
     */
    @Nullable
    public Bundle toBundle() {
        if (social == null || userId == null) {
            return null;
        }
        final Bundle bundle = new Bundle();
        bundle.putString("social", social);
        bundle.putString("userId", userId);
        putIfSet(bundle, "name", name);
        putIfSet(bundle, "nick", nick);
        putIfSet(bundle, "gender", gender);
        putIfSet(bundle, "birthDate", birthDate);
        putIfSet(bundle, "avatarUrl", avatarUrl);
        putIfSet(bundle, "accessToken", accessToken);
        putIfSet(bundle, "tokenSecret", tokenSecret);
        if (expirationDate != 0) {
            bundle.putLong("expirationDate", expirationDate);
        }
        return bundle;
    }

    private static void putIfSet(Bundle bundle, String key, String value) {
        if (value != null) {
            bundle.putString(key, value);
        }
    }
}
