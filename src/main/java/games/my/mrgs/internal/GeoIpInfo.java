/*
 * Holds the country, region and city from a geo-IP response: a JSON string is parsed once in the
 * constructor into three immutable fields, and copy() hands out a separate instance with the same
 * values so callers never get the cached object itself.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSGeoIpInfo;
import games.my.mrgs.utils.MRGSJson;

import org.json.JSONException;
import org.json.JSONObject;

final class GeoIpInfo implements MRGSGeoIpInfo {
    private static final String J_COUNTRY = "country";
    private static final String J_REGION = "region";
    private static final String J_CITY = "city";

    private final String country;
    private final String region;
    private final String city;

    /**
     * A malformed body throws JSONException to the caller; each field is read through
     * MRGSJson.optString, so a missing key does not stop parsing.
     */
    GeoIpInfo(String dataStr) throws JSONException {
        JSONObject json = new JSONObject(dataStr);
        country = MRGSJson.optString(json, J_COUNTRY);
        region = MRGSJson.optString(json, J_REGION);
        city = MRGSJson.optString(json, J_CITY);
    }

    /**
     * Copy constructor used by copy(); Strings are immutable, so sharing the references gives an
     * independent object.
     */
    GeoIpInfo(GeoIpInfo origin) {
        country = origin.country;
        region = origin.region;
        city = origin.city;
    }

    @Override
    public String getCountry() {
        return country;
    }

    @Override
    public String getRegion() {
        return region;
    }

    @Override
    public String getCity() {
        return city;
    }

    MRGSGeoIpInfo copy() {
        return new GeoIpInfo(this);
    }

    @Override
    public String toString() {
        return "MRGSGeoIpInfo{" +
                "country='" + country + '\'' +
                ", region='" + region + '\'' +
                ", city='" + city + '\'' +
                '}';
    }
}
