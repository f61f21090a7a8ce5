/*
 * Static helpers for the tracker: null-skipping copies into parameter maps, getters checked by
 * cast, endpoint normalization, UTF-8 size measurement, and splitting an event list into
 * byte-limited batches. Tracker calls fixEndpoint, getEventSize and separateEventsByBytes on its
 * record and send path. The private methods parse JSON strings and forward the results to
 * MRGSTracker.
 */
package games.my.mrgs.tracker;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class TrackerUtils {
	/**
	 * Skipping a null key or value keeps nulls out of the target map through these helpers.
	 */
	public static void optParam(final Map<String, Object> out, final String key, final Object value) {
		if (key == null || value == null) {
			return;
		}

		out.put(key, value);
	}

	public static void optParams(final Map<String, Object> out, final Map<String, Object> source) {
		if (source == null || source.isEmpty()) {
			return;
		}

		for (final Map.Entry<String, Object> entry : source.entrySet()) {
			optParam(out, entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Malformed JSON is logged and nothing is added. A key whose value cannot be read is skipped
	 * on its own, and JSONObject.NULL is not a Java null, so it is copied.
	 */
	public static void optParams(final Map<String, Object> out, final String json) {
		if (MRGSStringUtils.isEmpty(json)) {
			return;
		}

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			MRGSLog.error("MRGSTracker optParams, failed: " + e);
		}

		if (jsonObject == null) {
			return;
		}

		final Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			final String key = keys.next();
			try {
				optParam(out, key, jsonObject.get(key));
			} catch (JSONException e) {
				MRGSLog.error("MRGSTracker optParams, skip key: " + key + " cause: " + e);
			}
		}
	}

	/**
	 * These getters cast without converting. A missing key or a wrong type yields null, so an
	 * Integer 5 read by getFloat returns null.
	 */
	public static String getString(final Map<String, Object> out, final String key) {
		try {
			return (String) out.get(key);
		} catch (ClassCastException e) {
			return null;
		}
	}

	public static Integer getInt(final Map<String, Object> out, final String key) {
		try {
			return (Integer) out.get(key);
		} catch (ClassCastException e) {
			return null;
		}
	}

	public static Float getFloat(final Map<String, Object> out, final String key) {
		try {
			return (Float) out.get(key);
		} catch (ClassCastException e) {
			return null;
		}
	}

	/**
	 * An empty string tracks the event with null params. Invalid JSON is logged, and nothing is
	 * tracked.
	 */
	private static void trackEvent(final String eventName, final String jsonObject) {
		if (MRGSStringUtils.isEmpty(jsonObject)) {
			MRGSTracker.trackEvent(eventName, null);
			return;
		}

		try {
			final JSONObject jsonParams = new JSONObject(jsonObject);
			MRGSTracker.trackEvent(eventName, MRGSJson.toHashMap(jsonParams));
		} catch (JSONException e) {
			MRGSLog.error("MRGSTracker#trackEvent failed, cause: " + e);
		}
	}

	/**
	 * An empty payload uses the overload without custom params. Any Throwable from parsing or
	 * forwarding is logged.
	 */
	private static void trackAdRevenue(final String monetizationNetwork, final String mediationNetwork, final String currencyCode, final double revenue, final String payload) {
		if (MRGSStringUtils.isEmpty(payload)) {
			MRGSTracker.trackAdRevenue(monetizationNetwork, mediationNetwork, revenue, currencyCode);
			return;
		}

		try {
			final JSONObject jsonParams = new JSONObject(payload);
			final Map customParams = MRGSJson.toHashMap(jsonParams);
			MRGSTracker.trackAdRevenue(monetizationNetwork, mediationNetwork, revenue, currencyCode, customParams);
		} catch (Throwable e) {
			MRGSLog.error("MRGSTracker#trackAdRevenue failed, cause: " + e);
		}
	}

	private static void setDefaultEventParameters(final String jsonObject) {
		try {
			// Malformed JSON is logged, and the previous defaults stay in place.
			final JSONObject jsonParams = new JSONObject(jsonObject);
			MRGSTracker.setDefaultEventParameters(MRGSJson.toHashMap(jsonParams));
		} catch (JSONException e) {
			MRGSLog.error("MRGSTracker#setDefaultEventParameters failed, cause: " + e);
		}
	}

	/**
	 * Null or empty input is returned unchanged. Otherwise a leading and a trailing slash are
	 * added when missing, so "event/stat" becomes "/event/stat/".
	 */
	public static String fixEndpoint(final String endpoint) {
		if (MRGSStringUtils.isEmpty(endpoint)) {
			return endpoint;
		}

		String fixedEndpoint = endpoint;
		if (!fixedEndpoint.startsWith("/")) {
			fixedEndpoint = "/" + fixedEndpoint;
		}

		if (!endpoint.endsWith("/")) {
			fixedEndpoint += "/";
		}

		return fixedEndpoint;
	}
	// Static helpers

	public static int getEventSize(final JSONObject jsonEvent) {
		// Counts encoded bytes, not characters, so each non-ASCII character adds more than one
		// byte.
		final Charset charset = Charset.forName("utf-8");
		return jsonEvent.toString().getBytes(charset).length;
	}

	public static JSONObject eventParamsToJson(final Map<String, Object> eventParams) throws JSONException {
		final JSONObject jsonObject = new JSONObject();
		for (Map.Entry<String, Object> entry : eventParams.entrySet()) {
			jsonObject.put(entry.getKey(), entry.getValue());
		}

		return jsonObject;
	}

	/**
	 * Greedy split that keeps input order. The running total for a chunk adds one comma per event
	 * already in it. A new chunk starts only when the current chunk is non-empty and the total
	 * would pass the limit, so a single oversized event still gets its own chunk. For a limit of
	 * 100 and sizes 60, 30 and 20: 60 goes in; 90 plus 1 comma is 91, so 30 joins; 110 plus 2
	 * exceeds 100, so 20 starts a new chunk. Empty input returns one empty list.
	 */
	public static List<List<JSONObject>> separateEventsByBytes(final List<JSONObject> events, final int byteSize) {
		final List<List<JSONObject>> separatedEventsByLimit = new ArrayList<>();

		int totalEventBodySize = 0;
		List<JSONObject> limitedEvents = new ArrayList<>();
		separatedEventsByLimit.add(limitedEvents);
		// separate root list events to sub lists (scheme: [[sub list events],[sub list events],...])
		int eventBodySize;
		for (final JSONObject event : events) {
			try {
				// Each event need ',' to separate from others in final JSON object ([{"1":1}, {"2":2}...])
				eventBodySize = TrackerUtils.getEventSize(event);
				int commasBetweenObjectsInArray = limitedEvents.size();
				totalEventBodySize += eventBodySize;

				if (!limitedEvents.isEmpty() && (totalEventBodySize + commasBetweenObjectsInArray) > byteSize) {
					totalEventBodySize = eventBodySize;
					limitedEvents = new ArrayList<>();
					separatedEventsByLimit.add(limitedEvents);
				}

				limitedEvents.add(event);
			} catch (Throwable e) {
				MRGSLog.vp("MRGSTracker sendSafety, separate event by limit exception: " + e);
			}
		}

		return separatedEventsByLimit;
	}
}
