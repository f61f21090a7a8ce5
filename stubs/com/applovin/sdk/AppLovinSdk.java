// Stand-in for AppLovin's SDK entry point (com.applovin.sdk.AppLovinSdk, behind the MAX ads),
// which is not served here. Initialising reports success at once; it keeps a log of the calls it
// gets so that a test can read them back.
package com.applovin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class AppLovinSdk {
	public interface SdkInitializationListener {
		void onSdkInitialized(AppLovinSdkConfiguration configuration);
	}

	private static AppLovinSdk instance;

	private final List<String> calls = new ArrayList<String>();
	private boolean initialized;

	private AppLovinSdk() {
	}

	public static synchronized AppLovinSdk getInstance(Context context) {
		if (instance == null) {
			instance = new AppLovinSdk();
		}
		return instance;
	}

	public void initializeSdk(SdkInitializationListener listener) {
		synchronized (this) {
			initialized = true;
		}
		record("initializeSdk");
		listener.onSdkInitialized(new AppLovinSdkConfiguration());
	}

	public synchronized boolean isInitialized() {
		return initialized;
	}

	public void showMediationDebugger() {
		record("showMediationDebugger");
	}

	/** Keeps a call, also those of the ads, for tests. */
	public synchronized void record(String call) {
		calls.add(call);
	}

	/** The calls received so far, for tests. */
	public synchronized List<String> calls() {
		return new ArrayList<String>(calls);
	}
}
