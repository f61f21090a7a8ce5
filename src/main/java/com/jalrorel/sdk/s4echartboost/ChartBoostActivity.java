/*
 * Bridges a Marmalade-hosted Android app to the Chartboost SDK. Callers set the app ID and
 * signature, call Start to bind to the loader activity and register the delegate, then cache and
 * show interstitials, rewarded videos and more-apps ads by location. Lifecycle methods forward
 * activity start, stop, destroy and back-press to the SDK. SDK events flow through the delegate
 * into native methods.
 */
package com.jalrorel.sdk.s4echartboost;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.ideaworks3d.marmalade.LoaderActivity;

public class ChartBoostActivity
{
	private static final String TAG = ChartBoostActivity.class.getSimpleName();

	/**
	 * These are static, so every instance shares them; they must be set before Start, or
	 * startWithAppId receives null.
	 */
	private static String APP_ID = null;
	private static String APP_SIGNATURE = null;

	private Activity activity;

	public void SetAppId(String appId)
	{
		// A null argument is ignored, which leaves any earlier value in place.
		if (appId != null)
		{
			Log.i(TAG, "!!! SetAppId: Setting Chartboost app ID to " + appId);
			APP_ID = appId;
		}
	}

	public void SetAppSignature(String signature)
	{
		if (signature != null)
		{
			Log.i(TAG, "!!! SetAppSignature: Setting Chartboost app signature");
			APP_SIGNATURE = signature;
		}
	}

	public void Start()
	{
		// Start must run before Resume, Suspend or Destroy, because those pass this field to the
		// SDK and it stays null until here.
		activity = LoaderActivity.m_Activity;

		Chartboost.restrictDataCollection(activity.getApplicationContext(), false);
		Chartboost.startWithAppId(activity, APP_ID, APP_SIGNATURE);
		Chartboost.setDelegate(chartBoostDelegate);

		Chartboost.setLoggingLevel(CBLogging.Level.ALL);

		// Start ends by calling Resume, so the SDK gets onStart for the current activity without a
		// separate call.
		Resume();
	}

	public void CacheInterstitial(String location)
	{
		Chartboost.cacheInterstitial(location);
	}

	public void ShowInterstitial(String location)
	{
		Log.i(TAG,"!!! ShowInterstitial CB");

		// When nothing is cached for the location, this caches an ad instead of showing one, so a
		// later call can show it; nothing tells the caller that no ad appeared beyond the
		// delegate's received event.
		if (Chartboost.hasInterstitial(location))
		{
			Chartboost.showInterstitial(location);
		} 
		else
		{
			Chartboost.cacheInterstitial(location);
		}
	}

	public void CacheRewardedVideo(String location)
	{
		Chartboost.cacheRewardedVideo(location);
	}

	public void ShowRewardedVideo(String location)
	{
		Chartboost.showRewardedVideo(location);
	}

	public void CacheMoreApps(String location)
	{
		Chartboost.cacheMoreApps(location);
	}

	public void ShowMoreApps(String location)
	{
		Chartboost.showMoreApps(location);
	}


	public void Resume()
	{
		// for chartboost
		Chartboost.onStart(activity);
	}

	public void Suspend()
	{
	// for chartboost
		Chartboost.onStop(activity);
	}

	public void Destroy()
	{
		// for chartboost
		Chartboost.onDestroy(activity);
	}

	/**
	 * Returns true when Chartboost handled the back press, so the caller should not handle it
	 * again.
	 */
	public boolean OnKeyBackPressed() 
	{
		if (Chartboost.onBackPressed())
			return true;
		else
			return false;
	}


	/**
	 * Registered in Start, this delegate allows every request and display and turns each SDK event
	 * into a call to the matching native method.
	 */
	private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() 
	{
		@Override
		public boolean shouldRequestInterstitial(String location)
		{
			return true;
		}

		@Override
		public boolean shouldDisplayInterstitial(String location)
		{
			// The started event fires when the SDK asks for permission, before the ad is actually
			// displayed; returning true lets the display go ahead.
			InterstitialStarted(0);

			return true;
		}

		@Override
		public void didDisplayInterstitial(String location)
		{
		}

		@SuppressWarnings("deprecation")
		@Override
		public void didCacheInterstitial(String location)
		{
			InterstitialReceived(0);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
		{
			InterstitialReceivedError(0);
		}

		@Override
		public void didDismissInterstitial(String location)
		{
			InterstitialEndedDismissed(0);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void didCloseInterstitial(String location)
		{
			InterstitialEndedClosed(0);
		}

		@Override
		public void didClickInterstitial(String location)
		{
			InterstitialEndedClicked(0);
		}

		@Override
		public boolean shouldDisplayRewardedVideo(String location)
		{
			RewardedVideoStarted(0);

			return true;
		}

		@Override
		public void didDisplayRewardedVideo(String location)
		{
		}

		@SuppressWarnings("deprecation")
		@Override
		public void didCacheRewardedVideo(String location)
		{
			RewardedVideoReceived(0);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
		{
			RewardedVideoReceivedError(0);
		}

		@Override
		public void didDismissRewardedVideo(String location)
		{
			RewardedVideoEndedDismissed(0);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void didCloseRewardedVideo(String location)
		{
			RewardedVideoEndedClosed(0);
		}

		@Override
		public void didClickRewardedVideo(String location)
		{
			RewardedVideoEndedClicked(0);
		}

		@Override
		public void didCompleteRewardedVideo(String location, int reward)
		{
			// Completion is the only event that forwards a real value, the reward amount from the
			// SDK; every other native call passes 0.
			RewardedVideoEndedSuccess(reward);
		}
	};

	//broadcast native C functions

	//for Chartboost
	public native void InterstitialStarted(int param);
	/**
	 * Each native method receives 0 as its parameter, so the method name alone tells native code
	 * which event happened.
	 */
	public native void InterstitialReceived(int param);
	public native void InterstitialReceivedError(int param);
	public native void InterstitialEndedDismissed(int param);
	public native void InterstitialEndedClosed(int param);
	public native void InterstitialEndedClicked(int param);

	public native void RewardedVideoStarted(int param);
	public native void RewardedVideoReceived(int param);
	public native void RewardedVideoReceivedError(int param);
	public native void RewardedVideoEndedDismissed(int param);
	public native void RewardedVideoEndedClosed(int param);
	public native void RewardedVideoEndedClicked(int param);
	public native void RewardedVideoEndedSuccess(int param);
}
