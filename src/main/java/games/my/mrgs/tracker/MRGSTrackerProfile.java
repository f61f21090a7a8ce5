/*
 * Holds a flat set of typed profile attributes under fixed key names and turns them into a JSON
 * object. Every value lives in one HashMap. The constructors seed it from a data string or from an
 * entity name and id, the setters write slots straight into it, and the getters read back through
 * TrackerUtils helpers. toJson copies the map entry by entry into a new JSONObject, and toString
 * prints that object indented. No call order is enforced, and each toJson reflects the map as it
 * is at that moment.
 */
package games.my.mrgs.tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The params map is the only state an instance keeps, so two instances differ only by what was
 * written into it. It is a plain HashMap with no synchronization around the setters or toJson.
 */
@SuppressWarnings("unused")
public class MRGSTrackerProfile {

    /**
     * Key for the timestamp written by setUpdateTime. No public getter reads it back, so it only
     * appears through toJson and toString.
     */
    private static final String PARAM_PROFILE_UPDATE_TIME = "updateTime";
    /**
     * ENTITY_ID and ENTITY are the keys filled by the two-argument constructor.
     */
    private static final String ENTITY_ID = "entityId";
    private static final String ENTITY = "entity";
    /**
     * Keys for the twenty string slots. Each getProfileStringN and setProfileStringN pair reads
     * and writes exactly one of them, and the key text becomes the field name in toJson output, so
     * changing a value changes the serialized field.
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
     * Keys for the ten integer slots, paired one to one with getProfileIntN and setProfileIntN.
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
     * Keys for the ten float slots, paired the same way with getProfileFloatN and
     * setProfileFloatN.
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
     * Single store for every attribute, including entity, entityId and updateTime. A key that was
     * never written is absent, while a setter called with null keeps the key with a null value;
     * both cases look the same after toJson because putOpt skips null values.
     */
    private final Map<String, Object> params = new HashMap<>();

    /**
     * Package-private constructor that fills the map from a data string through
     * TrackerUtils.optParams. The accepted format and the handling of bad input are decided by
     * that helper.
     */
    MRGSTrackerProfile(final String data) {
        TrackerUtils.optParams(params, data);
    }

    /**
     * Records which entity the profile belongs to. Both values go through TrackerUtils.optParam
     * instead of the direct put that the setters use.
     */
    public MRGSTrackerProfile(final String entity, final String entityId) {
        TrackerUtils.optParam(params, ENTITY, entity);
        TrackerUtils.optParam(params, ENTITY_ID, entityId);
    }

