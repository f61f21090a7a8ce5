/*
 * Loads and shows AppLovin MAX interstitial and rewarded ads. MAXStart initializes the SDK, and
 * its callback creates both ads, attaches the one shared listener and starts loading. Until that
 * callback runs, both fields are null, the Ready checks return false and the Show calls do
 * nothing. The listener loads an ad again after it is hidden or fails to display. It retries
 * failed loads 30 seconds later on the main thread and counts granted rewards into amplMy.vsegoRV.
 */
package com.jalrorel.game.lod;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

/**
 * Interstitial and rewarded ads through AppLovin MAX. Each ad is loaded again once it was shown.
 */
public final class maxMy
{
	private static final String INTERSTITIAL_AD_UNIT = "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID";
	private static final String REWARDED_AD_UNIT = "YOUR_MAX_REWARDED_AD_UNIT_ID";
	/**
	 * 30,000 ms is 30 s between a failed load and the next try.
	 */
	private static final long RELOAD_DELAY_MS = 30000;

	/**
	 * Both stay null until the SDK's initialization callback runs.
	 */
	private static MaxInterstitialAd interstitialAd = null;
	private static MaxRewardedAd rewardedAd = null;

	public static void MAXStart()
	{
		AppLovinSdk.getInstance(s4eVSE.ONA).initializeSdk(new AppLovinSdk.SdkInitializationListener()
		{
			@Override
			public void onSdkInitialized(AppLovinSdkConfiguration configuration)
			{
				interstitialAd = new MaxInterstitialAd(INTERSTITIAL_AD_UNIT, s4eVSE.ONA);
				// MaxRewardedAdListener extends MaxAdListener, so one listener serves both ad
				// types.
				interstitialAd.setListener(listener);
				interstitialAd.loadAd();

				rewardedAd = MaxRewardedAd.getInstance(REWARDED_AD_UNIT, s4eVSE.ONA);
				rewardedAd.setListener(listener);
				rewardedAd.loadAd();
			}
		});
	}

	public static void MAXInterstitialShow()
	{
		if(MAXIsInterstitialReady())interstitialAd.showAd();
	}

	/**
	 * The game's choice of reward is the placement the video is shown for.
	 */
	public static void MAXRewardedVideoShow(int iachoice)
	{
		// The choice becomes the placement name; for example, 3 gives "choice_3".
		if(MAXIsRewardedVideoReady())rewardedAd.showAd("choice_" + iachoice);
	}

	public static boolean MAXIsInterstitialReady()
	{
		return interstitialAd != null && interstitialAd.isReady();
	}

	public static boolean MAXIsRewardedVideoReady()
	{
		return rewardedAd != null && rewardedAd.isReady();
	}

	public static void MAXdebug()
	{
		AppLovinSdk.getInstance(s4eVSE.ONA).showMediationDebugger();
	}

	private static void loadAgain(String adUnitId)
	{
		// Any unit id other than the interstitial's goes to the rewarded ad. There are two units,
		// so this covers both.
		if(adUnitId.equals(INTERSTITIAL_AD_UNIT))interstitialAd.loadAd();
		else rewardedAd.loadAd();
	}

	private static final MaxRewardedAdListener listener = new MaxRewardedAdListener()
	{
		@Override
		public void onAdLoaded(MaxAd ad)
		{ }

		@Override
		public void onAdLoadFailed(final String adUnitId, MaxError error)
		{
			// Tried again after a pause, so a game started without network does not reload in a loop.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					loadAgain(adUnitId);
				}
			}, RELOAD_DELAY_MS);
		}

		@Override
		public void onAdDisplayed(MaxAd ad)
		{ }

		@Override
		public void onAdDisplayFailed(MaxAd ad, MaxError error)
		{
			loadAgain(ad.getAdUnitId());
		}

		@Override
		public void onAdClicked(MaxAd ad)
		{ }

		@Override
		public void onAdHidden(MaxAd ad)
		{
			// Loads the next ad once the shown one is closed.
			loadAgain(ad.getAdUnitId());
		}

		@Override
		public void onUserRewarded(MaxAd ad, MaxReward reward)
		{
			// Counts only granted rewards, not videos closed early.
			amplMy.vsegoRV++;
		}
	};
}
