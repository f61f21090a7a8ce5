// Stand-in for the Tenjin attribution SDK (com.tenjin.android.TenjinSDK), which is not served
// here. It sends nothing: it keeps what it is given (app store, connects, events) so that a test
// can read it back, and gives an analytics installation id that stays for the install.
package com.tenjin.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class TenjinSDK {
	public enum AppStoreType {
		googleplay
	}

	private static final String PREFS = "com.tenjin.android.standin";
	private static TenjinSDK instance;

	private final Context context;
	private final String apiKey;
	private final List<String> events = new ArrayList<String>();
	private AppStoreType appStore;
	private int connects;

	private TenjinSDK(Context context, String apiKey) {
		this.context = context;
		this.apiKey = apiKey;
	}

	public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app || !instance.apiKey.equals(apiKey)) {
			instance = new TenjinSDK(app, apiKey);
		}
		return instance;
	}

	public synchronized void setAppStore(AppStoreType type) {
		appStore = type;
	}

	public synchronized void connect() {
		connects++;
	}

	public synchronized void eventWithName(String name) {
		events.add(name);
	}

	public String getAnalyticsInstallationId() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		synchronized (TenjinSDK.class) {
			String id = prefs.getString("analytics_installation_id", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				prefs.edit().putString("analytics_installation_id", id).commit();
			}
			return id;
		}
	}

	// What the stand-in was sent, for tests.

	public synchronized List<String> getEvents() {
		return new ArrayList<String>(events);
	}

	public synchronized AppStoreType getAppStore() {
		return appStore;
	}

	public synchronized int getConnectCount() {
		return connects;
	}
}
