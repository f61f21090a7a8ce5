// Stand-in for AppLovin MAX's MaxInterstitialAd (com.applovin.mediation.ads), which is not served
// here. It loads and shows nothing real and reports its callbacks: a load succeeds once the SDK is
// initialised; showing a loaded ad reports displayed, then hidden. The SDK keeps the shows.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd {
	final String adUnitId;
	final Activity activity;
	final MaxAd ad;
	MaxAdListener listener;
	boolean ready;

	public MaxInterstitialAd(String adUnitId, Activity activity) {
		this.adUnitId = adUnitId;
		this.activity = activity;
		this.ad = new MaxAd() {
			@Override
			public String getAdUnitId() {
				return MaxInterstitialAd.this.adUnitId;
			}
		};
	}

	static MaxError error() {
		return new MaxError() {
		};
	}

	public void setListener(MaxAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		if (!AppLovinSdk.getInstance(activity).isInitialized()) {
			listener.onAdLoadFailed(adUnitId, error());
			return;
		}
		ready = true;
		listener.onAdLoaded(ad);
	}

	public boolean isReady() {
		return ready;
	}

	public void showAd() {
		if (!ready) {
			listener.onAdDisplayFailed(ad, error());
			return;
		}
		ready = false;
		AppLovinSdk.getInstance(activity).record("showAd " + adUnitId);
		listener.onAdDisplayed(ad);
		listener.onAdHidden(ad);
	}
}
