// Stand-in for AppLovin MAX's MaxReward (com.applovin.mediation), which is not served here.
package com.applovin.mediation;

public interface MaxReward {
}
