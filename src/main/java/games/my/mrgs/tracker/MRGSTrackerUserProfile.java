/*
 * Holds a user profile as one map of named slots (twenty strings, ten integers and ten floats,
 * plus a user id and an update time) and renders it as a JSON object. Every public getter and
 * setter works on the shared params map under a fixed key constant, with reads going through the
 * TrackerUtils helpers getString, getInt and getFloat. Package code can seed the map from a JSON
 * string through the package-private constructor and stamp the user id and update time, after
 * which toJson copies every entry into a fresh JSONObject. A later write to a key replaces the
 * earlier value, including one that came from the JSON string.
 */
package games.my.mrgs.tracker;

import static games.my.mrgs.tracker.TrackerUtils.getFloat;
import static games.my.mrgs.tracker.TrackerUtils.getInt;
import static games.my.mrgs.tracker.TrackerUtils.getString;
import static games.my.mrgs.tracker.TrackerUtils.optParam;
import static games.my.mrgs.tracker.TrackerUtils.optParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class MRGSTrackerUserProfile {

    /**
     * These two keys are written only by the package-private setUserId and setUpdateTime, yet they
     * live in the same map as the profile slots, so toJson emits them side by side with those
     * slots.
     */
    private static final String PARAM_PROFILE_USER_ID = "userId";
    private static final String PARAM_PROFILE_UPDATE_TIME = "updateTime";

    /**
     * Each constant serves as both the map key and the JSON property name. Renaming one changes
     * the name toJson emits and the key the getters look up, so JSON already stored under the old
     * name would no longer reach that accessor.
     */
    private static final String PARAM_PROFILE_STRING_1 = "profileString_1";
    private static final String PARAM_PROFILE_STRING_2 = "profileString_2";
    private static final String PARAM_PROFILE_STRING_3 = "profileString_3";
    private static final String PARAM_PROFILE_STRING_4 = "profileString_4";
    private static final String PARAM_PROFILE_STRING_5 = "profileString_5";
    private static final String PARAM_PROFILE_STRING_6 = "profileString_6";
    private static final String PARAM_PROFILE_STRING_7 = "profileString_7";
    private static final String PARAM_PROFILE_STRING_8 = "profileString_8";
    private static final String PARAM_PROFILE_STRING_9 = "profileString_9";
    private static final String PARAM_PROFILE_STRING_10 = "profileString_10";
    private static final String PARAM_PROFILE_STRING_11 = "profileString_11";
    private static final String PARAM_PROFILE_STRING_12 = "profileString_12";
    private static final String PARAM_PROFILE_STRING_13 = "profileString_13";
    private static final String PARAM_PROFILE_STRING_14 = "profileString_14";
    private static final String PARAM_PROFILE_STRING_15 = "profileString_15";
    private static final String PARAM_PROFILE_STRING_16 = "profileString_16";
    private static final String PARAM_PROFILE_STRING_17 = "profileString_17";
    private static final String PARAM_PROFILE_STRING_18 = "profileString_18";
    private static final String PARAM_PROFILE_STRING_19 = "profileString_19";
    private static final String PARAM_PROFILE_STRING_20 = "profileString_20";


    /**
     * The integer slots are stored as boxed Integer values by their setters and read back through
     * getInt.
     */
    private static final String PARAM_PROFILE_INT_1 = "profileInt_1";
    private static final String PARAM_PROFILE_INT_2 = "profileInt_2";
    private static final String PARAM_PROFILE_INT_3 = "profileInt_3";
    private static final String PARAM_PROFILE_INT_4 = "profileInt_4";
    private static final String PARAM_PROFILE_INT_5 = "profileInt_5";
    private static final String PARAM_PROFILE_INT_6 = "profileInt_6";
    private static final String PARAM_PROFILE_INT_7 = "profileInt_7";
    private static final String PARAM_PROFILE_INT_8 = "profileInt_8";
    private static final String PARAM_PROFILE_INT_9 = "profileInt_9";
    private static final String PARAM_PROFILE_INT_10 = "profileInt_10";


    /**
     * The float slots are stored as boxed Float values by their setters and read back through
     * getFloat.
     */
    private static final String PARAM_PROFILE_FLOAT_1 = "profileFloat_1";
    private static final String PARAM_PROFILE_FLOAT_2 = "profileFloat_2";
    private static final String PARAM_PROFILE_FLOAT_3 = "profileFloat_3";
    private static final String PARAM_PROFILE_FLOAT_4 = "profileFloat_4";
    private static final String PARAM_PROFILE_FLOAT_5 = "profileFloat_5";
    private static final String PARAM_PROFILE_FLOAT_6 = "profileFloat_6";
    private static final String PARAM_PROFILE_FLOAT_7 = "profileFloat_7";
    private static final String PARAM_PROFILE_FLOAT_8 = "profileFloat_8";
    private static final String PARAM_PROFILE_FLOAT_9 = "profileFloat_9";
    private static final String PARAM_PROFILE_FLOAT_10 = "profileFloat_10";


    /**
     * This is the single store behind every accessor and toJson. It starts empty, so a new profile
     * serializes to {} until a setter or the JSON constructor adds entries.
     */
    private final Map<String, Object> params = new HashMap<>();


    /**
     * Creates an empty profile in which no slot has an entry until one is set.
     */
    public MRGSTrackerUserProfile() {
    }


    /**
     * Fills params from profileJson through optParams before any setter can run. Setters called
     * later with the same key overwrite what this step loaded.
     */
    MRGSTrackerUserProfile(String profileJson) {
        optParams(params, profileJson);
    }


    /**
     * Reads through getString with the slot's key instead of casting params.get directly, so the
     * conversion rules for a stored value, such as one loaded from JSON, stay in TrackerUtils.
     */
    public String getProfileString1() {
        return getString(params, PARAM_PROFILE_STRING_1);
    }


    /**
     * Writes straight into the map with put, replacing any earlier value for the key. Passing null
     * stores a null entry, and toJson later leaves that entry out because JSONObject.putOpt skips
     * null values.
     */
    public void setProfileString1(String profileString1) {
        params.put(PARAM_PROFILE_STRING_1, profileString1);
    }


    public String getProfileString2() {
        return getString(params, PARAM_PROFILE_STRING_2);
    }


    public void setProfileString2(String profileString2) {
        params.put(PARAM_PROFILE_STRING_2, profileString2);
    }


    public String getProfileString3() {
        return getString(params, PARAM_PROFILE_STRING_3);
    }


    public void setProfileString3(String profileString3) {
        params.put(PARAM_PROFILE_STRING_3, profileString3);
    }


    public String getProfileString4() {
        return getString(params, PARAM_PROFILE_STRING_4);
    }


    public void setProfileString4(String profileString4) {
        params.put(PARAM_PROFILE_STRING_4, profileString4);
    }


    public String getProfileString5() {
        return getString(params, PARAM_PROFILE_STRING_5);
    }


    public void setProfileString5(String profileString5) {
        params.put(PARAM_PROFILE_STRING_5, profileString5);
    }


    public String getProfileString6() {
        return getString(params, PARAM_PROFILE_STRING_6);
    }


    public void setProfileString6(String profileString6) {
        params.put(PARAM_PROFILE_STRING_6, profileString6);
    }


    public String getProfileString7() {
        return getString(params, PARAM_PROFILE_STRING_7);
    }


    public void setProfileString7(String profileString7) {
        params.put(PARAM_PROFILE_STRING_7, profileString7);
    }


    public String getProfileString8() {
        return getString(params, PARAM_PROFILE_STRING_8);
    }


    public void setProfileString8(String profileString8) {
        params.put(PARAM_PROFILE_STRING_8, profileString8);
    }


    public String getProfileString9() {
        return getString(params, PARAM_PROFILE_STRING_9);
    }


    public void setProfileString9(String profileString9) {
        params.put(PARAM_PROFILE_STRING_9, profileString9);
    }


    /**
     * This slot and the ones after it follow the same pattern: a getter through getString and a
     * setter that puts directly under the matching key.
     */
    public String getProfileString10() {
        return getString(params, PARAM_PROFILE_STRING_10);
    }


    public void setProfileString10(String profileString10) {
        params.put(PARAM_PROFILE_STRING_10, profileString10);
    }


    public String getProfileString11() {
        return getString(params, PARAM_PROFILE_STRING_11);
    }


    public void setProfileString11(String profileString11) {
        params.put(PARAM_PROFILE_STRING_11, profileString11);
    }


    public String getProfileString12() {
        return getString(params, PARAM_PROFILE_STRING_12);
    }


    public void setProfileString12(String profileString12) {
        params.put(PARAM_PROFILE_STRING_12, profileString12);
    }


    public String getProfileString13() {
        return getString(params, PARAM_PROFILE_STRING_13);
    }


    public void setProfileString13(String profileString13) {
        params.put(PARAM_PROFILE_STRING_13, profileString13);
    }


    public String getProfileString14() {
        return getString(params, PARAM_PROFILE_STRING_14);
    }


    public void setProfileString14(String profileString14) {
        params.put(PARAM_PROFILE_STRING_14, profileString14);
    }


    public String getProfileString15() {
        return getString(params, PARAM_PROFILE_STRING_15);
    }


    public void setProfileString15(String profileString15) {
        params.put(PARAM_PROFILE_STRING_15, profileString15);
    }


    public String getProfileString16() {
        return getString(params, PARAM_PROFILE_STRING_16);
    }


    public void setProfileString16(String profileString16) {
        params.put(PARAM_PROFILE_STRING_16, profileString16);
    }


    public String getProfileString17() {
        return getString(params, PARAM_PROFILE_STRING_17);
    }


    public void setProfileString17(String profileString17) {
        params.put(PARAM_PROFILE_STRING_17, profileString17);
    }


    public String getProfileString18() {
        return getString(params, PARAM_PROFILE_STRING_18);
    }


    public void setProfileString18(String profileString18) {
        params.put(PARAM_PROFILE_STRING_18, profileString18);
    }


    public String getProfileString19() {
        return getString(params, PARAM_PROFILE_STRING_19);
    }


    public void setProfileString19(String profileString19) {
        params.put(PARAM_PROFILE_STRING_19, profileString19);
    }


    public String getProfileString20() {
        return getString(params, PARAM_PROFILE_STRING_20);
    }


    public void setProfileString20(String profileString20) {
        params.put(PARAM_PROFILE_STRING_20, profileString20);
    }


    /**
     * Returns whatever getInt yields for the key, so the value goes through the same TrackerUtils
     * conversion as the string and float getters.
     */
    public Integer getProfileInt1() {
        return getInt(params, PARAM_PROFILE_INT_1);
    }


    /**
     * Stores the Integer as given. For example, setProfileInt1(7) followed by setProfileInt1(9)
     * leaves one entry, profileInt_1 mapped to 9, and toJson emits only 9.
     */
    public void setProfileInt1(Integer profileInt1) {
        params.put(PARAM_PROFILE_INT_1, profileInt1);
    }


    public Integer getProfileInt2() {
        return getInt(params, PARAM_PROFILE_INT_2);
    }


    public void setProfileInt2(Integer profileInt2) {
        params.put(PARAM_PROFILE_INT_2, profileInt2);
    }


    public Integer getProfileInt3() {
        return getInt(params, PARAM_PROFILE_INT_3);
    }


    public void setProfileInt3(Integer profileInt3) {
        params.put(PARAM_PROFILE_INT_3, profileInt3);
    }


    public Integer getProfileInt4() {
        return getInt(params, PARAM_PROFILE_INT_4);
    }


    public void setProfileInt4(Integer profileInt4) {
        params.put(PARAM_PROFILE_INT_4, profileInt4);
    }


    public Integer getProfileInt5() {
        return getInt(params, PARAM_PROFILE_INT_5);
    }


    public void setProfileInt5(Integer profileInt5) {
        params.put(PARAM_PROFILE_INT_5, profileInt5);
    }


    public Integer getProfileInt6() {
        return getInt(params, PARAM_PROFILE_INT_6);
    }


    public void setProfileInt6(Integer profileInt6) {
        params.put(PARAM_PROFILE_INT_6, profileInt6);
    }


    public Integer getProfileInt7() {
        return getInt(params, PARAM_PROFILE_INT_7);
    }


    public void setProfileInt7(Integer profileInt7) {
        params.put(PARAM_PROFILE_INT_7, profileInt7);
    }


    public Integer getProfileInt8() {
        return getInt(params, PARAM_PROFILE_INT_8);
    }


    public void setProfileInt8(Integer profileInt8) {
        params.put(PARAM_PROFILE_INT_8, profileInt8);
    }


    public Integer getProfileInt9() {
        return getInt(params, PARAM_PROFILE_INT_9);
    }


    public void setProfileInt9(Integer profileInt9) {
        params.put(PARAM_PROFILE_INT_9, profileInt9);
    }


    public Integer getProfileInt10() {
        return getInt(params, PARAM_PROFILE_INT_10);
    }


    public void setProfileInt10(Integer profileInt10) {
        params.put(PARAM_PROFILE_INT_10, profileInt10);
    }


    /**
     * Returns whatever getFloat yields for this key. Values that came from JSON text and values
     * set directly both pass through that helper.
     */
    public Float getProfileFloat1() {
        return getFloat(params, PARAM_PROFILE_FLOAT_1);
    }


    /**
     * Stores the Float without checking it. A NaN or infinite value makes JSONObject reject the
     * entry with a JSONException when toJson runs, and toString then falls back to its empty text.
     */
    public void setProfileFloat1(Float profileFloat1) {
        params.put(PARAM_PROFILE_FLOAT_1, profileFloat1);
    }


    public Float getProfileFloat2() {
        return getFloat(params, PARAM_PROFILE_FLOAT_2);
    }


    public void setProfileFloat2(Float profileFloat2) {
        params.put(PARAM_PROFILE_FLOAT_2, profileFloat2);
    }


    public Float getProfileFloat3() {
        return getFloat(params, PARAM_PROFILE_FLOAT_3);
    }


    public void setProfileFloat3(Float profileFloat3) {
        params.put(PARAM_PROFILE_FLOAT_3, profileFloat3);
    }


    public Float getProfileFloat4() {
        return getFloat(params, PARAM_PROFILE_FLOAT_4);
    }


    public void setProfileFloat4(Float profileFloat4) {
        params.put(PARAM_PROFILE_FLOAT_4, profileFloat4);
    }


    public Float getProfileFloat5() {
        return getFloat(params, PARAM_PROFILE_FLOAT_5);
    }


    public void setProfileFloat5(Float profileFloat5) {
        params.put(PARAM_PROFILE_FLOAT_5, profileFloat5);
    }


    public Float getProfileFloat6() {
        return getFloat(params, PARAM_PROFILE_FLOAT_6);
    }


    public void setProfileFloat6(Float profileFloat6) {
        params.put(PARAM_PROFILE_FLOAT_6, profileFloat6);
    }


    public Float getProfileFloat7() {
        return getFloat(params, PARAM_PROFILE_FLOAT_7);
    }


    public void setProfileFloat7(Float profileFloat7) {
        params.put(PARAM_PROFILE_FLOAT_7, profileFloat7);
    }


    public Float getProfileFloat8() {
        return getFloat(params, PARAM_PROFILE_FLOAT_8);
    }


    public void setProfileFloat8(Float profileFloat8) {
        params.put(PARAM_PROFILE_FLOAT_8, profileFloat8);
    }


    public Float getProfileFloat9() {
        return getFloat(params, PARAM_PROFILE_FLOAT_9);
    }


    public void setProfileFloat9(Float profileFloat9) {
        params.put(PARAM_PROFILE_FLOAT_9, profileFloat9);
    }


    public Float getProfileFloat10() {
        return getFloat(params, PARAM_PROFILE_FLOAT_10);
    }


    public void setProfileFloat10(Float profileFloat10) {
        params.put(PARAM_PROFILE_FLOAT_10, profileFloat10);
    }


    /**
     * Unlike the public setters, this one stores the value through optParam from TrackerUtils
     * rather than a direct put. The value lands under userId, which toJson outputs together with
     * the profile slots.
     */
    void setUserId(String userId) {
        optParam(params, PARAM_PROFILE_USER_ID, userId);
    }


    /**
     * Takes a primitive int, so unlike the boxed setters it can never be handed null. The value is
     * stored under updateTime through optParam.
     */
    void setUpdateTime(int updateTime) {
        optParam(params, PARAM_PROFILE_UPDATE_TIME, updateTime);
    }


    /**
     * Builds a new JSONObject on every call instead of caching one, so the next call reflects any
     * setter used in between. Key order follows HashMap iteration and is not fixed.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        // putOpt adds a pair only when both key and value are non-null. For example, after
        // setProfileInt1(5) and setProfileString1(null), the result is {"profileInt_1":5}. A
        // non-finite number here makes JSONObject throw JSONException, which is why the method
        // declares it.
        for (Map.Entry<String, Object> pair : params.entrySet()) {
            json.putOpt(pair.getKey(), pair.getValue());
        }
        return json;
    }


    @Override
    public String toString() {
        try {
            // toString(2) pretty-prints with two spaces of indent per level. The class name is
            // joined directly in front of the opening brace, so one int slot prints as
            // MRGSTrackerUserProfile{ followed by an indented "profileInt_1": 5 line and a closing
            // brace.
            return "MRGSTrackerUserProfile" + toJson().toString(2);
        } catch (JSONException ignore) {
        }
        // Reached only when toJson threw, for example because a Float slot holds NaN. The
        // exception is swallowed so toString itself never throws, but this text shows none of the
        // map's contents.
        return "MRGSTrackerUserProfile{}";
    }
}
