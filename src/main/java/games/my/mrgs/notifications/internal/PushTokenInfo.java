package games.my.mrgs.notifications.internal;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push token and the provider that issued it: "google", "huawei" or "facebook.gaming".
 */
public final class PushTokenInfo {

    private static final String J_PROVIDER = "provider";
    private static final String J_TOKEN = "token";

    @NonNull
    private final String provider;
    @NonNull
    private final String token;

    public PushTokenInfo(@NonNull String provider, @NonNull String token) {
        this.provider = provider;
        this.token = token;
    }

    /**
     * Reads the form written by toJson. Throws when either field is missing.
     */
    public PushTokenInfo(@NonNull JSONObject json) throws JSONException {
        this(json.getString(J_PROVIDER), json.getString(J_TOKEN));
    }

    @NonNull
    public String getProvider() {
        return provider;
    }

    @NonNull
    public String getToken() {
        return token;
    }

    @NonNull
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(J_PROVIDER, provider);
            json.put(J_TOKEN, token);
        } catch (JSONException e) {
            // Only a null key throws here.
        }
        return json;
    }

    @NonNull
    @Override
    public String toString() {
        return "PushTokenInfo{provider='" + provider + "', token='" + token + "'}";
    }
}
