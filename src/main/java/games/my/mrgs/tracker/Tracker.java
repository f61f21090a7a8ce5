/*
 * Collects analytics events in memory, grouped by a normalized endpoint path, and sends them in
 * batches. Each public track method checks its input on the caller's thread. It then builds the
 * JSON, usually in a background task, and for most event kinds runs EventEnrichment, whose
 * callback passes the result to recordEvent. recordEvent drops any event larger than the body
 * limit and appends the rest to that endpoint's list under the events lock. A flush follows when
 * that list reaches 20 events or a minute has passed since the last send. Locks are always taken
 * in the same order: events first, then the Tracker monitor.
 */
package games.my.mrgs.tracker;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGSAppsflyerMetricsDispatcher;
import games.my.mrgs.internal.TransferManager;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class Tracker {
	private static final String TAG = "MRGSTracker";
	public static final String AD_LOADED_EVENT_NAME = "mrgs_ad_loaded_revenue_event";
	public static final String AD_REVENUE_EVENT_NAME = "mrgs_ad_revenue_event";

	private static final String REC_SYS_EVENT_NAME = "mrgs_recsys_event";
	private static final String IRON_SOURCE_ERROR_EVENT_NAME = "mrgs_iron_source_error";
	private static final String CUSTOM_EVENT_NAME = "mrgs_custom_endpoint";
	private static final String AF_DMA_EVENT = "mrgs_dma_start";

	private static final String DEFAULT_EVENT_ENDPOINT = "event/custom/";
	private static final String PARAM_ENDPOINT_NAME = "mrgs_endpoint";
	private static final String PARAM_EVENT_NAME = "eventName";

	/**
	 * Equals 131070 bytes. canSendEvent uses it as the cap for one event, and sendSafety uses it
	 * as the cap for one request chunk.
	 */
	private static final int MAX_EVENTS_BODY_BYTES_SIZE = 128 * 1024 - 2;
	// Collected events are sent at least once a minute
	private static final int MAX_TIME_TO_SENDING = (int) TimeUnit.MINUTES.toSeconds(1);
	/**
	 * Compared against the size of one endpoint's list only, not against the total across all
	 * endpoints.
	 */
	private static final int MAX_SIZE_TO_SENDING = 20;
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * Tracker.
	 */
	private static volatile Tracker instance;
	/**
	 * Guarded by its own monitor. After a flush the per-endpoint lists are cleared and kept in the
	 * map, not removed.
	 */
	private final Map<String, List<JSONObject>> events = new HashMap<>();
	/**
	 * Filled once in the constructor and only read afterwards, by getEndpoint.
	 */
	private final Map<String, String> endpointsMap = new HashMap<>();
	/**
	 * Guarded by its own monitor, because setDefaultEventParameters replaces its contents while
	 * background tasks read it.
	 */
	private final Map<String, Object> extraParams = new HashMap<>();
	/**
	 * Set with compareAndSet, so a second concurrent flush returns at once instead of waiting
	 * behind the first.
	 */
	private final AtomicBoolean isFlushRunning = new AtomicBoolean(false);
	/**
	 * In MRGS.timeUnix seconds. Starting at 0 means the time condition in flushIfNeed holds on the
	 * first check.
	 */
	private long lastSentTime = 0;

	Tracker() {
		endpointsMap.put("mrgs_chat_message", "event/chat/add/");
		endpointsMap.put("mrgs_agreement_accepted", "event/agreementAcceptance/");
		endpointsMap.put(IRON_SOURCE_ERROR_EVENT_NAME, "event/ironsourceError/");
		endpointsMap.put(REC_SYS_EVENT_NAME, "event/recsys/ingame/");
		endpointsMap.put(AD_REVENUE_EVENT_NAME, "event/adRevenue/");
		endpointsMap.put(AD_LOADED_EVENT_NAME, "event/loadedAdRevenue/");
		endpointsMap.put("advertising_tracking_error", "event/stat/");
		endpointsMap.put("mrgs_sdk_self_diagnostic", "event/stat/");
		endpointsMap.put(AF_DMA_EVENT, "event/stat/");
		endpointsMap.put("notificationTrackingError", "event/stat/");
	}


	/**
	 * Reads the volatile field into a local so the common, already-created path reads it only
	 * once.
	 */
	public static Tracker getInstance() {
		Tracker localInstance = instance;
		if (localInstance == null) {
			synchronized (Tracker.class) {
				localInstance = instance;
				if (localInstance == null) {
					instance = localInstance = new Tracker();
				}
			}
		}
		return localInstance;
	}

	/**
	 * Sets default parameters for events
	 *
	 * @param eventParameters parameters
	 */
	public void setDefaultEventParameters(final Map<String, Object> eventParameters) {
		MRGSLog.function();
		MRGSLog.d("Setup default event parameters: " + eventParameters);
		// Clearing and refilling inside one lock means a concurrent trackEvent sees either the old
		// set or the new set, never a mix.
		synchronized (extraParams) {
			extraParams.clear();
			extraParams.putAll(eventParameters);
		}
	}

	/**
	 * Null events and events with an empty endpoint are rejected synchronously. A JSONException
	 * from toJson is logged, and the event is dropped.
	 */
	public void trackEvent(MRGSTrackerEvent event) {
		MRGSLog.vp("MRGSTracker trackEvent: " + event);
		if (event == null) {
			MRGSLog.d("MRGSTracker trackEvent, failed: event cannot be null");
			return;
		}

		if (MRGSStringUtils.isEmpty(event.endpoint)) {
			MRGSLog.d("MRGSTracker trackEvent, failed: event's endpoint cannot be null or empty");
			return;
		}

		ThreadUtils.invokeInBackground(() -> {
			try {
				final String endpoint = event.endpoint;
				final JSONObject eventParams = event.toJson();
				EventEnrichment.enrich(eventParams, enrichedParams -> recordEvent(endpoint, enrichedParams));
			} catch (JSONException e) {
				MRGSLog.error("MRGSTracker trackEvent(MRGSTrackerEvent) failed, cause: " + e);
			}
		});
	}

	public void trackEvent(final String eventName, final Map<String, Object> parameters) {
		MRGSLog.d("MRGSTracker trackEvent: " + eventName + ", with params: " + parameters);

		final Map<String, Object> capturedParams;
		if (parameters != null) {
			// Copied at call time, so changes the caller makes to the map afterwards do not reach
			// the background task.
			capturedParams = new HashMap<>(parameters);
		} else {
			capturedParams = null;
		}

		final String endpoint = getEndpoint(eventName, capturedParams);
		// An empty endpoint only comes from the custom-endpoint event when its parameters lack a
		// String mrgs_endpoint.
		if (MRGSStringUtils.isEmpty(endpoint)) {
			MRGSLog.d("Received custom endpoint event with no endpoint. Skipping.");
			return;
		}

		ThreadUtils.invokeInBackground(() -> {
			final Map<String, Object> eventParams = new HashMap<>();
			// Only events routed to the default endpoint carry their name in the body. Mapped
			// endpoints receive no eventName.
			if (endpoint.equals(DEFAULT_EVENT_ENDPOINT)) {
				eventParams.put(PARAM_EVENT_NAME, eventName);
			}

			// Merge order sets precedence: eventName, then defaults, then the caller's params. So
			// defaults {"lvl":1} with params {"lvl":2} yield lvl 2.
			synchronized (extraParams) {
				if (!extraParams.isEmpty()) {
					eventParams.putAll(extraParams);
				}
			}

			if (capturedParams != null && !capturedParams.isEmpty()) {
				eventParams.putAll(capturedParams);
			}

			EventEnrichment.enrich(new JSONObject(eventParams), event -> recordEvent(endpoint, event));
		});
	}

	/**
	 * Requires a current user id from MRGSUsers. The id and update time are written into the
	 * caller's object before it is serialized in the background, and this path skips
	 * EventEnrichment.
	 */
	public void trackUserProfile(final MRGSTrackerUserProfile profile) {
		MRGSLog.d("MRGSTracker trackUserProfile: " + profile);
		if (profile == null) {
			MRGSLog.d("MRGSTracker trackUserProfile, failed: profile cannot be null");
			return;
		}

		final String userId = MRGSUsers.getInstance().getCurrentUserId();
		if (MRGSStringUtils.isEmpty(userId)) {
			MRGSLog.d("MRGSTracker trackUserProfile, failed: user id wasn't set with MRGSUsers");
			return;
		}

		profile.setUserId(userId);
		profile.setUpdateTime(MRGS.timeUnix());

		ThreadUtils.invokeInBackground(() -> {
			try {
				final JSONObject eventParams = profile.toJson();
				recordEvent("event/custom/profile/", eventParams);
			} catch (JSONException e) {
				MRGSLog.error("MRGSTracker trackUserProfile(MRGSTrackerUserProfile) failed, cause: " + e);
			}
		});
	}

	public void trackProfile(final MRGSTrackerProfile profile) {
		MRGSLog.d("MRGSTracker trackProfile: " + profile);
		// Unlike trackUserProfile, a null profile fails through Preconditions instead of being
		// logged, and no user id is required.
		Preconditions.checkNotNull(profile, "profile cannot be null");

		profile.setUpdateTime(MRGS.timeUnix());

		ThreadUtils.invokeInBackground(() -> {
			try {
				final JSONObject eventParams = profile.toJson();
				recordEvent("event/custom/profile/", eventParams);
			} catch (JSONException e) {
				MRGSLog.error("MRGSTracker trackProfile(MRGSTrackerProfile) failed, cause: " + e);
			}
		});
	}

	/**
	 * After validation, the copied payload goes first to the AppsFlyer metrics dispatcher and then
	 * to trackAdEvent, all on one background task.
	 */
	public void trackAdRevenue(final String monetizationNetwork, final String mediationNetwork, final String currencyCode, final double revenue, final Map<String, String> payload) {
		if (MRGSStringUtils.isEmpty(monetizationNetwork)) {
			MRGSLog.d("MRGSTracker trackAdRevenue failed, cause: monetizationNetwork cannot be null or empty.");
			return;
		}

		if (MRGSStringUtils.isEmpty(mediationNetwork)) {
			MRGSLog.d("MRGSTracker trackAdRevenue failed, cause: mediationNetwork cannot be null or empty.");
			return;
		}

		if (MRGSStringUtils.isEmpty(currencyCode)) {
			MRGSLog.d("MRGSTracker trackAdRevenue failed, cause: currencyCode cannot be null or empty.");
			return;
		}

		final Map<String, String> payloadCopy = payload != null ? new HashMap<>(payload) : null;
		ThreadUtils.invokeInBackground(() -> {
			MRGSAppsflyerMetricsDispatcher.dispatchAdRevenue(
				monetizationNetwork,
				mediationNetwork,
				currencyCode,
				revenue,
				payloadCopy
			);
			trackAdEvent(AD_REVENUE_EVENT_NAME, monetizationNetwork, mediationNetwork, currencyCode, revenue, payloadCopy);
		});
	}

	/**
	 * Runs on the calling thread. The payload keys auction_id, ad_unit, ad_type and ad_unit_name
	 * become top-level fields, and any keys left over are packed into customParams as a JSON
	 * string. For example, {"ad_unit":"u1","foo":"x"} gives adUnit "u1" and customParams
	 * "{\"foo\":\"x\"}". putOpt adds nothing when a key is absent.
	 */
	public void trackAdEvent(final String eventName, final String monetizationNetwork, final String mediationNetwork, final String currencyCode, final double revenue, final Map<String, String> payload) {
		final String endpoint = getEndpoint(eventName, null);
		if (MRGSStringUtils.isEmpty(endpoint)) {
			MRGSLog.d("MRGSTracker trackAdRevenue failed, cause no endpoint. Skipping.");
			return;
		}

		if (MRGSStringUtils.isEmpty(monetizationNetwork)) {
			MRGSLog.d("MRGSTracker trackAdRevenue failed, cause: monetizationNetwork cannot be null or empty.");
			return;
		}

		if (MRGSStringUtils.isEmpty(mediationNetwork)) {
			MRGSLog.d("MRGSTracker trackAdRevenue failed, cause: mediationNetwork cannot be null or empty.");
			return;
		}

		if (MRGSStringUtils.isEmpty(currencyCode)) {
			MRGSLog.d("MRGSTracker trackAdRevenue failed, cause: currencyCode cannot be null or empty.");
			return;
		}

		try {
			final JSONObject jsonEvent = new JSONObject();
			jsonEvent.put("monetizationNetwork", monetizationNetwork);
			jsonEvent.put("mediationNetwork", mediationNetwork);
			jsonEvent.put("eventRevenueCurrency", currencyCode);
			jsonEvent.put("eventRevenue", revenue);

			if (payload != null && !payload.isEmpty()) {
				// Removing keys from a copy leaves the caller's map unchanged.
				final Map<String, String> mutablePayload = new HashMap<>(payload);
				jsonEvent.putOpt("auctionId", mutablePayload.remove("auction_id"));
				jsonEvent.putOpt("adUnit", mutablePayload.remove("ad_unit"));
				jsonEvent.putOpt("adType", mutablePayload.remove("ad_type"));
				jsonEvent.putOpt("adUnitName", mutablePayload.remove("ad_unit_name"));

				if (!mutablePayload.isEmpty()) {
					jsonEvent.put("customParams", new JSONObject(mutablePayload).toString());
				}
			}

			EventEnrichment.enrich(jsonEvent, event -> recordEvent(endpoint, event));
		} catch (JSONException e) {
			MRGSLog.error("MRGSTracker trackAdRevenue failed failed, cause: " + e);
		}
	}

	private void recordEvent(final String endpoint, final JSONObject params) {
		if (canSendEvent(params)) {
			synchronized (events) {
				// Normalizing the endpoint makes "event/stat/" and "/event/stat/" share one list.
				final String fixedEndpoint = TrackerUtils.fixEndpoint(endpoint);
				List<JSONObject> jsonEvents = events.get(fixedEndpoint);
				if (jsonEvents == null) {
					jsonEvents = new ArrayList<>();
					events.put(fixedEndpoint, jsonEvents);
				}

				jsonEvents.add(params);
				// Passes the list just appended to, so the 20-event threshold is checked per
				// endpoint.
				flushIfNeed(jsonEvents);
			}
		}
	}

	/**
	 * Size is the UTF-8 length of the compact JSON text. An oversized event is dropped rather than
	 * split, and any Throwable while measuring also drops the event.
	 */
	private boolean canSendEvent(final JSONObject eventParams) {
		try {
			if (TrackerUtils.getEventSize(eventParams) > MAX_EVENTS_BODY_BYTES_SIZE) {
				MRGSLog.vp(TAG + " trackEvent, couldn't send event, case event size over 128kb");
				MRGSLog.vp(TAG + " trackEvent, didn't send event: " + eventParams);
				return false;
			}

			return true;
		} catch (Throwable e) {
			MRGSLog.vp(TAG + " trackEvent, couldn't send event, cause: " + e);
			return false;
		}
	}

	public void flushIfNeed() {
		// The events lock first, as recordEvent takes it, so the two paths lock in one order.
		synchronized (events) {
			// With a null list only the one-minute condition can trigger a send.
			flushIfNeed(null);
		}
	}

	/**
	 * Synchronized on the Tracker instance, and always entered while holding the events lock. The
	 * parameter hides the events field.
	 */
	private synchronized void flushIfNeed(final List<JSONObject> events) {
		if (
			(events != null && events.size() >= MAX_SIZE_TO_SENDING)
			|| MRGS.timeUnix() >= lastSentTime + MAX_TIME_TO_SENDING
		) {
			flush();
		}
	}

	public void flush() {
		MRGSLog.function();

		// Before initialization nothing is sent and events stay queued for a later flush.
		if (!MRGService.getInstance().isInitialized() || !isFlushRunning.compareAndSet(false, true)) {
			return;
		}

		synchronized (events) {
			// Updated before the emptiness check, so even a flush with nothing to send restarts
			// the one-minute window.
			lastSentTime = MRGS.timeUnix();
			// True only while the map has no keys. Once any endpoint has been used, its emptied
			// list stays in the map and the loop simply skips it.
			if (events.values().isEmpty()) {
				isFlushRunning.set(false);
				return;
			}

			for (Map.Entry<String, List<JSONObject>> entry : events.entrySet()) {
				final List<JSONObject> endpointsEvents = entry.getValue();

				if (!endpointsEvents.isEmpty()) {
					sendSafety(entry.getKey(), endpointsEvents);
					// Sending and clearing happen inside the events lock, so recordEvent calls
					// made meanwhile wait and cannot be lost by the clear.
					endpointsEvents.clear();
				}
			}
		}

		isFlushRunning.set(false);
	}

	private void sendSafety(final String endpoint, final List<JSONObject> events) {
		// Each chunk is sent as its own request.
		final List<List<JSONObject>> separatedEvents = TrackerUtils.separateEventsByBytes(events, MAX_EVENTS_BODY_BYTES_SIZE);
		for (final List<JSONObject> ev : separatedEvents) {
			TransferManager.serviceApi().events(endpoint, ev);
		}
	}

	private String getEndpoint(final String eventName, final Map<String, Object> parameters) {
		// Mapped names take priority. The custom event reads its endpoint from the mrgs_endpoint
		// parameter, returning null when that is not a String. A custom event with null params,
		// and any other name, falls back to the default endpoint.
		if (endpointsMap.containsKey(eventName)) {
			return endpointsMap.get(eventName);
		} else {
			if (eventName.equals(CUSTOM_EVENT_NAME) && parameters != null) {
				final Object endpointObject = parameters.get(PARAM_ENDPOINT_NAME);
				return endpointObject instanceof String ? (String) endpointObject : null;
			}
		}

		return DEFAULT_EVENT_ENDPOINT;
	}
}
