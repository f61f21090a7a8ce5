package games.my.mrgs.internal.advertising;

/**
 * Implemented by a module that wants to hear about shown ads.
 */
public interface MRGSAdvertisingProvider {

    void onAdLoaded(double lifeTimeValue, String currency, String type);

    void onAdOpen(String zoneId);
}
