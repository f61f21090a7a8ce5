/*
 * Reports social-network events (login, post, invite, friend count and user profile) to the SDK
 * server. Each method puts its values in a data map, pairs it with a "GET" map naming the action,
 * and queues both through MRGSTransferManager.addToSendingBuffer, so nothing is sent
 * synchronously. The string constants name the networks callers pass as the social argument.
 */
package games.my.mrgs;

import android.os.Bundle;

import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.utils.DeviceUtils;

@SuppressWarnings("unused")
public class MRGSSocial {

    public static final String AMAZON = "amazon";
    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE_AUTHORIZE_CLIENT = "google_authorize_client";
    public static final String GOOGLE_CREDENTIALS = "google_credentials";
    public static final String GOOGLE_GAMES = "google_games";
    public static final String GOOGLE_PLUS = "google_plus";
    public static final String MY_GAMES = "mygames";
    public static final String TWITTER = "twitter";


    // MARK: Public section

    public static void onLogin(String social) {
        MRGSLog.function(true);
        MRGSMap data = new MRGSMap();
        data.put("social", social);

        MRGSMap params2Send = new MRGSMap();
        params2Send.put("GET", new MRGSMap("action", "socialLogin"));
        params2Send.put("POST", data);
        MRGSTransferManager.addToSendingBuffer(params2Send);
        MRGSLog.v("Social login_fragment event has successfully sent");
    }

    public static void onPost(String social, String postId) {
        MRGSLog.function(true);
        MRGSMap data = new MRGSMap();
        data.put("social", social);
        data.put("postId", postId);

        MRGSMap params2Send = new MRGSMap();
        params2Send.put("GET", new MRGSMap("action", "socialPost"));
        params2Send.put("POST", data);
        MRGSTransferManager.addToSendingBuffer(params2Send);
        MRGSLog.v("Social post event has successfully sent");
    }

    public static void onInvite(String social, int invitedCount) {
        MRGSLog.function(true);
        MRGSMap data = new MRGSMap();
        data.put("social", social);
        data.put("invitedCount", invitedCount);

        MRGSMap params2Send = new MRGSMap();
        params2Send.put("GET", new MRGSMap("action", "socialInvite"));
        params2Send.put("POST", data);
        MRGSTransferManager.addToSendingBuffer(params2Send);
        MRGSLog.v("Social invite event has successfully sent");
    }

    public static void setFriends(String social, int count, Bundle additionalInfo) {
        MRGSLog.function(true);

        MRGSMap data = new MRGSMap();
        data.put("social", social);
        data.put("count", count);

        if (additionalInfo != null)
            for (String key : additionalInfo.keySet()) data.put(key, additionalInfo.get(key));

        MRGSMap params2Send = new MRGSMap();
        params2Send.put("GET", new MRGSMap("action", "socialFriends"));
        params2Send.put("POST", data);
        MRGSTransferManager.addToSendingBuffer(params2Send);
        MRGSLog.v("Social friends has successfully sent");
    }

    /**
     * Does nothing when toBundle returns null.
     */
    public static void setUserInfo(MRGSSocialUserInfo userInfo) {
        Bundle bundle = userInfo.toBundle();
        if (bundle != null)
            setUserInfo(bundle);
    }

    /**
     * The info bundle must be non-null, since containsKey is called on it directly.
     */
    public static void setUserInfo(Bundle info) {
        MRGSLog.function(true);

        MRGSMap data = new MRGSMap();
        // Name, nick, gender, birth date and avatar are left out while anonymization is enabled,
        // but ids and tokens below are still sent.
        if (!DeviceUtils.isAnonymizationEnabled) {
            if (info.containsKey("name")) data.put("socialName", info.getString("name"));
            if (info.containsKey("nick")) data.put("socialNick", info.getString("nick"));
            if (info.containsKey("gender")) data.put("socialGender", info.getString("gender"));
            if (info.containsKey("birthDate"))
                data.put("socialBirthDate", info.getString("birthDate"));
            if (info.containsKey("avatarUrl"))
                data.put("socialAvatarUrl", info.getString("avatarUrl"));
        }
        if (info.containsKey("social")) data.put("social", info.getString("social"));
        if (info.containsKey("userId")) data.put("socialUserId", info.getString("userId"));
        if (info.containsKey("accessToken"))
            data.put("socialAccessToken", info.getString("accessToken"));
        if (info.containsKey("tokenSecret"))
            data.put("socialTokenSecret", info.getString("tokenSecret"));
        // Read as a long, unlike the other fields, which are read as strings.
        if (info.containsKey("expirationDate"))
            data.put("socialExpirationDate", info.getLong("expirationDate"));

        MRGSMap params2Send = new MRGSMap();
        params2Send.put("GET", new MRGSMap("action", "socialUser"));
        params2Send.put("POST", data);
        MRGSTransferManager.addToSendingBuffer(params2Send);
        MRGSLog.v("Social user info has been sent");
    }

}
