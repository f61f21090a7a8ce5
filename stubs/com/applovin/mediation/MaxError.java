// Stand-in for AppLovin MAX's MaxError (com.applovin.mediation), which is not served here.
package com.applovin.mediation;

public interface MaxError {
}
