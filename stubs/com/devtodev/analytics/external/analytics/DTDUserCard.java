// Stand-in for devtodev's user card (DTDUserCard, a Kotlin object reached from Java as
// DTDUserCard.INSTANCE), which is not served here. It keeps the user properties it is given so
// that a test can read them back.
package com.devtodev.analytics.external.analytics;

import java.util.HashMap;
import java.util.Map;

public final class DTDUserCard {
	public static final DTDUserCard INSTANCE = new DTDUserCard();

	private final Map<String, Object> properties = new HashMap<String, Object>();

	private DTDUserCard() {
	}

	public synchronized void set(String key, String value) {
		properties.put(key, value);
	}

	public synchronized void set(String key, long value) {
		properties.put(key, value);
	}

	// What the stand-in was sent, for tests.

	public synchronized Map<String, Object> getProperties() {
		return new HashMap<String, Object>(properties);
	}
}
