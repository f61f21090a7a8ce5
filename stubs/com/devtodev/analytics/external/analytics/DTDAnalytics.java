// Stand-in for devtodev's analytics entry point (com.devtodev.analytics.external.analytics
// .DTDAnalytics, a Kotlin object, reached from Java as DTDAnalytics.INSTANCE), which is not served
// here. It sends nothing: it keeps each call it gets as a line of text so that a test can read it
// back. Calls before initialize are dropped, as the SDK drops them.
package com.devtodev.analytics.external.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class DTDAnalytics {
	public static final DTDAnalytics INSTANCE = new DTDAnalytics();

	private final List<String> sent = new ArrayList<String>();
	private String appKey;

	private DTDAnalytics() {
	}

	public synchronized void initialize(String appKey, Context context) {
		this.appKey = appKey;
	}

	private synchronized void keep(String line) {
		if (appKey != null) {
			sent.add(line);
		}
	}

	public void customEvent(String eventName, DTDCustomEventParameters parameters) {
		keep("customEvent " + eventName + " " + parameters);
	}

	public void tutorial(int step) {
		keep("tutorial " + step);
	}

	public void levelUp(int level) {
		keep("levelUp " + level);
	}

	public void currencyAccrual(String currencyName, int currencyAmount, String source, DTDAccrualType accrualType) {
		keep("currencyAccrual " + currencyName + " " + currencyAmount + " " + source + " " + accrualType);
	}

	public void virtualCurrencyPayment(String purchaseId, String purchaseType, int purchaseAmount, int purchasePrice, String purchaseCurrency) {
		keep("virtualCurrencyPayment " + purchaseId + " " + purchaseType + " " + purchaseAmount + " " + purchasePrice + " " + purchaseCurrency);
	}

	public void realCurrencyPayment(String orderId, double price, String productId, String currencyCode) {
		keep("realCurrencyPayment " + orderId + " " + price + " " + productId + " " + currencyCode);
	}

	// What the stand-in was sent, for tests.

	public synchronized String getAppKey() {
		return appKey;
	}

	public synchronized List<String> getSent() {
		return new ArrayList<String>(sent);
	}
}
