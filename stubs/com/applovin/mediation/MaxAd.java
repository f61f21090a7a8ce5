// Stand-in for AppLovin MAX's MaxAd (com.applovin.mediation), which is not served here.
package com.applovin.mediation;

public interface MaxAd {
	String getAdUnitId();
}
