/*
 * Holds an OAuth token and decides whether it is still usable. Validity is judged from the stored
 * timestamp plus expires_in against MRGS.elapsedRealtime(). The String constructor parses a server
 * response leniently and stamps it with the current time. The JSONObject constructor restores a
 * stored token strictly and keeps its saved timestamp, and toJson writes exactly the fields that
 * constructor reads back.
 */
package games.my.mrgs.internal.auth;

import games.my.mrgs.MRGS;

import org.json.JSONException;
import org.json.JSONObject;

final class AuthToken {
    private static final String J_TOKEN_TYPE = "token_type";
    private static final String J_ACCESS_TOKEN = "access_token";
    private static final String J_SCOPE = "scope";
    private static final String J_EXPIRES_IN = "expires_in";
    private static final String J_ACCESS_TOKEN_EXPIRE = "access_token_expire";
    private static final String J_TIMESTAMP = "timestamp";

    public final String tokenType;
    public final String accessToken;
    public final String scope;
    public final int expireInSeconds;
    public final int accessTokenExpireSeconds;
    private final long timestamp;

    /**
     * Missing fields become "" or 0, except access_token_expire, whose absence throws
     * JSONException. With expires_in 0 the token is authorized only while the current time equals
     * its timestamp.
     */
    public AuthToken(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        accessToken = jsonObject.optString(J_ACCESS_TOKEN);
        tokenType = jsonObject.optString(J_TOKEN_TYPE);
        scope = jsonObject.optString(J_SCOPE);
        expireInSeconds = jsonObject.optInt(J_EXPIRES_IN);
        accessTokenExpireSeconds = jsonObject.getInt(J_ACCESS_TOKEN_EXPIRE);
        timestamp = MRGS.elapsedRealtime();
    }

    public AuthToken(JSONObject jsonObject) throws JSONException {
        accessToken = jsonObject.getString(J_ACCESS_TOKEN);
        tokenType = jsonObject.getString(J_TOKEN_TYPE);
        scope = jsonObject.getString(J_SCOPE);
        expireInSeconds = jsonObject.getInt(J_EXPIRES_IN);
        accessTokenExpireSeconds = jsonObject.getInt(J_ACCESS_TOKEN_EXPIRE);

        // The saved timestamp keeps the token's age counted from when it was first fetched; a
        // missing one treats the token as fresh.
        timestamp = jsonObject.optLong(J_TIMESTAMP, MRGS.elapsedRealtime());
    }

    public boolean isAuthorized() {
        long currentTime = MRGS.elapsedRealtime();
        long willExpireIn = timestamp + expireInSeconds;

        // With timestamp 1000 and expires_in 3600, the token is authorized while 1000 ≤ now ≤
        // 4600. A timestamp later than now counts as not authorized.
        return currentTime >= timestamp && willExpireIn >= currentTime;
    }

    public boolean isSoonExpired(long notLessThan) {
        long currentTime = MRGS.elapsedRealtime();
        long willExpireIn = timestamp + expireInSeconds;

        // With the same numbers and a margin of 300, the token is soon expired from now = 4300.
        // The two checks overlap, so at now = 4600 the token is both authorized and soon expired.
        return currentTime < timestamp
            || willExpireIn <= currentTime
            || (willExpireIn - currentTime) <= notLessThan;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(J_ACCESS_TOKEN, accessToken);
        json.put(J_TOKEN_TYPE, tokenType);
        json.put(J_SCOPE, scope);
        json.put(J_EXPIRES_IN, expireInSeconds);
        json.put(J_ACCESS_TOKEN_EXPIRE, accessTokenExpireSeconds);
        json.put(J_TIMESTAMP, timestamp);
        return json;
    }
}
