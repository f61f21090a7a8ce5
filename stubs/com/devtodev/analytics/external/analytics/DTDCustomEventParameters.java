// Stand-in for devtodev's DTDCustomEventParameters (com.devtodev.analytics.external.analytics),
// which is not served here: the named values of a custom event, in the order added.
package com.devtodev.analytics.external.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DTDCustomEventParameters {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void add(String key, String value) {
		values.put(key, value);
	}

	public void add(String key, long value) {
		values.put(key, value);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
