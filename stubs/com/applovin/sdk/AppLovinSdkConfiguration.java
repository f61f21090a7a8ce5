// Stand-in for AppLovin's AppLovinSdkConfiguration (com.applovin.sdk), which is not served here:
// what an initialised SDK hands to its listener.
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
}
