// Stand-in for the Tapjoy SDK's static entry point (com.tapjoy.Tapjoy), which is not served here.
// It connects at once, loads and shows nothing real, reports its callbacks, and keeps a log of
// the calls it gets. The currency balance is 0 unless a test sets it.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public final class Tapjoy {
	/** The balance the next getCurrencyBalance reports; a test sets it. */
	public static volatile int balance = 0;
	/** Whether a placement request finds content; a test sets it. */
	public static volatile boolean contentAvailable = false;

	private static final List<String> calls = new ArrayList<String>();
	private static volatile boolean connected = false;
	private static volatile Activity activity;

	private Tapjoy() {
	}

	static synchronized void record(String call) {
		calls.add(call);
	}

	/** The calls received so far, for tests. */
	public static synchronized List<String> calls() {
		return new ArrayList<String>(calls);
	}

	static boolean isConnected() {
		return connected;
	}

	public static String getVersion() {
		return "stand-in";
	}

	public static void setActivity(Activity a) {
		activity = a;
	}

	public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
		record("connect " + sdkKey);
		if (context == null || sdkKey == null) {
			listener.onConnectFailure(0, "missing context or key");
			return false;
		}
		connected = true;
		listener.onConnectSuccess();
		return true;
	}

	public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
		record("setEarnedCurrencyListener");
	}

	public static void onActivityStart(Activity a) {
		record("onActivityStart");
	}

	public static void onActivityStop(Activity a) {
		record("onActivityStop");
	}

	public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
		record("getPlacement " + name);
		return new TJPlacement(name, listener);
	}

	public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
		if (!connected) {
			listener.onGetCurrencyBalanceResponseFailure("SDK not connected");
			return;
		}
		listener.onGetCurrencyBalanceResponse("coins", balance);
	}

	public static void spendCurrency(int amount, TJSpendCurrencyListener listener) {
		record("spendCurrency " + amount);
		synchronized (Tapjoy.class) {
			if (!connected || amount > balance) {
				listener.onSpendCurrencyResponseFailure("balance too low");
				return;
			}
			balance -= amount;
		}
		listener.onSpendCurrencyResponse("coins", balance);
	}
}
