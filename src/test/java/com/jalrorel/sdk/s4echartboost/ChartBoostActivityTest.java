/*
 * The shadow replaces ChartBoostActivity's 13 native callbacks, and each call is stored as "name
 * value" in one static list. The test then drives the plugin through starting, caching and
 * showing, and checks exactly which callbacks fire and with what argument. Without an app id the
 * session does not start, so caching reports an error. With an id and a signature set, the first
 * show of an ad that is not cached only caches it, giving Received. The second show plays it:
 * Started, then Dismissed, then Closed. A rewarded video that is cached and then shown also
 * reports Success, carrying Chartboost.REWARD. Every other callback carries 0.
 */
package com.jalrorel.sdk.s4echartboost;

import static org.junit.Assert.assertEquals;

import com.chartboost.sdk.Chartboost;
import com.ideaworks3d.marmalade.LoaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChartBoostActivityTest.ShadowNatives.class)
public class ChartBoostActivityTest {
	/**
	 * The list is static because Robolectric creates the shadow instances itself, so the test
	 * cannot reach their fields. The list is not cleared before the test, so another test added to
	 * this class would have to clear it first.
	 */
	static final List<String> natives = new ArrayList<>();

	/** The engine's side of the 13 natives: keeps each call as "name value". */
	@Implements(ChartBoostActivity.class)
	public static class ShadowNatives {
		@Implementation public void InterstitialStarted(int p) { natives.add("InterstitialStarted " + p); }
		@Implementation public void InterstitialReceived(int p) { natives.add("InterstitialReceived " + p); }
		@Implementation public void InterstitialReceivedError(int p) { natives.add("InterstitialReceivedError " + p); }
		@Implementation public void InterstitialEndedDismissed(int p) { natives.add("InterstitialEndedDismissed " + p); }
		@Implementation public void InterstitialEndedClosed(int p) { natives.add("InterstitialEndedClosed " + p); }
		@Implementation public void InterstitialEndedClicked(int p) { natives.add("InterstitialEndedClicked " + p); }
		@Implementation public void RewardedVideoStarted(int p) { natives.add("RewardedVideoStarted " + p); }
		@Implementation public void RewardedVideoReceived(int p) { natives.add("RewardedVideoReceived " + p); }
		@Implementation public void RewardedVideoReceivedError(int p) { natives.add("RewardedVideoReceivedError " + p); }
		@Implementation public void RewardedVideoEndedDismissed(int p) { natives.add("RewardedVideoEndedDismissed " + p); }
		@Implementation public void RewardedVideoEndedClosed(int p) { natives.add("RewardedVideoEndedClosed " + p); }
		@Implementation public void RewardedVideoEndedClicked(int p) { natives.add("RewardedVideoEndedClicked " + p); }
		@Implementation public void RewardedVideoEndedSuccess(int p) { natives.add("RewardedVideoEndedSuccess " + p); }
	}

	@Test
	public void delegateReachesTheNatives() {
		// A LoaderActivity is created first so an engine activity exists before the plugin object
		// is used.
		Robolectric.buildActivity(LoaderActivity.class).create();
		ChartBoostActivity cb = new ChartBoostActivity();
		cb.Start(); // no app id yet: the session does not start
		cb.CacheInterstitial("menu");
		// Exactly one entry, the error with 0, shows that caching without a session fails at once
		// and does nothing else.
		assertEquals(List.of("InterstitialReceivedError 0"), natives);

		// The list is cleared so the second phase's assertion sees only its own callbacks.
		natives.clear();
		cb.SetAppId("app-1");
		cb.SetAppSignature("sig-1");
		cb.SetAppId(null); // the id set before stays: the session starts
		cb.Start();
		cb.ShowInterstitial("menu"); // nothing cached: only caches
		cb.ShowInterstitial("menu");
		cb.CacheRewardedVideo("shop");
		cb.ShowRewardedVideo("shop");
		// The order is part of the check. The reward amount comes between Started and Dismissed,
		// and only the Success callback carries it.
		assertEquals(List.of("InterstitialReceived 0", "InterstitialStarted 0", "InterstitialEndedDismissed 0", "InterstitialEndedClosed 0",
				"RewardedVideoReceived 0", "RewardedVideoStarted 0", "RewardedVideoEndedSuccess " + Chartboost.REWARD,
				"RewardedVideoEndedDismissed 0", "RewardedVideoEndedClosed 0"), natives);
	}
}
