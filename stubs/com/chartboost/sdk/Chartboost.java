// Stand-in for Chartboost's old static API (com.chartboost.sdk.Chartboost), which is not served
// here. It loads and shows nothing real and reports its callbacks to the delegate: before
// startWithAppId a cache fails with SESSION_NOT_STARTED; after it a cache succeeds, and showing a
// cached ad runs display, then dismiss and close (a rewarded video completes with REWARD first).
// It keeps a log of the calls it gets.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Chartboost {
	/** What a completed rewarded video reports. */
	public static final int REWARD = 1;

	private static final List<String> calls = new ArrayList<String>();
	private static final Set<String> cachedInterstitials = new HashSet<String>();
	private static final Set<String> cachedRewardedVideos = new HashSet<String>();
	private static ChartboostDelegate delegate = new ChartboostDelegate() {
	};
	private static boolean started;

	private Chartboost() {
	}

	private static synchronized void record(String call) {
		calls.add(call);
	}

	/** The calls received so far, for tests. */
	public static synchronized List<String> calls() {
		return new ArrayList<String>(calls);
	}

	public static void restrictDataCollection(Context context, boolean restrict) {
		record("restrictDataCollection " + restrict);
	}

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		record("startWithAppId " + appId);
		started = appId != null && appSignature != null;
	}

	public static void setDelegate(ChartboostDelegate d) {
		delegate = d;
	}

	public static void setLoggingLevel(CBLogging.Level level) {
		record("setLoggingLevel " + level);
	}

	public static boolean hasInterstitial(String location) {
		return cachedInterstitials.contains(location);
	}

	public static void cacheInterstitial(String location) {
		record("cacheInterstitial " + location);
		if (!delegate.shouldRequestInterstitial(location)) {
			return;
		}
		if (!started) {
			delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
			return;
		}
		cachedInterstitials.add(location);
		delegate.didCacheInterstitial(location);
	}

	public static void showInterstitial(String location) {
		record("showInterstitial " + location);
		if (!cachedInterstitials.contains(location) || !delegate.shouldDisplayInterstitial(location)) {
			return;
		}
		cachedInterstitials.remove(location);
		delegate.didDisplayInterstitial(location);
		delegate.didDismissInterstitial(location);
		delegate.didCloseInterstitial(location);
	}

	public static void cacheRewardedVideo(String location) {
		record("cacheRewardedVideo " + location);
		if (!started) {
			delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
			return;
		}
		cachedRewardedVideos.add(location);
		delegate.didCacheRewardedVideo(location);
	}

	public static void showRewardedVideo(String location) {
		record("showRewardedVideo " + location);
		if (!cachedRewardedVideos.contains(location) || !delegate.shouldDisplayRewardedVideo(location)) {
			return;
		}
		cachedRewardedVideos.remove(location);
		delegate.didDisplayRewardedVideo(location);
		delegate.didCompleteRewardedVideo(location, REWARD);
		delegate.didDismissRewardedVideo(location);
		delegate.didCloseRewardedVideo(location);
	}

	public static void cacheMoreApps(String location) {
		record("cacheMoreApps " + location);
	}

	public static void showMoreApps(String location) {
		record("showMoreApps " + location);
	}

	public static void onStart(Activity activity) {
		record("onStart");
	}

	public static void onStop(Activity activity) {
		record("onStop");
	}

	public static void onDestroy(Activity activity) {
		record("onDestroy");
	}

	/** Nothing is ever on screen, so the back press is never taken. */
	public static boolean onBackPressed() {
		return false;
	}
}