    /**
     * Reads through TrackerUtils.getString rather than casting. That helper decides how whatever
     * the map holds under this key becomes a String, including values loaded by the data-string
     * constructor.
     */
    public String getProfileString1() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_1);
    }

    /**
     * Writes straight into the map with no check. A second call replaces the first value, and null
     * is stored as a value rather than removing the key.
     */
    public void setProfileString1(String profileString1) {
        params.put(PARAM_PROFILE_STRING_1, profileString1);
    }

    public String getProfileString2() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_2);
    }

    public void setProfileString2(String profileString2) {
        params.put(PARAM_PROFILE_STRING_2, profileString2);
    }

    public String getProfileString3() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_3);
    }

    public void setProfileString3(String profileString3) {
        params.put(PARAM_PROFILE_STRING_3, profileString3);
    }

    public String getProfileString4() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_4);
    }

    public void setProfileString4(String profileString4) {
        params.put(PARAM_PROFILE_STRING_4, profileString4);
    }

    public String getProfileString5() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_5);
    }

    public void setProfileString5(String profileString5) {
        params.put(PARAM_PROFILE_STRING_5, profileString5);
    }

    public String getProfileString6() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_6);
    }

    public void setProfileString6(String profileString6) {
        params.put(PARAM_PROFILE_STRING_6, profileString6);
    }

    public String getProfileString7() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_7);
    }

    public void setProfileString7(String profileString7) {
        params.put(PARAM_PROFILE_STRING_7, profileString7);
    }

    public String getProfileString8() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_8);
    }

    public void setProfileString8(String profileString8) {
        params.put(PARAM_PROFILE_STRING_8, profileString8);
    }

    public String getProfileString9() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_9);
    }

    public void setProfileString9(String profileString9) {
        params.put(PARAM_PROFILE_STRING_9, profileString9);
    }

    public String getProfileString10() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_10);
    }

    public void setProfileString10(String profileString10) {
        params.put(PARAM_PROFILE_STRING_10, profileString10);
    }

    public String getProfileString11() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_11);
    }

    public void setProfileString11(String profileString11) {
        params.put(PARAM_PROFILE_STRING_11, profileString11);
    }

    public String getProfileString12() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_12);
    }

    public void setProfileString12(String profileString12) {
        params.put(PARAM_PROFILE_STRING_12, profileString12);
    }

    public String getProfileString13() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_13);
    }

    public void setProfileString13(String profileString13) {
        params.put(PARAM_PROFILE_STRING_13, profileString13);
    }

    public String getProfileString14() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_14);
    }

    public void setProfileString14(String profileString14) {
        params.put(PARAM_PROFILE_STRING_14, profileString14);
    }

    public String getProfileString15() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_15);
    }

    public void setProfileString15(String profileString15) {
        params.put(PARAM_PROFILE_STRING_15, profileString15);
    }

    public String getProfileString16() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_16);
    }

    public void setProfileString16(String profileString16) {
        params.put(PARAM_PROFILE_STRING_16, profileString16);
    }

    public String getProfileString17() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_17);
    }

    public void setProfileString17(String profileString17) {
        params.put(PARAM_PROFILE_STRING_17, profileString17);
    }

    public String getProfileString18() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_18);
    }

    public void setProfileString18(String profileString18) {
        params.put(PARAM_PROFILE_STRING_18, profileString18);
    }

    public String getProfileString19() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_19);
    }

    public void setProfileString19(String profileString19) {
        params.put(PARAM_PROFILE_STRING_19, profileString19);
    }

    public String getProfileString20() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_20);
    }

    public void setProfileString20(String profileString20) {
        params.put(PARAM_PROFILE_STRING_20, profileString20);
    }

    /**
     * Same pattern as the string slots, but read through TrackerUtils.getInt, which decides how a
     * stored value becomes an Integer.
     */
    public Integer getProfileInt1() {
        return TrackerUtils.getInt(params, PARAM_PROFILE_INT_1);
    }

    /**
     * The parameter is a boxed Integer, so null can be stored; a null slot then drops out of
     * toJson like any other null entry.
     */
    public void setProfileInt1(Integer profileInt1) {
        params.put(PARAM_PROFILE_INT_1, profileInt1);
    }

    public Integer getProfileInt2() {
        return TrackerUtils.getInt(params, PARAM_PROFILE_INT_2);
    }

    public void setProfileInt2(Integer profileInt2) {
        params.put(PARAM_PROFILE_INT_2, profileInt2);
    }

    public Integer getProfileInt3() {
        return TrackerUtils.getInt(params, PARAM_PROFILE_INT_3);
    }

    public void setProfileInt3(Integer profileInt3) {
        params.put(PARAM_PROFILE_INT_3, profileInt3);
    }

    public Integer getProfileInt4() {
        return TrackerUtils.getInt(params, PARAM_PROFILE_INT_4);
    }

    public void setProfileInt4(Integer profileInt4) {
        params.put(PARAM_PROFILE_INT_4, profileInt4);
    }

    public Integer getProfileInt5() {
        return TrackerUtils.getInt(params, PARAM_PROFILE_INT_5);
    }

    public void setProfileInt5(Integer profileInt5) {
        params.put(PARAM_PROFILE_INT_5, profileInt5);
    }

    public Integer getProfileInt6() {
        return TrackerUtils.getInt(params, PARAM_PROFILE_INT_6);
    }

    public void setProfileInt6(Integer profileInt6) {
        params.put(PARAM_PROFILE_INT_6, profileInt6);
    }

    public Integer getProfileInt7() {
        return TrackerUtils.getInt(params, PARAM_PROFILE_INT_7);
    }

    public void setProfileInt7(Integer profileInt7) {
        params.put(PARAM_PROFILE_INT_7, profileInt7);
    }

    public Integer getProfileInt8() {
        return TrackerUtils.getInt(params, PARAM_PROFILE_INT_8);
    }

    public void setProfileInt8(Integer profileInt8) {
        params.put(PARAM_PROFILE_INT_8, profileInt8);
    }

    public Integer getProfileInt9() {
        return TrackerUtils.getInt(params, PARAM_PROFILE_INT_9);
    }

    public void setProfileInt9(Integer profileInt9) {
        params.put(PARAM_PROFILE_INT_9, profileInt9);
    }

    public Integer getProfileInt10() {
        return TrackerUtils.getInt(params, PARAM_PROFILE_INT_10);
    }

    public void setProfileInt10(Integer profileInt10) {
        params.put(PARAM_PROFILE_INT_10, profileInt10);
    }

    /**
     * Read through TrackerUtils.getFloat; the float slots follow the same store-and-read pattern
     * as the other slots.
     */
    public Float getProfileFloat1() {
        return TrackerUtils.getFloat(params, PARAM_PROFILE_FLOAT_1);
    }

    /**
     * A NaN or infinite Float is accepted here. JSONObject rejects non-finite numbers, so toJson
     * would then throw JSONException and toString would fall back to its empty form.
     */
    public void setProfileFloat1(Float profileFloat1) {
        params.put(PARAM_PROFILE_FLOAT_1, profileFloat1);
    }

    public Float getProfileFloat2() {
        return TrackerUtils.getFloat(params, PARAM_PROFILE_FLOAT_2);
    }

    public void setProfileFloat2(Float profileFloat2) {
        params.put(PARAM_PROFILE_FLOAT_2, profileFloat2);
    }

    public Float getProfileFloat3() {
        return TrackerUtils.getFloat(params, PARAM_PROFILE_FLOAT_3);
    }

    public void setProfileFloat3(Float profileFloat3) {
        params.put(PARAM_PROFILE_FLOAT_3, profileFloat3);
    }

    public Float getProfileFloat4() {
        return TrackerUtils.getFloat(params, PARAM_PROFILE_FLOAT_4);
    }

    public void setProfileFloat4(Float profileFloat4) {
        params.put(PARAM_PROFILE_FLOAT_4, profileFloat4);
    }

    public Float getProfileFloat5() {
        return TrackerUtils.getFloat(params, PARAM_PROFILE_FLOAT_5);
    }

    public void setProfileFloat5(Float profileFloat5) {
        params.put(PARAM_PROFILE_FLOAT_5, profileFloat5);
    }

    public Float getProfileFloat6() {
        return TrackerUtils.getFloat(params, PARAM_PROFILE_FLOAT_6);
    }

    public void setProfileFloat6(Float profileFloat6) {
        params.put(PARAM_PROFILE_FLOAT_6, profileFloat6);
    }

    public Float getProfileFloat7() {
        return TrackerUtils.getFloat(params, PARAM_PROFILE_FLOAT_7);
    }

    public void setProfileFloat7(Float profileFloat7) {
        params.put(PARAM_PROFILE_FLOAT_7, profileFloat7);
    }

    public Float getProfileFloat8() {
        return TrackerUtils.getFloat(params, PARAM_PROFILE_FLOAT_8);
    }

    public void setProfileFloat8(Float profileFloat8) {
        params.put(PARAM_PROFILE_FLOAT_8, profileFloat8);
    }

    public Float getProfileFloat9() {
        return TrackerUtils.getFloat(params, PARAM_PROFILE_FLOAT_9);
    }

    public void setProfileFloat9(Float profileFloat9) {
        params.put(PARAM_PROFILE_FLOAT_9, profileFloat9);
    }

    public Float getProfileFloat10() {
        return TrackerUtils.getFloat(params, PARAM_PROFILE_FLOAT_10);
    }

    public void setProfileFloat10(Float profileFloat10) {
        params.put(PARAM_PROFILE_FLOAT_10, profileFloat10);
    }

    /**
     * Package-private, so only code in this package can set this timestamp. The int is boxed to
     * Integer and passed through TrackerUtils.optParam, and a later call replaces the earlier
     * time.
     */
    void setUpdateTime(int updateTime) {
        TrackerUtils.optParam(params, PARAM_PROFILE_UPDATE_TIME, updateTime);
    }

    /**
     * Builds a fresh JSONObject on every call. Later changes to the map do not reach an object
     * that was already returned, and editing a returned object does not touch the profile.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // Iterates a HashMap, so the field order in the output follows the map's internal order,
        // not the order of the setter calls.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // putOpt skips an entry whose value is null. For example, a map holding
            // entity="player", profileInt_1=5 and profileString_2=null yields
            // {"entity":"player","profileInt_1":5}, with the two fields in either order.
            jsonObject.putOpt(entry.getKey(), entry.getValue());
        }

        return jsonObject;
    }

    /**
     * Gives a readable dump of the same content as toJson, prefixed with the class name.
     */
    @Override
    public String toString() {
        try {
            // toString(2) indents each nesting level by two spaces, so the result is the class
            // name followed directly by a multi-line JSON body with no separator.
            return "MRGSTrackerProfile" + toJson().toString(2);
        } catch (JSONException e) {
            // Reached when toJson throws, for instance on a non-finite float. The exception is not
            // propagated, and an empty body is reported even when other fields hold valid data.
            return "MRGSTrackerProfile{}";
        }
    }
}
