/*
 * Builds a deprecated chat-message tracker event sent to the "/event/chat/add/" endpoint.
 * getEventParams extends the superclass parameters with the event name "chat", the message text
 * and a JSON array of recipients. Each Recipient keeps its identifiers in one JSONObject, which is
 * put into the array as is.
 */
package games.my.mrgs.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class MRGSTrackerChatMessageEvent extends MRGSTrackerEvent {
    private static final String DEFAULT_ENDPOINT = "/event/chat/add/";

    private static final String DEFAULT_EVENT_NAME = "chat";
    private static final String PARAM_EVENT_NAME = "eventName";

    public static final String PARAM_MESSAGE = "message";
    public static final String PARAM_RECIPIENTS = "recipients";

    private final String message;
    /**
     * May be null when given to the two-argument constructor. The one-argument constructor stores
     * an immutable empty list.
     */
    private final List<Recipient> recipients;

    public MRGSTrackerChatMessageEvent(@Nullable String message) {
        this(message, Collections.emptyList());
    }

    public MRGSTrackerChatMessageEvent(@Nullable String message, @Nullable List<Recipient> recipients) {
        super(DEFAULT_ENDPOINT);
        this.message = message;
        this.recipients = recipients;
    }

    public @Nullable String getMessage() {
        return message;
    }

    public @Nullable List<Recipient> getRecipients() {
        return recipients;
    }

    @Override
    @NonNull
    Map<String, Object> getEventParams() {
        Map<String, Object> eventParams = super.getEventParams();
        TrackerUtils.optParam(eventParams, PARAM_EVENT_NAME, DEFAULT_EVENT_NAME);
        TrackerUtils.optParam(eventParams, PARAM_MESSAGE, message);

        // The array is rebuilt on each call. A null recipient list yields an empty array, so the
        // recipients key is written either way.
        JSONArray recipients = new JSONArray();
        if (this.recipients != null) {
            //noinspection Convert2streamapi
            for (Recipient recipient : this.recipients) {
                // toJson returns the live JSONObject, so the array shares it with the Recipient
                // and later setter calls change what was already added.
                recipients.put(recipient.toJson());
            }
        }
        eventParams.put(PARAM_RECIPIENTS, recipients);
        return eventParams;
    }


    public static class Recipient {
        public static final String PARAM_USER_ID = "userId";
        public static final String PARAM_DEVICE_ID = "deviceId";
        public static final String PARAM_IDFA = "idfa";
        public static final String PARAM_IDFV = "idfv";
        public static final String PARAM_MY_GAMES_USER_ID = "myGamesUserId";

        /**
         * Holds all identifiers. putOpt skips null values, so a setter called with null keeps the
         * previous value instead of clearing it.
         */
        private final JSONObject params = new JSONObject();

        public Recipient(@NonNull String userId) {
            try {
                // A null userId is skipped by putOpt, leaving no userId key at all.
                params.putOpt(PARAM_USER_ID, userId);
            } catch (JSONException e) {
                MRGSLog.error(e);
            }
        }

        public @Nullable String getUserId() {
            // optString returns an empty string, not null, when the key is absent, and the same
            // holds for every getter here.
            return params.optString(PARAM_USER_ID);
        }

        public void setUserId(@Nullable String userId) {
            try {
                params.putOpt(PARAM_USER_ID, userId);
            } catch (JSONException e) {
                MRGSLog.error(e);
            }
        }

        public @Nullable String getDeviceId() {
            return params.optString(PARAM_DEVICE_ID);
        }

        public void setDeviceId(@Nullable String deviceId) {
            try {
                params.putOpt(PARAM_DEVICE_ID, deviceId);
            } catch (JSONException e) {
                MRGSLog.error(e);
            }
        }

        public @Nullable String getIdfa() {
            return params.optString(PARAM_IDFA);
        }

        public void setIdfa(@Nullable String idfa) {
            try {
                params.putOpt(PARAM_IDFA, idfa);
            } catch (JSONException e) {
                MRGSLog.error(e);
            }
        }

        public @Nullable String getIdfv() {
            return params.optString(PARAM_IDFV);
        }

        public void setIdfv(@Nullable String idfv) {
            try {
                params.putOpt(PARAM_IDFV, idfv);
            } catch (JSONException e) {
                MRGSLog.error(e);
            }
        }

        public @Nullable String getMyGamesUserId() {
            return params.optString(PARAM_MY_GAMES_USER_ID);
        }

        public void setMyGamesUserId(@Nullable String myGamesUserId) {
            try {
                params.putOpt(PARAM_MY_GAMES_USER_ID, myGamesUserId);
            } catch (JSONException e) {
                MRGSLog.error(e);
            }
        }

        /**
         * Returns the internal object itself, not a copy.
         */
        public @NonNull JSONObject toJson() {
            return params;
        }
    }
}
