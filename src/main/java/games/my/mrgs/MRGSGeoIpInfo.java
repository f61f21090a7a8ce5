/*
 * Read-only location found for an IP address: country, region and city as strings.
 */
package games.my.mrgs;

public interface MRGSGeoIpInfo {
    String getCountry();

    String getRegion();

    String getCity();
}
