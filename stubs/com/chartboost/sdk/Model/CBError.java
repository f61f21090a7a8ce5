// Stand-in for Chartboost's CBError (com.chartboost.sdk.Model, the SDK's old static API), which
// is not served here.
package com.chartboost.sdk.Model;

public final class CBError {
	public enum CBImpressionError {
		SESSION_NOT_STARTED
	}

	private CBError() {
	}
}
