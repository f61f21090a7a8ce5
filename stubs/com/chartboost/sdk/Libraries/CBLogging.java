// Stand-in for Chartboost's CBLogging (com.chartboost.sdk.Libraries, the SDK's old static API),
// which is not served here.
package com.chartboost.sdk.Libraries;

public final class CBLogging {
	public enum Level {
		ALL
	}

	private CBLogging() {
	}
}
