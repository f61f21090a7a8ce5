/*
 * Groups event-name constants with two deprecated MRGSTrackerEvent subclasses. CustomEvent posts
 * to "/event/custom/add/" and adds its name in getEventParams. ComposableEvent passes a
 * caller-chosen endpoint and parameter map straight to the superclass.
 */
package games.my.mrgs.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.utils.MRGSStringUtils;

import java.util.Map;

public final class MRGSTrackerEvents {
    public static final String CHAT_MESSAGE = "mrgs_chat_message";
    public static final String AGREEMENT_ACCEPTED = "mrgs_agreement_accepted";


    @Deprecated
    public static class CustomEvent extends MRGSTrackerEvent {
        private static final String DEFAULT_ENDPOINT = "/event/custom/add/";

        private static final String DEFAULT_EVENT_NAME = "not_set";
        private static final String PARAM_EVENT_NAME = "eventName";

        private final String eventName;

        public CustomEvent(@Nullable String eventName) {
            super(DEFAULT_ENDPOINT);
            // A name rejected by MRGSStringUtils.isNotEmpty is replaced by "not_set" before
            // getEventParams ever uses it.
            this.eventName = MRGSStringUtils.isNotEmpty(eventName) ? eventName : DEFAULT_EVENT_NAME;
        }

        public @Nullable String getEventName() {
            return eventName;
        }

        @Override
        @NonNull
        Map<String, Object> getEventParams() {
            Map<String, Object> eventParams = super.getEventParams();
            TrackerUtils.optParam(eventParams, PARAM_EVENT_NAME, eventName);
            return eventParams;
        }
    }

    @Deprecated
    public static class ComposableEvent extends MRGSTrackerEvent {
        /**
         * There are no defaults or checks here: the endpoint and params go unchanged to the
         * superclass constructor.
         */
        public ComposableEvent(@NonNull String endpoint, @Nullable Map<String, Object> params) {
            super(endpoint, params);
        }

        public @NonNull String getEndpoint() {
            // Exposes the endpoint field inherited from MRGSTrackerEvent.
            return endpoint;
        }
    }
}
