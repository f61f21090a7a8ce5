// Stand-in for AppLovin MAX's MaxRewardedAd (com.applovin.mediation.ads), which is not served
// here. It loads like the interstitial stand-in; showing a loaded ad reports displayed, the user's
// reward, then hidden. One instance per ad unit.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxInterstitialAd {
	private static final Map<String, MaxRewardedAd> instances = new HashMap<String, MaxRewardedAd>();

	private MaxRewardedAd(String adUnitId, Activity activity) {
		super(adUnitId, activity);
	}

	public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
		MaxRewardedAd ad = instances.get(adUnitId);
		if (ad == null || ad.activity != activity) {
			ad = new MaxRewardedAd(adUnitId, activity);
			instances.put(adUnitId, ad);
		}
		return ad;
	}

	public void setListener(MaxRewardedAdListener listener) {
		super.setListener(listener);
	}

	public void showAd(String placement) {
		if (!ready) {
			listener.onAdDisplayFailed(ad, error());
			return;
		}
		ready = false;
		AppLovinSdk.getInstance(activity).record("showAd " + adUnitId + " " + placement);
		listener.onAdDisplayed(ad);
		((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward() {
		});
		listener.onAdHidden(ad);
	}
}
